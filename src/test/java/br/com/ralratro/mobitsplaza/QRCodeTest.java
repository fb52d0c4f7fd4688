/*
 * Exercises the QR code reader opened from the home drawer. scanAndAct taps the Capturar button,
 * feeds a scanned value back through BarcodeTest, checks the action button that value reveals and
 * its label, clicks it and returns the intent the click starts. The test then checks that mailto,
 * tel, smsto and https contents each reveal their own button and start the matching intent.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.ralratro.mobitsplaza.gazit.DestaquesActivity;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest extends BackendTest {

	/** Scans the QR code with the reader opened from the drawer and clicks the action it shows. */
	static Intent scanAndAct(String scanned, int actionId, String shown) throws Exception {
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		NavigationView drawer = home.findViewById(R.id.navigation_view);
		drawer.getMenu().performIdentifierAction(R.id.menu_qrcode, 0);
		QRCodeActivity reader = launch(shadowOf(home).getNextStartedActivity());

		ArrayList<View> capture = new ArrayList<View>();
		// The capture button is located by its visible text "Capturar" rather than by id.
		reader.getWindow().getDecorView().findViewsWithText(capture, "Capturar", View.FIND_VIEWS_WITH_TEXT);
		capture.get(0).performClick();
		// The scanner is started for a result; the plain started activity is drained next so the
		// intent returned at the end is the one the action button starts.
		Intent started = shadowOf(reader).getNextStartedActivityForResult().intent;
		shadowOf(reader).getNextStartedActivity();
		// The reader must request format 256 in the BarcodeFormat extra.
		assertEquals(256, started.getIntExtra("BarcodeFormat", 0));

		BarcodeActivity scanner = BarcodeTest.scan(started, BarcodeTest.qr(scanned));
		// The scanner's result code and intent are handed to the reader by hand, as if the scan
		// had returned.
		shadowOf(reader).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

		Button action = reader.findViewById(actionId);
		assertEquals(View.VISIBLE, action.getVisibility());
		assertEquals(shown, action.getText().toString());
		action.performClick();
		return shadowOf(reader).getNextStartedActivity();
	}

	@Test
	public void scannedValueShowsItsAction() throws Exception {
		Intent mail = scanAndAct("mailto:loja@example.com", R.id.qrcode_result_email, "loja@example.com");
		// A mailto value opens a chooser wrapping an ACTION_SEND intent, while the button label
		// shows only the address.
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		Intent tel = scanAndAct("tel:5551234", R.id.qrcode_result_tel, "5551234");
		assertEquals("tel:5551234", tel.getDataString());

		// For smsto the label keeps the whole value, yet the started intent uses the sms scheme.
		Intent sms = scanAndAct("smsto:5551234", R.id.qrcode_result_sms, "smsto:5551234");
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms", sms.getData().getScheme());

		Intent site = scanAndAct("https://example.com/loja", R.id.qrcode_result_site, "https://example.com/loja");
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("https://example.com/loja", site.getDataString());

		// an upper-case scheme is opened as it is
		Intent upper = scanAndAct("HTTPS://EXAMPLE.COM/LOJA", R.id.qrcode_result_site, "HTTPS://EXAMPLE.COM/LOJA");
		assertEquals("HTTPS://EXAMPLE.COM/LOJA", upper.getDataString());
	}
}
