/*
 * Tests the NEPOS parking flow against the test backend. It covers signing in, looking up a typed
 * or scanned ticket, and paying with a typed or a saved card. It also covers the refusal rules,
 * the sign-in and consent screens that guard the parking screen, and the statement of payments.
 * The static helpers are shared with ParkingProvidersTest: signIn prepares the backend and device
 * storage, ticket builds numbers whose gate time lies a set number of minutes back, and lookUp,
 * typeCard, pickExpiry and payAndOpenReceipt drive the screens in the order a user would. shown
 * idles the main looper before reading text, so posted updates are included.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AccountRoutes;
import backend.MallState;
import backend.ParkingRoutes;
import br.com.ralratro.mobitsplaza.gazit.DestaquesActivity;
import br.com.ralratro.mobitsplaza.model.CaptureResult;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

/** NEPOS parking: ticket look-up, card payment, receipts and statement. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest extends BackendTest {

	/**
	 * A 16-character card key; the consent test expects handed-out keys of the same length.
	 */
	static final String CHAVE = "0123456789abcdef";
	/**
	 * The NEPOS user code of the signed-in client, also used as the user of the payments built by
	 * payment().
	 */
	static final String CODIGO = "NEPOS-7";

	/**
	 * Signs an account in, as the account screens leave it: cookie and client stored. With the NEPOS terms, the
	 * client is a NEPOS user whose card key the provider holds; without them, it never consented.
	 */
	static AccountRoutes.Account signIn(backend.MallBackend backend, boolean termoNepos) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AccountRoutes.Account conta = new AccountRoutes.Account();
		conta.cliente.putAll(MallState.obj("id", 7, "uuid", "uuid-7", "nome", "Maria Silva", "cpf", "11144477735",
				"email", "maria@exemplo.com.br"));
		if (termoNepos) {
			// The terms get an acceptance time, and the provider is given the same key under the
			// user code so that card data encrypted with it can be read there.
			conta.cliente.put("identidade_nepos", MallState.obj("codigo", CODIGO, "token", "tok-7", "chave", CHAVE,
					"termo_aceito_em", "2024-05-01T10:00:00.000-0300"));
			ParkingRoutes.forBackend(backend).state.chaves.put(CODIGO, CHAVE);
		}
		AccountRoutes.forBackend(backend).state.contas.add(conta);
		// The session is keyed by the cookie's name=value part only, while the stored cookie keeps
		// its path attribute.
		AccountRoutes.forBackend(backend).state.sessoes.put("_conta_session=abc", conta);
		AccountStorage.saveAccountCookie(ctx, "_conta_session=abc; path=/");
		// The device copy is taken from the map as it stands now; the NTK test adds to the map
		// afterwards and saves again.
		new Cliente(new JSONObject(conta.cliente)).salvar(ctx);
		return conta;
	}

	/** A ticket number whose gate time (last four digits, HHmm) is that many minutes ago. */
	static String ticket(String prefixo, int minutosAtras) {
		Calendar entrada = Calendar.getInstance();
		entrada.add(Calendar.MINUTE, -minutosAtras);
		// Example: at 14:30, ticket("1001", 90) steps back to 13:00 and gives "10011300"; near
		// midnight the hour wraps, so at 00:30 the gate time is 2300.
		return prefixo + String.format(Locale.US, "%02d%02d", entrada.get(Calendar.HOUR_OF_DAY), entrada.get(Calendar.MINUTE));
	}

	static void idle() {
		// Runs everything queued on the main looper, so posted UI work and callbacks delivered
		// there have already happened.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String shown(Activity activity) {
		idle();
		return String.join("\n", texts(activity.getWindow().getDecorView()));
	}

	/** Types the ticket in the parking screen and looks it up; returns the pay screen it opens. */
	static PagarTicketNEPOSActivity lookUp(Activity parking, String numero) throws Exception {
		// Idles first so the parking screen has finished setting up before the number is typed.
		idle();
		((EditText) parking.findViewById(R.id.estacionamento_nepos_numero_ticket)).setText(numero);
		parking.findViewById(R.id.estacionamento_nepos_consultar_ticket).performClick();
		// Fails unless the look-up started the NEPOS pay screen, whose launched instance is
		// returned.
		Intent next = waitForNextActivity(parking);
		assertEquals(PagarTicketNEPOSActivity.class.getName(), next.getComponent().getClassName());
		return launch(next);
	}

	/**
	 * Sets the fields directly; an empty expiry leaves that field for pickExpiry to fill.
	 */
	static void typeCard(Activity pay, String numero, String validade, String cvv) {
		((EditText) pay.findViewById(R.id.pagamento_numero_cartao)).setText(numero);
		((EditText) pay.findViewById(R.id.pagamento_validade_cartao)).setText(validade);
		((EditText) pay.findViewById(R.id.pagamento_codigo_cartao)).setText(cvv);
	}

	/** Picks December two years ahead in the expiry dialog that tapping the expiry field opens. */
	static void pickExpiry(Activity pay) {
		// Tapping the field opens the expiry dialog; idle lets it show before it is fetched as the
		// latest dialog.
		pay.findViewById(R.id.pagamento_validade_cartao).performClick();
		idle();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((android.widget.Spinner) dialog.findViewById(R.id.validade_cartao_mes)).setSelection(12);
		((android.widget.Spinner) dialog.findViewById(R.id.validade_cartao_ano)).setSelection(3);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// This check ties the spinner positions above to futureExpiry's text, so a change in the
		// spinners' contents fails here.
		assertEquals(futureExpiry(), ((EditText) pay.findViewById(R.id.pagamento_validade_cartao)).getText().toString());
	}

	static String futureExpiry() {
		// Always December of the year two after the current one, so the expiry stays in the future
		// on any run.
		return String.format(Locale.US, "12/%d", Calendar.getInstance().get(Calendar.YEAR) + 2);
	}

	/** Presses "pagar" and returns the receipt screen it opens. */
	static Activity payAndOpenReceipt(PagarTicketNEPOSActivity pay) throws Exception {
		pay.findViewById(R.id.pagamento_botao_pagar).performClick();
		Intent next = waitForNextActivity(pay);
		assertEquals(ReciboNEPOSActivity.class.getName(), next.getComponent().getClassName());
		return launch(next);
	}

	static void pressPositive() {
		// Taps the positive button of the most recent dialog, which must be an AlertDialog or the
		// cast fails.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// Drawer "estacionamento", type a ticket, the pay screen shows the amount due.
	@Test
	public void drawerParkingLooksUpTicketAndShowsAmountDue() throws Exception {
		signIn(backend, true);
		Context ctx = RuntimeEnvironment.getApplication();
		// primeiroAcesso is set to false in the app's shared preferences before the home screen is
		// built.
		ctx.getSharedPreferences(ctx.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit()
				.putBoolean("primeiroAcesso", false).commit();
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		NavigationView drawer = home.findViewById(R.id.navigation_view);
		drawer.getMenu().performIdentifierAction(R.id.menu_estacionamento, 0);
		// The parking screen is launched from the intent the drawer item started.
		Activity parking = launch(shadowOf(home).getNextStartedActivity());

		String numero = ticket("1001", 90);
		PagarTicketNEPOSActivity pay = lookUp(parking, numero);

		assertEquals(numero, ((TextView) pay.findViewById(R.id.pagamento_numero_ticket)).getText().toString());
		// A 90-minute stay is quoted at R$ 15,00 by the test backend.
		assertEquals("R$ 15,00", ((TextView) pay.findViewById(R.id.pagamento_tarifa_ticket)).getText().toString());
	}

	// An empty ticket is refused before anything is sent.
	@Test
	public void emptyTicketIsRefused() throws Exception {
		signIn(backend, true);
		Activity parking = Robolectric.buildActivity(EstacionamentoActivity.class).setup().get();
		idle();
		// Taps look-up with the number field left empty.
		parking.findViewById(R.id.estacionamento_nepos_consultar_ticket).performClick();

		assertTrue(shown(parking).contains(parking.getString(R.string.numero_ticket_vazio)));
		// No screen is started; the refusal is shown on the parking screen itself.
		assertNull(shadowOf(parking).getNextStartedActivity());
	}

	// A ticket read by the scanner is reduced to its digits and looked up; one with no digits is refused.
	@Test
	public void scannedTicketIsLookedUpByItsDigits() throws Exception {
		signIn(backend, true);
		Activity parking = Robolectric.buildActivity(EstacionamentoActivity.class).setup().get();
		idle();
		parking.findViewById(R.id.estacionamento_nepos_scanner_ticket).performClick();
		// A scan of "TK-" has no digits and is refused with the invalid-ticket message.
		BarcodeCallersTest.scanFor(parking, 2031, "TK-", BarcodeFormat.CODE_128);
		assertTrue(shown(parking).contains(parking.getString(R.string.ticket_invalido_nepos)));

		String numero = ticket("1005", 90);
		parking.findViewById(R.id.estacionamento_nepos_scanner_ticket).performClick();
		// With digits present, the prefix is stripped, the field shows only the ticket number, and
		// the look-up starts by itself with that number as the barcode.
		BarcodeCallersTest.scanFor(parking, 2031, "TK-" + numero, BarcodeFormat.CODE_128);
		assertEquals(numero, ((EditText) parking.findViewById(R.id.estacionamento_nepos_numero_ticket)).getText().toString());
		Intent pay = waitForNextActivity(parking);
		assertEquals(numero, ((CaptureResult) pay.getParcelableExtra("ticketNEPOS")).getBarcode());
	}

	// Pay with a typed card (sent encrypted with the client's key), save it, pay the next ticket with it.
	@Test
	public void payWithTypedCardThenWithSavedCard() throws Exception {
		signIn(backend, true);
		ParkingRoutes.State parking = ParkingRoutes.forBackend(backend).state;
		Activity screen = Robolectric.buildActivity(EstacionamentoActivity.class).setup().get();

		PagarTicketNEPOSActivity pay = lookUp(screen, ticket("1002", 90));
		// The expiry is left empty so that it is filled through the dialog instead.
		typeCard(pay, "4111111111111111", "", "123");
		pickExpiry(pay);
		((android.widget.CheckBox) pay.findViewById(R.id.pagamento_guardar_cartao_check)).setChecked(true);
		Activity receipt = payAndOpenReceipt(pay);
		assertTrue(shown(receipt).contains("R$ 15,00"));
		// The first payment is stored with only the last four digits shown.
		assertEquals("XXXX-XXXX-XXXX-1111", parking.pagamentos.get(0).cartaoMascarado);

		PagarTicketNEPOSActivity next = lookUp(screen, ticket("1003", 90));
		// The next look-up shows the saved card masked, so no card fields are typed this time.
		assertEquals("XXXX-XXXX-XXXX-1111",
				((TextView) next.findViewById(R.id.pagamento_numero_cartao_mascarado)).getText().toString());
		next.findViewById(R.id.pagamento_botao_pagar).performClick();
		// Paying with the saved card asks for confirmation first; the receipt opens only after the
		// positive button.
		pressPositive();
		Intent recibo = waitForNextActivity(next);
		assertEquals(ReciboNEPOSActivity.class.getName(), recibo.getComponent().getClassName());
		// Two payments now exist, and both used the same saved card.
		assertEquals(2, parking.pagamentos.size());
		assertEquals("XXXX-XXXX-XXXX-1111", parking.pagamentos.get(1).cartaoMascarado);
	}

	// An expiry in the past is refused; a changed amount is refused by the provider;
	// a ticket past its payment time is looked up again.
	@Test
	public void paymentRules() throws Exception {
		signIn(backend, true);
		ParkingRoutes.State parking = ParkingRoutes.forBackend(backend).state;
		Activity screen = Robolectric.buildActivity(EstacionamentoActivity.class).setup().get();
		PagarTicketNEPOSActivity pay = lookUp(screen, ticket("1004", 90));

		// An expiry in the past is refused on the screen with its own message.
		typeCard(pay, "4111111111111111", "01/2020", "123");
		pay.findViewById(R.id.pagamento_botao_pagar).performClick();
		assertTrue(shown(pay).contains(pay.getString(R.string.validade_invalida_menor_atual)));

		// Raising the backend's first-hour fee after the look-up makes the screen's amount stale;
		// the provider answers with the new amount and stores no payment.
		parking.tarifaPrimeiraHoraCentavos = 2000;
		typeCard(pay, "4111111111111111", futureExpiry(), "123");
		pay.findViewById(R.id.pagamento_botao_pagar).performClick();
		waitUntil(() -> shown(pay).contains("Valor diferente do devido: R$ 25,00"));
		assertTrue(parking.pagamentos.isEmpty());

		// Sixteen minutes of main-looper time pass, so the next tap finds the look-up past its
		// payment time and shows the expiration alert.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		pay.findViewById(R.id.pagamento_botao_pagar).performClick();
		idle();
		assertEquals(pay.getString(R.string.alerta_expiracao_nepos),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		// Confirming the alert looks the ticket up again, and the screen then shows the raised
		// amount.
		pressPositive();
		waitUntil(() -> "R$ 25,00".equals(((TextView) pay.findViewById(R.id.pagamento_tarifa_ticket)).getText().toString()));
	}

	// Signed out the parking screen opens the sign-in screen; without the NEPOS terms, the consent screen, after
	// which the ticket look-up shows and a payment is made with the card key the consent handed out.
	@Test
	public void parkingAsksForSignInThenForNeposConsent() throws Exception {
		Activity signedOut = Robolectric.buildActivity(EstacionamentoActivity.class).setup().get();
		// Signed out, the screen at once starts the sign-in screen with index_tela 101.
		Intent cadastro = shadowOf(signedOut).getNextStartedActivity();
		assertEquals(CadastrarContaActivity.class.getName(), cadastro.getComponent().getClassName());
		assertEquals(101, cadastro.getIntExtra("index_tela", 0));
		// Cancelling the sign-in finishes the parking screen.
		shadowOf(signedOut).receiveResult(cadastro, Activity.RESULT_CANCELED, null);
		assertTrue(signedOut.isFinishing());

		signIn(backend, false);
		Activity parking = Robolectric.buildActivity(EstacionamentoActivity.class).setup().get();
		Intent consent = shadowOf(parking).getNextStartedActivity();
		assertEquals(IntervencaoNEPOSActivity.class.getName(), consent.getComponent().getClassName());
		IntervencaoNEPOSActivity consentScreen = launch(consent);
		// Consent is given through the click handler directly, and the consent screen's result
		// code and intent are handed back to the parking screen with receiveResult.
		consentScreen.onClickAutorizar(null);
		waitUntil(consentScreen::isFinishing);
		shadowOf(parking).receiveResult(consent, shadowOf(consentScreen).getResultCode(), shadowOf(consentScreen).getResultIntent());
		idle();
		// After consent, the ticket field becomes visible.
		assertTrue(parking.findViewById(R.id.estacionamento_nepos_numero_ticket).isShown());

		PagarTicketNEPOSActivity pay = lookUp(parking, ticket("1006", 90));
		typeCard(pay, "4111111111111111", futureExpiry(), "123");
		// The payment goes through with the key the consent handed out, and the receipt shows the
		// masked card.
		assertTrue(shown(payAndOpenReceipt(pay)).contains("XXXX-XXXX-XXXX-1111"));
	}

	/**
	 * Builds a stored NEPOS payment for the signed-in user, entered 90 minutes ago and paid now,
	 * with fixed card, authorisation and transaction fields.
	 */
	static ParkingRoutes.Pagamento payment(String ticket, int centavos) {
		ParkingRoutes.Pagamento p = new ParkingRoutes.Pagamento();
		p.provedor = "nepos";
		p.usuario = CODIGO;
		p.ticket = ticket;
		p.entrada = System.currentTimeMillis() - 90 * 60000L;
		p.pagoEm = System.currentTimeMillis();
		p.valorCentavos = centavos;
		p.cartaoMascarado = "XXXX-XXXX-XXXX-1111";
		p.autorizacao = "123456";
		p.tid = "TID0001";
		p.rps = 1;
		return p;
	}

	// The parking menu's statement lists the NEPOS payments; a row opens its receipt.
	@Test
	public void statementListsPaymentsAndOpensReceipt() throws Exception {
		signIn(backend, true);
		// 1500 cents is the R$ 15,00 the statement must show, and the ticket number is what the
		// receipt must show.
		ParkingRoutes.forBackend(backend).state.pagamentos.add(payment("10011200", 1500));
		Activity parking = Robolectric.buildActivity(EstacionamentoActivity.class).setup().get();
		// The statement opens from the parking screen's options menu.
		shadowOf(parking).clickMenuItem(R.id.menu_bt_comprovantes_nepos);
		Intent next = shadowOf(parking).getNextStartedActivity();
		assertEquals(ExtratoNEPOSActivity.class.getName(), next.getComponent().getClassName());
		Activity statement = launch(next);

		waitUntil(() -> shown(statement).contains("R$ 15,00"));
		android.widget.ListView list = statement.findViewById(android.R.id.list);
		// The first row opens the receipt of that payment.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent recibo = shadowOf(statement).getNextStartedActivity();
		assertEquals(ReciboNEPOSActivity.class.getName(), recibo.getComponent().getClassName());
		Activity receipt = launch(recibo);
		assertTrue(shown(receipt).contains("10011200"));
	}

	// No payments shows the empty statement message.
	@Test
	public void emptyStatementShowsEmptyMessage() throws Exception {
		signIn(backend, true);
		// Built directly, with no payments stored for the account.
		Activity statement = Robolectric.buildActivity(ExtratoNEPOSActivity.class).setup().get();
		waitUntil(() -> shown(statement).contains(statement.getString(R.string.nao_ha_pagamento_extrato)));
	}
}
