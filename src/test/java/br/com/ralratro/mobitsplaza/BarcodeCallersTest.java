package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AccountRoutes;
import backend.EasyPromoRoutes;
import backend.MallState;
import backend.ParkingRoutes;
import br.com.ralratro.easypromo.CadastroNotaActivity;
import br.com.ralratro.easypromo.NotasActivity;
import br.com.ralratro.easypromo.SorteioActivity;
import br.com.ralratro.easypromo.model.Event;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.model.Promotion;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

/** Each screen that scans gets the value the scanner read, as the program hands it on (issue 8, job 3). */
@RunWith(RobolectricTestRunner.class)
public class BarcodeCallersTest extends BackendTest {

	static final String COOKIE = "_conta_session=abc";

	/** A signed-in client with the NEPOS terms accepted. */
	void signIn() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AccountRoutes.Account conta = new AccountRoutes.Account();
		conta.cliente.putAll(MallState.obj("id", 7, "uuid", "uuid-7", "nome", "Maria Silva", "cpf", "11144477735",
				"email", "maria@exemplo.com.br", "identidade_nepos", MallState.obj("codigo", "NEPOS-7", "token", "tok-7",
						"chave", "0123456789abcdef", "termo_aceito_em", "2024-05-01T10:00:00.000-0300")));
		AccountRoutes.forBackend(backend).state.contas.add(conta);
		AccountRoutes.forBackend(backend).state.sessoes.put(COOKIE, conta);
		AccountStorage.saveAccountCookie(ctx, COOKIE + "; path=/");
		new Cliente(new JSONObject(conta.cliente)).salvar(ctx);
		ParkingRoutes.forBackend(backend).state.chaves.put("NEPOS-7", "0123456789abcdef");
	}

	/** The caller's scan request, checked for its format, answered by the scanner seeing the code. */
	static void scanFor(Activity caller, int format, String code, BarcodeFormat drawn) throws Exception {
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).getNextStartedActivity();
		assertEquals(BarcodeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(format, started.getIntExtra("BarcodeFormat", 0));
		BarcodeActivity scanner = BarcodeTest.scan(started, drawn == BarcodeFormat.QR_CODE ? BarcodeTest.qr(code)
				: BarcodeTest.picture(code, drawn, 240, 80, -1, -1));
		shadowOf(caller).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void parkingTicketFieldTakesTheScannedTicket() throws Exception {
		signIn();
		Activity parking = Robolectric.buildActivity(EstacionamentoActivity.class).setup().get();
		waitUntil(() -> parking.findViewById(R.id.estacionamento_nepos_scanner_ticket) != null);
		parking.findViewById(R.id.estacionamento_nepos_scanner_ticket).performClick();
		Calendar entrada = Calendar.getInstance();
		entrada.add(Calendar.MINUTE, -90);
		String ticket = String.format(Locale.US, "1001%02d%02d", entrada.get(Calendar.HOUR_OF_DAY), entrada.get(Calendar.MINUTE));

		scanFor(parking, 2031, ticket, BarcodeFormat.CODE_128);

		assertEquals(ticket, ((EditText) parking.findViewById(R.id.estacionamento_nepos_numero_ticket)).getText().toString());
		assertEquals(PagarTicketNEPOSActivity.class.getName(), waitForNextActivity(parking).getComponent().getClassName());
	}

	@Test
	public void prepaidCardFieldTakesTheScannedCard() throws Exception {
		signIn();
		Activity card = Robolectric.buildActivity(ConsultarCartaoPrePagoActivity.class).setup().get();
		card.findViewById(R.id.cartao_pre_pago_wps_escanear).performClick();

		scanFor(card, 1775, "1234567890", BarcodeFormat.CODE_128);

		assertEquals("1234567890", ((EditText) card.findViewById(R.id.cartao_pre_pago_wps_edit_text)).getText().toString());
		Intent recharge = waitForNextActivity(card);
		assertEquals(RechargeCardActivity.class.getName(), recharge.getComponent().getClassName());
	}

	@Test
	public void wpsPromotionNotesTakeTheScannedReceipt() throws Exception {
		signIn();
		Promotion promocao = new Promotion(new JSONObject("{\"systemId\":3,\"titulo\":\"Desconto\",\"tipoPromocao\":\"CUPOM\"}"));
		ParkingTicket3 ticket = new ParkingTicket3();
		ticket.setNumber("10011200");
		Activity promo = Robolectric.buildActivity(PromocaoEstacionamentoWPSActivity.class, new Intent()
				.putExtra("promocaoEstacionamento", promocao).putExtra("ticket", ticket)).setup().get();
		promo.findViewById(R.id.promocao_estacionamento_bt_enviar_cupons).performClick();

		String nota = "https://nfce.example.gov.br/qrcode?p=35240611222333000181650010000012341000012345|2|1|1|ABC";
		scanFor(promo, 256, nota, BarcodeFormat.QR_CODE);

		// the screen works on the ticket it was handed: the scanned receipt is its last note, then it looks the ticket up
		assertEquals(nota, ticket.getNotes().get(ticket.getNotes().size() - 1).getQrCode());
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
	}

	@Test
	public void easyPromoReceiptQrIsSent() throws Exception {
		signIn();
		Map<Long, EasyPromoRoutes.Participacao> participa = new HashMap<Long, EasyPromoRoutes.Participacao>();
		EasyPromoRoutes.Participacao participacao = new EasyPromoRoutes.Participacao();
		participa.put(1L, participacao);
		EasyPromoRoutes.forBackend(backend).state.participacoes.put(COOKIE, participa);
		UserData.getInstance(RuntimeEnvironment.getApplication()).setToken(COOKIE);
		Participation promocao = new Participation();
		promocao.setTimestamp(1);
		promocao.setName("Promoção de verão");
		Activity notas = Robolectric.buildActivity(NotasActivity.class, new Intent()
				.putExtra("promocao", promocao).putExtra("novaNota", 1)).setup().get();

		String nota = "https://nfce.example.gov.br/qrcode?p=35240611222333000181650010000012341000099999|2|1|1|DEF";
		scanFor(notas, 256, nota, BarcodeFormat.QR_CODE);

		try {
			waitUntil(() -> !participacao.notas.isEmpty());
			assertEquals(nota, participacao.notas.get(0).get("url_nfe"));
		} finally {
			UserData.getInstance(RuntimeEnvironment.getApplication()).setToken(null);
		}
	}

	@Test
	public void easyPromoInstantReceiptQrGoesToTheDraw() throws Exception {
		Participation promocao = new Participation();
		promocao.setTimestamp(2);
		promocao.setName("Promoção instantânea");
		Activity cadastro = Robolectric.buildActivity(CadastroNotaActivity.class, new Intent().putExtra("promocao", promocao)).setup().get();
		BarcodeTest.cameraReady(true);
		click(cadastro, "Abrir leitor QR Code");

		String nota = "https://nfce.example.gov.br/qrcode?p=35240611222333000181650010000012341000077777|2|1|1|GHI";
		scanFor(cadastro, 256, nota, BarcodeFormat.QR_CODE);

		Intent sorteio = shadowOf(cadastro).getNextStartedActivity();
		assertEquals(SorteioActivity.class.getName(), sorteio.getComponent().getClassName());
		assertEquals(nota, ((Event) sorteio.getParcelableExtra("nota")).getAddress());
	}
}
