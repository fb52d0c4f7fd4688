/*
 * Tests the prepaid parking card reached from the home drawer: looking up a card's balance,
 * recharging it with a credit card and showing the receipt. Each test signs in with
 * ParkingTest.signIn and opens the look-up screen through openFromDrawer, then launches every
 * started intent in turn to move from screen to screen. The backend gives card 1234567890 a
 * balance shown as 25,00; after a 12,50 recharge both the receipt and a fresh look-up show 37,00.
 * An unknown card, a stopped backend and an expired credit card each end in a dialog whose message
 * dialogSays compares exactly.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.ralratro.mobitsplaza.gazit.DestaquesActivity;

/** The prepaid parking card: balance look-up and recharge with a credit card. */
@RunWith(RobolectricTestRunner.class)
public class PrepaidCardTest extends BackendTest {

	/**
	 * Stores primeiroAcesso as false with commit, which writes synchronously, so the value is in
	 * place before the home screen is built and reads it.
	 */
	static Activity openFromDrawer() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences(ctx.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit()
				.putBoolean("primeiroAcesso", false).commit();
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		NavigationView drawer = home.findViewById(R.id.navigation_view);
		// performIdentifierAction runs the drawer item's handler without opening the drawer; the
		// started intent must target the look-up screen.
		drawer.getMenu().performIdentifierAction(R.id.menu_cartao_estacionamento, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ConsultarCartaoPrePagoActivity.class.getName(), next.getComponent().getClassName());
		return launch(next);
	}

	// The drawer's prepaid card shows the balance of a typed number, recharges it with cents and shows the
	// receipt; an expired credit card is refused; the receipt's balance is the one a new look-up shows.
	@Test
	public void balanceThenRechargeWithCreditCard() throws Exception {
		ParkingTest.signIn(backend, true);
		Activity query = openFromDrawer();
		((EditText) query.findViewById(R.id.cartao_pre_pago_wps_edit_text)).setText("1234567890");
		query.findViewById(R.id.cartao_pre_pago_wps_consultar).performClick();
		Intent next = waitForNextActivity(query);
		assertEquals(RechargeCardActivity.class.getName(), next.getComponent().getClassName());
		Activity recharge = launch(next);
		// The balance is rendered with a comma as decimal separator.
		assertTrue(ParkingTest.shown(recharge).contains("25,00"));

		((EditText) recharge.findViewById(R.id.valor_recarga)).setText("1250");
		// An expiry of 01/2020 is in the past, so the recharge is refused with the expired-card
		// dialog and no receipt starts.
		ParkingTest.typeCard(recharge, "4111111111111111", "01/2020", "123");
		recharge.findViewById(R.id.recarga_botao_recarregar).performClick();
		waitUntil(() -> dialogSays("Cartão de crédito vencido"));
		((EditText) recharge.findViewById(R.id.valor_recarga)).setText("1250");
		ParkingTest.typeCard(recharge, "4111111111111111", ParkingTest.futureExpiry(), "123");
		recharge.findViewById(R.id.recarga_botao_recarregar).performClick();
		Intent receipt = waitForNextActivity(recharge);
		assertEquals(RechargeReceiptActivity.class.getName(), receipt.getComponent().getClassName());
		Activity shown = launch(receipt);
		String texto = ((TextView) shown.findViewById(R.id.comprovante_texto)).getText().toString();
		assertTrue(texto, texto.contains("Recarga de R$ 12,50 no cartão 1234567890"));
		assertTrue(texto, texto.contains("Saldo: R$ 37,00."));

		((EditText) query.findViewById(R.id.cartao_pre_pago_wps_edit_text)).setText("1234567890");
		query.findViewById(R.id.cartao_pre_pago_wps_consultar).performClick();
		Activity again = launch(waitForNextActivity(query));
		assertTrue(ParkingTest.shown(again).contains("37,00"));
	}

	// A recharge that cannot reach the server says so.
	@Test
	public void rechargeWithNoConnectionShowsTheError() throws Exception {
		ParkingTest.signIn(backend, true);
		Activity query = openFromDrawer();
		((EditText) query.findViewById(R.id.cartao_pre_pago_wps_edit_text)).setText("1234567890");
		query.findViewById(R.id.cartao_pre_pago_wps_consultar).performClick();
		Activity recharge = launch(waitForNextActivity(query));
		((EditText) recharge.findViewById(R.id.valor_recarga)).setText("1250");
		ParkingTest.typeCard(recharge, "4111111111111111", ParkingTest.futureExpiry(), "123");
		// Stopping the backend after the form is filled and before the click makes only the
		// recharge request fail.
		backend.stop();
		recharge.findViewById(R.id.recarga_botao_recarregar).performClick();
		waitUntil(() -> dialogSays(recharge.getString(R.string.erro_conexao_inesperado)));
	}

	/**
	 * Returns false until the latest dialog is showing with exactly this message text, so
	 * waitUntil can poll it.
	 */
	static boolean dialogSays(String mensagem) {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& mensagem.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	// A number read by the scanner is looked up the same way; an unknown card shows the provider's message.
	@Test
	public void scannedNumberAndUnknownCard() throws Exception {
		ParkingTest.signIn(backend, true);
		Activity query = openFromDrawer();
		// The scan button starts the scanner; scanFor feeds back "999" as a CODE_128 result under
		// request code 1775.
		query.findViewById(R.id.cartao_pre_pago_wps_escanear).performClick();
		BarcodeCallersTest.scanFor(query, 1775, "999", BarcodeFormat.CODE_128);
		assertEquals("999", ((EditText) query.findViewById(R.id.cartao_pre_pago_wps_edit_text)).getText().toString());
		// The scanned number is written into the field and looked up without another click, ending
		// in the provider's not-found message.
		waitUntil(() -> dialogSays("Cartão não encontrado"));
	}
}
