/*
 * Checks that screens which scan hand on the value the scanner read. scanFor takes the caller's
 * scan request and checks that it targets BarcodeActivity with the expected BarcodeFormat extra.
 * It then runs the real scanner over a drawn picture through BarcodeTest.scan and feeds the
 * scanner's result back into the caller. click presses the first view on the screen that shows a
 * given text, for screens whose buttons are easier to find by label.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.ralratro.easypromo.CadastroNotaActivity;
import br.com.ralratro.easypromo.SorteioActivity;
import br.com.ralratro.easypromo.model.Event;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.model.Promotion;

/**
 * Screens that scan and are not tested elsewhere get the value the scanner read, as the program hands it on.
 * The parking ticket, prepaid card and EasyPromo receipt scans are in ParkingTest, PrepaidCardTest and EasyPromoTest.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeCallersTest extends BackendTest {

	/** The caller's scan request, checked for its format, answered by the scanner seeing the code. */
	public static void scanFor(Activity caller, int format, String code, BarcodeFormat drawn) throws Exception {
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		// Also discards the caller's next plain started-activity entry, so a later
		// getNextStartedActivity reads what the caller starts after the scan.
		shadowOf(caller).getNextStartedActivity();
		assertEquals(BarcodeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(format, started.getIntExtra("BarcodeFormat", 0));
		// QR codes are drawn by qr. Any other format is drawn as a centred 240x80 code.
		BarcodeActivity scanner = BarcodeTest.scan(started, drawn == BarcodeFormat.QR_CODE ? BarcodeTest.qr(code)
				: BarcodeTest.picture(code, drawn, 240, 80, -1, -1));
		// The scanner's result code and intent go back to the caller as the system would deliver
		// them.
		shadowOf(caller).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view whose text matches. With no match, get(0) throws.
		found.get(0).performClick();
	}

	@Test
	public void wpsPromotionNotesTakeTheScannedReceipt() throws Exception {
		Promotion promocao = new Promotion(new JSONObject("{\"systemId\":3,\"titulo\":\"Desconto\",\"tipoPromocao\":\"CUPOM\"}"));
		ParkingTicket3 ticket = new ParkingTicket3();
		ticket.setNumber("10011200");
		// The screen receives the promotion and the ticket as extras.
		Activity promo = Robolectric.buildActivity(PromocaoEstacionamentoWPSActivity.class, new Intent()
				.putExtra("promocaoEstacionamento", promocao).putExtra("ticket", ticket)).setup().get();
		promo.findViewById(R.id.promocao_estacionamento_bt_enviar_cupons).performClick();

		String nota = "https://nfce.example.gov.br/qrcode?p=35240611222333000181650010000012341000012345|2|1|1|ABC";
		// Answers the scan request with the receipt's QR code.
		scanFor(promo, 256, nota, BarcodeFormat.QR_CODE);

		// the screen works on the ticket it was handed: the scanned receipt is its last note, then it looks the ticket up
		assertEquals(nota, ticket.getNotes().get(ticket.getNotes().size() - 1).getQrCode());
		// Waits until the ticket lookup's progress dialog is no longer the latest dialog, so the
		// request finishes inside the test.
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
	}

	@Test
	public void easyPromoInstantReceiptQrGoesToTheDraw() throws Exception {
		Participation promocao = new Participation();
		promocao.setId(2);
		promocao.setName("Promoção instantânea");
		Activity cadastro = Robolectric.buildActivity(CadastroNotaActivity.class, new Intent().putExtra("promocao", promocao)).setup().get();
		// The camera is granted and CameraX is waited for before the reader is opened.
		BarcodeTest.cameraReady(true);
		click(cadastro, "Abrir leitor QR Code");

		String nota = "https://nfce.example.gov.br/qrcode?p=35240611222333000181650010000012341000077777|2|1|1|GHI";
		scanFor(cadastro, 256, nota, BarcodeFormat.QR_CODE);

		// After a successful scan, the receipt screen starts the draw screen, with the scanned URL
		// inside an Event extra.
		Intent sorteio = shadowOf(cadastro).getNextStartedActivity();
		assertEquals(SorteioActivity.class.getName(), sorteio.getComponent().getClassName());
		assertEquals(nota, ((Event) sorteio.getParcelableExtra("nota")).getNfeUrl());
	}
}
