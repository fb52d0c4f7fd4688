/*
 * Drives the promotion screens end to end under Robolectric, against the backend inherited from
 * BackendTest. Each test seeds EasyPromoRoutes or AccountRoutes state, launches an activity,
 * follows the intents it starts, and checks both the screens and what the routes recorded. next
 * follows a child and keeps its intent in the shared field started; returnTo reads that field to
 * hand a finished child's result back. Flows two screens deep therefore save and restore started
 * before returning to the outer parent. Results of screens outside this package are fed by hand
 * with receiveResult.
 */
package br.com.ralratro.easypromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import backend.EasyPromoRoutes;
import backend.MallState;
import br.com.ralratro.mobitsplaza.BackendTest;
import br.com.ralratro.mobitsplaza.BarcodeActivity;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Promotion2;
import br.com.ralratro.mobitsplaza.BarcodeCallersTest;
import br.com.ralratro.mobitsplaza.integracao.EasyPromoLauncher;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

@RunWith(RobolectricTestRunner.class)
public class EasyPromoTest extends BackendTest {

	/** A mall account signed in on the backend; returns its cookie (the token EasyPromo sends). */
	String signIn() {
		AccountRoutes.State contas = AccountRoutes.forBackend(backend).state;
		// Route state is changed under its own monitor, here and in every test, because the
		// screens reach the same objects through their requests.
		synchronized (contas) {
			AccountRoutes.Account conta = new AccountRoutes.Account();
			conta.cliente = MallState.obj("id", 7, "cpf", "52998224725", "nome", "Ana Souza", "email", "ana@exemplo.com.br",
					"data_nascimento", "1990-03-05", "sexo", "F", "ddd", "21", "telefone", "999998888", "cep", "20000000");
			conta.senha = "segredo";
			contas.contas.add(conta);
			// Keyed by the whole cookie string. That string is also what the app stores and what
			// this method returns as the token, so all three stay equal.
			contas.sessoes.put("_conta_session=t1", conta);
		}
		AccountStorage.saveAccountCookie(RuntimeEnvironment.getApplication(), "_conta_session=t1");
		return "_conta_session=t1";
	}

	EasyPromoRoutes.State promos() {
		return EasyPromoRoutes.forBackend(backend).state;
	}

	<T extends Activity> T open(long id, boolean instantaneo, String token) throws Exception {
		// The id is narrowed to int. The instant flag is passed with its negation beside it, and a
		// CPF goes along only with a token, so a null token opens the promotion signed out. An
		// instant promotion opens PromocaoInstantaneoActivity rather than PromocaoActivity.
		Intent intent = EasyPromoLauncher.createPromocaoIntent(RuntimeEnvironment.getApplication(), (int) id,
				!instantaneo, instantaneo, token, token == null ? null : "52998224725");
		return launch(intent);
	}

	/** Starts the screen the activity asked for, as the system would; the intent is kept for returnTo. */
	Intent started;

	<T extends Activity> T next(Activity parent) throws Exception {
		// Each call overwrites started, so returnTo pairs a result with the latest intent followed
		// here, which need not be the one that opened the child.
		started = waitForNextActivity(parent);
		return launch(started);
	}

	/** Hands the finished child's result back to the parent that started it. */
	void returnTo(Activity parent, Activity child) {
		// A result is handed over only once the child has finished, which is when the system would
		// deliver it.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	void participando(String token, long promo) {
		synchronized (promos()) {
			// Creates the token's map on first use. A second call for the same promotion replaces
			// its participation with a fresh one.
			promos().participacoes.computeIfAbsent(token, k -> new java.util.HashMap<Long, EasyPromoRoutes.Participacao>())
					.put(promo, new EasyPromoRoutes.Participacao());
		}
	}

	/** Taps the list item at the position, as a finger would. */
	static void tap(RecyclerView list, int position) {
		// Returns null for positions not laid out, so the list must have been measured and laid
		// out first.
		View item = list.getLayoutManager().findViewByPosition(position);
		// The touch point is one pixel inside the item's top-left corner, so it lands on the item
		// and not on its edge.
		float x = item.getLeft() + 1, y = item.getTop() + 1;
		long now = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point ten milliseconds apart, short enough to be read as a tap
		// rather than a long press.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the clickable view that holds the text (a card, a row). */
	static void tapText(View root, String text) {
		View view = find(root, text);
		// The text must be on screen, since find returns null otherwise. From the matching
		// TextView this climbs parents until it meets a clickable one, such as the card around the
		// label.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	static View find(View view, String text) {
		// Searches depth-first in child order and compares the whole text exactly. The first match
		// wins, so a text shown twice resolves to the earlier one in the tree.
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void promotionOpensFromTheHomeCardOrAPushAndShowsItsDetails() throws Exception {
		synchronized (backend.state()) {
			// Turns on the easy_promo highlight so the home lists the promotion's card.
			backend.state().promoDestaque.put("easy_promo", true);
		}
		Activity home = launch(new Intent(RuntimeEnvironment.getApplication(), br.com.ralratro.mobitsplaza.gazit.DestaquesActivity.class));
		waitUntil(() -> find(home.getWindow().getDecorView(), "Promoção de verão") != null);
		tapText(home.getWindow().getDecorView(), "Promoção de verão");
		// The card opens PromocaoActivity, which shows the promotion's description and its
		// participate button.
		PromocaoActivity promocao = next(home);
		waitUntil(() -> texts(promocao.getWindow().getDecorView())
				.contains("A cada compra cadastrada você recebe cupons para o sorteio."));
		assertEquals(View.VISIBLE, promocao.findViewById(R.id.partiparButton).getVisibility());

		// a push or geofence alert names an instant promotion
		Activity instantanea = open(2, true, null);
		// Opened directly, as an alert would open it, the instant flag alone picks the instant
		// screen class.
		assertEquals(PromocaoInstantaneoActivity.class, instantanea.getClass());
		waitUntil(() -> texts(instantanea.getWindow().getDecorView()).contains("Raspadinha premiada"));
	}

	/** A request of the page for one of its images, scripts or styles. */
	static android.webkit.WebResourceRequest subresource(String url) {
		return new android.webkit.WebResourceRequest() {
			public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
			// Answering false for the main frame is what marks the request as one of the page's
			// own resources. The other answers are fixed values.
			public boolean isForMainFrame() { return false; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<String, String>(); }
		};
	}

	@Test
	public void participateSignsInAcceptsRulesAnswersQuizJoinsAndOpensTheQuestionnaire() throws Exception {
		synchronized (promos()) {
			// The rules page and the questionnaire link are set before the screen loads them.
			promos().promos.get(1L).urlRegulamento = "http://127.0.0.1:18089/promos/1/regulamento.html";
			promos().promos.get(1L).urlQuestionario = "https://questionario.exemplo.com.br/verao";
		}
		PromocaoActivity promocao = open(1, false, null);
		waitUntil(() -> texts(promocao.getWindow().getDecorView()).contains("Promoção de verão"));
		// The promotion was opened with no token, so participating first asks for sign-in.
		promocao.findViewById(R.id.partiparButton).performClick();

		// signed out: the mall sign-in screen, which answers with the account cookie
		Intent cadastro = waitForNextActivity(promocao);
		assertEquals("br.com.ralratro.mobitsplaza.CadastrarContaActivity", cadastro.getComponent().getClassName());
		String token = signIn();
		// Hands back the sign-in result the screen reads: the account token and the CPF, which
		// later goes into the questionnaire address.
		shadowOf(promocao).receiveResult(cadastro, Activity.RESULT_OK,
				new Intent().putExtra("tokenUsuario", token).putExtra("cpfUsuario", "52998224725"));

		// After sign-in, participation continues with the rules. Accepting finishes that screen,
		// and its result goes back to the promotion.
		RegulamentoActivity regulamento = next(promocao);
		regulamento.findViewById(R.id.aceitarButton).performClick();
		returnTo(promocao, regulamento);

		PerguntaActivity pergunta = next(promocao);
		View respostas = pergunta.findViewById(R.id.respostasRadioGroup);
		find(respostas, "Outro").performClick(); // wrong, the screen stays
		pergunta.findViewById(R.id.enviarButton).performClick();
		// A wrong answer keeps the quiz open; the right one below finishes it.
		assertTrue(!pergunta.isFinishing());
		find(respostas, "Ralratro Plaza").performClick();
		pergunta.findViewById(R.id.enviarButton).performClick();
		returnTo(promocao, pergunta);

		// With rules and quiz passed, the promotion shows its participating block and the
		// sent-receipts section.
		waitUntil(() -> promocao.findViewById(R.id.participandoLayout).getVisibility() == View.VISIBLE);
		waitUntil(() -> texts(promocao.getWindow().getDecorView()).contains("Notas enviadas"));
		QuestionarioWebViewActivity questionario = next(promocao);
		android.webkit.WebView web = questionario.findViewById(R.id.webview);
		// The questionnaire address gets the user's CPF and a callback in the easypromo scheme
		// appended as query parameters.
		assertEquals("https://questionario.exemplo.com.br/verao?cpf=52998224725&callback_url=easypromo://sucesso",
				shadowOf(web).getLastLoadedUrl());
		// a missing image of the page leaves the questionnaire open
		shadowOf(web).getWebViewClient().onReceivedHttpError(web, subresource("https://questionario.exemplo.com.br/logo.png"),
				new android.webkit.WebResourceResponse("image/png", null, 404, "Not Found", null, null));
		assertTrue(!questionario.isFinishing());
		// Loading the callback address is what closes the questionnaire.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "easypromo://sucesso");
		assertTrue(questionario.isFinishing());
		synchronized (promos()) {
			// The join was stored under the sign-in token for promotion 1.
			assertTrue(promos().participacoes.get(token).containsKey(1L));
		}
	}

	@Test
	public void incompleteProfileOpensTheMallProfileScreenAndClosedPromotionSaysWhy() throws Exception {
		String token = signIn();
		synchronized (promos()) {
			// The quiz is removed and a complete profile is demanded. With the phone blanked,
			// participating opens the mall profile editor, and its erros extra names the missing
			// field.
			promos().promos.get(1L).perguntaTexto = null;
			promos().promos.get(1L).exigeCadastroCompleto = true;
			AccountRoutes.forBackend(backend).state.sessoes.get(token).cliente.put("telefone", "");
		}
		PromocaoActivity promocao = open(1, false, token);
		waitUntil(() -> texts(promocao.getWindow().getDecorView()).contains("Promoção de verão"));
		promocao.findViewById(R.id.partiparButton).performClick();
		Intent edicao = waitForNextActivity(promocao);
		assertEquals("br.com.ralratro.mobitsplaza.EditarContaActivity", edicao.getComponent().getClassName());
		assertTrue(edicao.getStringExtra("erros").contains("telefone"));

		// the profile completed, the screen answers OK and participation is retried
		AccountRoutes.forBackend(backend).state.sessoes.get(token).cliente.put("telefone", "999998888");
		// The editor's OK result, with token and CPF, makes the promotion try joining again, now
		// with the phone filled.
		shadowOf(promocao).receiveResult(edicao, Activity.RESULT_OK,
				new Intent().putExtra("tokenUsuario", token).putExtra("cpfUsuario", "52998224725"));
		waitUntil(() -> promocao.findViewById(R.id.participandoLayout).getVisibility() == View.VISIBLE);

		synchronized (promos()) {
			// A closed promotion still opens and shows its details; participating then shows a
			// toast explaining the closure.
			promos().promos.get(2L).encerrada = true;
		}
		PromocaoActivity encerrada = open(2, true, token);
		waitUntil(() -> texts(encerrada.getWindow().getDecorView()).contains("Raspadinha premiada"));
		encerrada.findViewById(R.id.partiparButton).performClick();
		waitUntil(() -> "A participação nesta promoção está encerrada.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void receiptsSentByQrCodeAndPhotoAreListedAndOpenTheirDetail() throws Exception {
		String token = signIn();
		participando(token, 1);
		// Camera permission is granted up front, so the scanner and camera open without a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		PromocaoActivity promocao = open(1, false, token);
		waitUntil(() -> texts(promocao.getWindow().getDecorView()).contains("Notas enviadas"));
		promocao.findViewById(R.id.novaNotaButton).performClick();

		TipoEnvioNotasActivity tipo = next(promocao);
		tipo.abrirLeitorQrCode(null);
		NotasActivity notas = next(tipo);
		Intent leitor = waitForNextActivity(notas);
		assertEquals(BarcodeActivity.class.getName(), leitor.getComponent().getClassName());
		String nfe = "https://nfce.fazenda.rj.gov.br/consulta?p=33200112345678000190650010000012341000012345";
		// Feeds the receipt's QR content to the receipts screen as the scanner's result. The list
		// must then hold one receipt.
		BarcodeCallersTest.scanFor(notas, 256, nfe, com.google.zxing.BarcodeFormat.QR_CODE);
		RecyclerView lista = notas.findViewById(R.id.recyclerView);
		waitUntil(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 1);

		// a photo: chooser, instructions the first time, camera, upload
		shadowOf(notas).clickMenuItem(R.id.action_adicionar);
		TipoEnvioNotasActivity escolha = next(notas);
		escolha.abrirCameraFotoNota(null);
		// Choosing the photo finishes the chooser. The receipts screen then shows the photo
		// instructions, since this is the first photo.
		returnTo(notas, escolha);
		InstrucoesActivity instrucoes = next(notas);
		// Three advances take the instructions to their end, which finishes that screen.
		for (int i = 0; i < 3; i++) {
			instrucoes.avancar(null);
		}
		returnTo(notas, instrucoes);
		Intent camera = waitForNextActivity(notas);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture result below carries no data, so the photo must already be in this file in
		// the app's pictures folder. A small JPEG is written there first.
		try (FileOutputStream foto = new FileOutputStream(new File(notas.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg"))) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, foto);
		}
		shadowOf(notas).receiveResult(camera, Activity.RESULT_OK, null);
		waitUntil(() -> lista.getAdapter().getItemCount() == 2);
		synchronized (promos()) {
			// The upload reached the routes as one stored photo.
			assertEquals(1, promos().fotos.size());
		}

		// Measures and lays out the list so its rows exist for findViewByPosition in tap.
		lista.measure(480, 800);
		lista.layout(0, 0, 480, 800);
		// Row 0 is the QR receipt and opens the electronic receipt detail. Row 1 is the photo, and
		// its detail shows it as pending.
		tap(lista, 0);
		Intent detalhe = waitForNextActivity(notas);
		assertEquals(NotaEletronicaActivity.class.getName(), detalhe.getComponent().getClassName());
		tap(lista, 1);
		NotaActivity foto = launch(waitForNextActivity(notas));
		// The screen's texts serve as the failure message, showing what was found instead.
		assertTrue(texts(foto.getWindow().getDecorView()).toString(),
				texts(foto.getWindow().getDecorView()).contains(foto.getString(R.string.ep_nota_pendente)));
	}

	@Test
	public void guessKioskPrintingAndQrCodeFromTheStatusBlock() throws Exception {
		String token = signIn();
		participando(token, 1);
		synchronized (promos()) {
			// One approved receipt is seeded into the participation before the screen loads its
			// status block.
			promos().participacoes.get(token).get(1L).notas.add(MallState.obj("id", 99L, "aprovada", true));
		}
		PromocaoActivity promocao = open(1, false, token);
		waitUntil(() -> promocao.findViewById(R.id.perguntaButton) != null);

		promocao.findViewById(R.id.perguntaButton).performClick();
		PalpiteActivity palpite = next(promocao);
		((EditText) palpite.findViewById(R.id.resposta)).setText("42");
		palpite.findViewById(R.id.enviarButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(palpite::isFinishing);
		returnTo(promocao, palpite);
		waitUntil(() -> texts(promocao.getWindow().getDecorView()).contains("Seu palpite"));
		assertTrue(texts(promocao.getWindow().getDecorView()).contains("42"));

		promocao.findViewById(R.id.imprimirButton).performClick();
		InstrucaoImpressaoActivity instrucao = next(promocao);
		instrucao.findViewById(R.id.continuarButton).performClick();
		CodigoImpressaoActivity codigo = next(instrucao);
		((EditText) codigo.findViewById(R.id.codigoImpressora)).setText("9999");
		codigo.findViewById(R.id.botaoImprimir).performClick();
		// An unknown printer code answers with an error dialog. The second code is one the routes
		// accept, and it leads to the success screen.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && texts(ShadowDialog.getLatestDialog()
				.getWindow().getDecorView()).contains("Impressora não encontrada. Confira o código exibido no totem."));
		((EditText) codigo.findViewById(R.id.codigoImpressora)).setText("1234");
		codigo.findViewById(R.id.botaoImprimir).performClick();
		SucessoImpressaoActivity sucesso = next(codigo);
		assertTrue(texts(sucesso.getWindow().getDecorView()).contains("Retire os seus cupons no totem."));
		assertTrue(texts(sucesso.getWindow().getDecorView()).contains("Cupons impressos agora"));

		promocao.findViewById(R.id.qrcodeButton).performClick();
		QrcodeActivity qrcode = next(promocao);
		assertTrue(texts(qrcode.getWindow().getDecorView()).contains("Apresente no balcão da promoção."));
		ImageView imagem = qrcode.findViewById(R.id.qrcodeImageView);
		// Each poll runs the main looper 200 ms ahead, letting delayed work on it finish before
		// the QR image is checked.
		waitUntil(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			return imagem.getDrawable() != null;
		});
	}

	/** Types a receipt, sends it, confirms and returns the draw screen. */
	SorteioActivity enviarNota(CadastroNotaActivity cadastro) throws Exception {
		((EditText) cadastro.findViewById(R.id.cnpjEditText)).setText("11222333000181");
		((EditText) cadastro.findViewById(R.id.valorEditText)).setText("25,90");
		((EditText) cadastro.findViewById(R.id.dataCompraEditText)).setText(
				java.time.LocalDate.now().minusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")));
		((EditText) cadastro.findViewById(R.id.numeroNotaEditText)).setText("1234");
		// The purchase date is yesterday, written day-first. After sending, the summary dialog is
		// confirmed; the send then starts the draw screen, which next follows, leaving its intent
		// in started.
		cadastro.findViewById(R.id.enviarButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return next(cadastro);
	}

	@Test
	public void instantPrizeUnlocksSendsReceiptDrawsLosesThenWinsAndListsVouchers() throws Exception {
		String token = signIn();
		participando(token, 2);
		synchronized (promos()) {
			// Set to 2, which makes the first receipt sent below lose and the second win.
			promos().promos.get(2L).premiarACada = 2;
		}
		PromocaoInstantaneoActivity promocao = open(2, true, token);
		waitUntil(() -> texts(promocao.getWindow().getDecorView()).contains("Raspadinha premiada"));
		promocao.findViewById(R.id.novaNotaButton).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog desbloqueio = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText codigo = desbloqueio.findViewById(R.id.codigoEditText);
		codigo.setText("ERRADO");
		// A wrong unlock code leaves the dialog showing; the right one opens the receipt form.
		desbloqueio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(desbloqueio.isShowing());
		codigo.setText("PLAZA");
		desbloqueio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the first receipt is not a winner: the dice go, the loser's message shows and asks for another receipt
		CadastroNotaActivity cadastro = next(promocao);
		// Saved because enviarNota's next overwrites started with the draw screen's intent, and
		// returning the form to the promotion needs this one.
		Intent cadastroIntent = started;
		SorteioActivity sorteio = enviarNota(cadastro);
		waitUntil(() -> sorteio.findViewById(R.id.perdedorLayout).isShown());
		assertTrue(texts(sorteio.getWindow().getDecorView()).contains(sorteio.getString(R.string.ep_perdedor_titulo)));
		assertTrue(!sorteio.findViewById(R.id.dadosImageView).isShown());
		// Asking for another receipt finishes the draw screen, and through the form leads back to
		// the promotion.
		tapText(sorteio.getWindow().getDecorView(), sorteio.getString(R.string.ep_ganhador_nova_nota));
		returnTo(cadastro, sorteio);
		started = cadastroIntent;
		returnTo(promocao, cadastro);

		// Back on the promotion, a fresh unlock dialog opens for the next receipt.
		waitUntil(() -> ShadowDialog.getLatestDialog() != desbloqueio && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog outra = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) outra.findViewById(R.id.codigoEditText)).setText("PLAZA");
		outra.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Promotion, form, draw and winner screens are followed in one chain, so started ends as
		// the winner's intent.
		GanhadorActivity ganhador = next(enviarNota(next(promocao)));
		assertTrue(texts(ganhador.getWindow().getDecorView()).contains("Você ganhou!"));
		synchronized (promos()) {
			// Index 1 is the second receipt, stored with the CNPJ typed in the form.
			assertEquals("11222333000181", promos().participacoes.get(token).get(2L).notas.get(1).get("cnpj"));
		}

		promocao.exibirLista(null);
		VouchersActivity vouchers = next(promocao);
		android.widget.ListView lista = vouchers.findViewById(R.id.listView);
		// Waits for the voucher list's adapter and its two rows.
		waitUntil(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
		assertTrue(texts(lista).contains("Você ganhou!"));
	}

	@Test
	public void termsAcceptOrOnlyShow() throws Exception {
		Intent termo = new Intent(RuntimeEnvironment.getApplication(), TermoDeUsoActivity.class)
				.putExtra("URL", "http://127.0.0.1:18089/docs/termos_conta_shopping.html");
		TermoDeUsoActivity aceite = launch(termo);
		aceite.findViewById(R.id.aceitarTermoButton).performClick();
		// Accepting finishes the terms screen with RESULT_OK.
		assertTrue(aceite.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(aceite).getResultCode());

		// The same intent with VERTERMO set only shows the terms, and the accept button is hidden.
		TermoDeUsoActivity leitura = launch(termo.putExtra("VERTERMO", true));
		assertEquals(View.GONE, leitura.findViewById(R.id.aceitarTermoButton).getVisibility());
	}

	@Test
	public void advanceRegistrationFromThePromotionButtonStoresTheCustomer() throws Exception {
		// A promotion with antecipado set to true, which is what shows the advance registration
		// button.
		Promotion2 antecipada = new Promotion2(new org.json.JSONObject(
				"{\"id\":9,\"nome\":\"Pré-venda\",\"descricao\":\"Cadastre-se antes\",\"antecipado\":true}"));
		br.com.ralratro.mobitsplaza.PromocaoActivity promocao = launch(new Intent(RuntimeEnvironment.getApplication(),
				br.com.ralratro.mobitsplaza.PromocaoActivity.class).putExtra("promocao", antecipada));
		promocao.findViewById(R.id.promocao_bt_antecipado).performClick();

		// signed out: the mall sign-in first (index 103), then the registration
		Intent entrar = waitForNextActivity(promocao);
		assertEquals(103, entrar.getIntExtra("index_tela", 0));
		signIn();
		// The result intent is empty. The screen goes on using the account cookie that signIn
		// saved, and posts the registration.
		shadowOf(promocao).receiveResult(entrar, Activity.RESULT_OK, new Intent());
		waitUntil(() -> {
			synchronized (promos()) {
				return !promos().cadastrosAntecipados.isEmpty();
			}
		});
		// Read after the wait; the stored entry's tipo is promo.
		assertEquals("promo", promos().cadastrosAntecipados.get(0).get("tipo"));
		// The CPF of the signed-in account ends up stored as the local customer.
		waitUntil(() -> "52998224725".equals(new Cliente(promocao).getCpf()));
	}

	String codigoDaSessao() {
		synchronized (promos()) {
			// Returns the first session holding a code, in the map's iteration order, or null when
			// none has one.
			for (java.util.Map<String, String> sessao : promos().sessoes.values()) {
				if (sessao.get("codigo") != null) {
					return sessao.get("codigo");
				}
			}
		}
		return null;
	}

	@Test
	public void knownClientBackFromTheCodeScreenAsksForANewCode() throws Exception {
		synchronized (promos()) {
			// A known client with an email on record goes straight from the CPF to the access code
			// screen.
			promos().clientes.put("52998224725", MallState.obj("cpf", "52998224725", "email", "ana@exemplo.com.br"));
		}
		LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.cpfEditText)).setText("529.982.247-25");
		login.findViewById(R.id.entrarButton).performClick();
		Intent codigo = waitForNextActivity(login);
		assertEquals(AutenticacaoActivity.class.getName(), codigo.getComponent().getClassName());
		// Cancelling the code screen returns to the CPF form, and entering again asks for the code
		// once more.
		shadowOf(login).receiveResult(codigo, Activity.RESULT_CANCELED, null);

		login.findViewById(R.id.entrarButton).performClick();
		assertEquals(AutenticacaoActivity.class.getName(), waitForNextActivity(login).getComponent().getClassName());
	}

	@Test
	public void standaloneSignInRegistersANewClientAndEditsTheProfile() throws Exception {
		LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.cpfEditText)).setText("529.982.247-25");
		login.findViewById(R.id.entrarButton).performClick();
		// An unknown CPF makes the form ask for an email before going on.
		waitUntil(() -> login.findViewById(R.id.emailLayout).getVisibility() == View.VISIBLE);
		((EditText) login.findViewById(R.id.emailEditText)).setText("bia@exemplo.com.br");
		login.findViewById(R.id.entrarButton).performClick();

		AutenticacaoActivity autenticacao = next(login);
		Intent autenticacaoIntent = started;
		EditText codigo = autenticacao.findViewById(R.id.codigoEditText);
		// A wrong code shows an error dialog and keeps the screen open.
		codigo.setText("x");
		autenticacao.confirmar(null);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Código de acesso inválido"));
		// The code the routes issued for this session.
		codigo.setText(codigoDaSessao());
		autenticacao.confirmar(null);

		CadastroActivity cadastro = next(autenticacao);
		((EditText) cadastro.findViewById(R.id.nomeEditText)).setText("Bia Lima");
		((EditText) cadastro.findViewById(R.id.dataNascimentoEditText)).setText("05031990");
		((android.widget.Spinner) cadastro.findViewById(R.id.sexoSpinner)).setSelection(1);
		cadastro.findViewById(R.id.enviarButton).performClick();
		waitUntil(cadastro::isFinishing);
		returnTo(autenticacao, cadastro);
		// started held the registration intent, so it is restored so the code screen's result goes
		// back to the login.
		started = autenticacaoIntent;
		returnTo(login, autenticacao);
		Intent resultado = shadowOf(login).getResultIntent();
		assertEquals("52998224725", resultado.getStringExtra("cpfUsuario"));
		synchronized (promos()) {
			assertEquals("Bia Lima", promos().clientes.get("52998224725").get("nome"));
			// The part of the token before the first ';' is the session key, mapped to the
			// client's CPF.
			assertEquals("52998224725", promos().sessoesCliente.get(resultado.getStringExtra("tokenUsuario").split(";")[0]));
		}

		// the profile screen (what a 422 opens in the standalone build): CEP lookup and update
		EdicaoActivity edicao = launch(new Intent(RuntimeEnvironment.getApplication(), EdicaoActivity.class));
		assertEquals("Bia Lima", ((EditText) edicao.findViewById(R.id.nomeEditText)).getText().toString());
		((EditText) edicao.findViewById(R.id.cepEditText)).setText("20000000");
		// Typing the CEP triggers a lookup that fills the neighbourhood field.
		waitUntil(() -> "Centro".equals(((EditText) edicao.findViewById(R.id.bairroEditText)).getText().toString()));
		((EditText) edicao.findViewById(R.id.telefoneEditText)).setText("988887777");
		edicao.findViewById(R.id.enviarButton).performClick();
		waitUntil(edicao::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edicao).getResultCode());
		synchronized (promos()) {
			// The saved phone reached the client record.
			assertEquals("988887777", promos().clientes.get("52998224725").get("telefone"));
		}
	}
}
