/*
 * Covers app launch: SplashActivity checks the backend's config and either starts the home screen,
 * which then shows highlights such as "Filme 1" and "Promoção de verão", or, when the backend
 * demands a newer version, shows a dialog that cannot be cancelled and starts nothing.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTest {

	@Test
	public void launcherChecksConfigAndOpensHomeWithHighlights() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent home = waitForNextActivity(splash);
		assertEquals(br.com.ralratro.mobitsplaza.gazit.DestaquesActivity.class.getName(), home.getComponent().getClassName());

		Activity destaques = launch(home);
		waitUntil(() -> texts(destaques.getWindow().getDecorView()).contains("Filme 1"));
		assertTrue(texts(destaques.getWindow().getDecorView()).contains("Promoção de verão"));
	}

	@Test
	public void mandatoryUpdateBlocksTheApp() {
		synchronized (backend.state()) {
			// The backend state is changed under its lock; "999.0" is a mandatory version high
			// enough that the app counts as outdated.
			backend.state().versaoObrigatoria = "999.0";
			backend.state().mensagemObrigatoria = "Atualize o aplicativo";
		}
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A dialog that is not cancelable cannot be dismissed with back, so the app stays blocked.
		assertFalse(shadowOf(dialog).isCancelable());
		// No next activity was started, so the home screen was never opened.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
