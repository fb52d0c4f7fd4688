package br.com.ralratro.easypromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import backend.EasyPromoRoutes;
import backend.MallState;
import br.com.ralratro.mobitsplaza.BackendTest;
import br.com.ralratro.mobitsplaza.integracao.EasyPromoLauncher;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

@RunWith(RobolectricTestRunner.class)
public class EasyPromoTest extends BackendTest {

	/** A mall account signed in on the backend; returns its cookie (the token EasyPromo sends). */
	String signIn() {
		AccountRoutes.State contas = AccountRoutes.forBackend(backend).state;
		synchronized (contas) {
			AccountRoutes.Account conta = new AccountRoutes.Account();
			conta.cliente = MallState.obj("id", 7, "cpf", "52998224725", "nome", "Ana Souza", "email", "ana@exemplo.com.br",
					"data_nascimento", "1990-03-05", "sexo", "F", "ddd", "21", "telefone", "999998888", "cep", "20000000");
			conta.senha = "segredo";
			contas.contas.add(conta);
			contas.sessoes.put("_conta_session=t1", conta);
		}
		AccountStorage.saveAccountCookie(RuntimeEnvironment.getApplication(), "_conta_session=t1");
		return "_conta_session=t1";
	}

	EasyPromoRoutes.State promos() {
		return EasyPromoRoutes.forBackend(backend).state;
	}

	<T extends Activity> T open(long id, boolean instantaneo, String token) throws Exception {
		Intent intent = EasyPromoLauncher.createPromocaoIntent(RuntimeEnvironment.getApplication(), (int) id,
				!instantaneo, instantaneo, token, token == null ? null : "52998224725");
		return launch(intent);
	}

	/** Starts the screen the activity asked for, as the system would; the intent is kept for returnTo. */
	Intent started;

	<T extends Activity> T next(Activity parent) throws Exception {
		started = waitForNextActivity(parent);
		return launch(started);
	}

	/** Hands the finished child's result back to the parent that started it. */
	void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void promotionOpensFromTheLauncherAndShowsItsDetails() throws Exception {
		PromocaoActivity promocao = open(1, false, null);
		waitUntil(() -> texts(promocao.getWindow().getDecorView()).contains("Promoção de verão"));
		assertTrue(texts(promocao.getWindow().getDecorView())
				.contains("A cada compra cadastrada você recebe cupons para o sorteio."));
		assertEquals(View.VISIBLE, promocao.findViewById(R.id.partiparButton).getVisibility());

		Activity instantanea = open(2, true, null);
		assertEquals(PromocaoInstantaneoActivity.class, instantanea.getClass());
		waitUntil(() -> texts(instantanea.getWindow().getDecorView()).contains("Raspadinha premiada"));
	}

	@Test
	public void participateSignsInAcceptsRulesAnswersQuizAndJoins() throws Exception {
		synchronized (promos()) {
			promos().promos.get(1L).urlRegulamento = "http://127.0.0.1:18089/promos/1/regulamento.html";
		}
		PromocaoActivity promocao = open(1, false, null);
		waitUntil(() -> texts(promocao.getWindow().getDecorView()).contains("Promoção de verão"));
		promocao.findViewById(R.id.partiparButton).performClick();

		// signed out: the mall sign-in screen, which answers with the account cookie
		Intent cadastro = waitForNextActivity(promocao);
		assertEquals("br.com.ralratro.mobitsplaza.CadastrarContaActivity", cadastro.getComponent().getClassName());
		String token = signIn();
		shadowOf(promocao).receiveResult(cadastro, Activity.RESULT_OK,
				new Intent().putExtra("tokenUsuario", token).putExtra("cpfUsuario", "52998224725"));

		RegulamentoActivity regulamento = next(promocao);
		regulamento.findViewById(R.id.aceitarButton).performClick();
		returnTo(promocao, regulamento);

		PerguntaActivity pergunta = next(promocao);
		android.widget.RadioGroup respostas = pergunta.findViewById(R.id.respostasRadioGroup);
		respostas.check(1); // "Outro": wrong, the screen stays
		pergunta.findViewById(R.id.enviarButton).performClick();
		assertTrue(!pergunta.isFinishing());
		respostas.check(0);
		pergunta.findViewById(R.id.enviarButton).performClick();
		returnTo(promocao, pergunta);

		waitUntil(() -> promocao.findViewById(R.id.participandoLayout).getVisibility() == View.VISIBLE);
		waitUntil(() -> texts(promocao.getWindow().getDecorView()).contains("Notas enviadas"));
		synchronized (promos()) {
			assertTrue(promos().participacoes.get(token).containsKey(1L));
		}
	}

	@Test
	public void incompleteProfileOpensTheMallProfileScreenAndClosedPromotionSaysWhy() throws Exception {
		String token = signIn();
		synchronized (promos()) {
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
		shadowOf(promocao).receiveResult(edicao, Activity.RESULT_OK,
				new Intent().putExtra("tokenUsuario", token).putExtra("cpfUsuario", "52998224725"));
		waitUntil(() -> promocao.findViewById(R.id.participandoLayout).getVisibility() == View.VISIBLE);

		synchronized (promos()) {
			promos().promos.get(2L).encerrada = true;
		}
		PromocaoActivity encerrada = open(2, true, token);
		waitUntil(() -> texts(encerrada.getWindow().getDecorView()).contains("Raspadinha premiada"));
		encerrada.findViewById(R.id.partiparButton).performClick();
		waitUntil(() -> "A participação nesta promoção está encerrada.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
