/*
 * Covers the signed-in account screens against AccountRoutes state. Each test makes an account
 * with AccountTest.account, signs in through AccountTest.signIn, opens a screen directly or from
 * the home, and calls its handlers. It then checks both what the screen shows and the account
 * record the routes changed. Where a save is meant to fail, the record is checked to be untouched
 * before the corrected save goes through.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import backend.MallState;
import br.com.ralratro.mobitsplaza.gazit.DestaquesActivity;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

/**
 * The signed-in account: completing and editing the profile, password, deletion, contact, partner consents.
 * Portuguese device: the profile shows dates day-first only then (DateFormatter.formatIsoDate), as the form expects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class AccountProfileTest extends BackendTest {

	/** Signs in through the drawer's sign-in screen and waits until it closes. */
	private CadastrarContaActivity signedIn(AccountRoutes.Account conta) throws Exception {
		CadastrarContaActivity entrar = AccountTest.signIn(conta.email(), conta.senha);
		// Waiting for the sign-in screen to finish makes sure the cookie is stored before the next
		// screen is built.
		waitUntil(entrar::isFinishing);
		return entrar;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void signInOfAnIncompleteProfileCompletesItFirst() throws Exception {
		AccountRoutes.Account conta = AccountTest.account(backend, "ana@exemplo.com.br", "segredo1");
		// Blank CPF and birth date make the profile incomplete, so sign-in opens the completion
		// screen first.
		conta.cliente.put("cpf", "");
		conta.cliente.put("data_nascimento", "");
		CadastrarContaActivity entrar = AccountTest.signIn(conta.email(), conta.senha);
		// Robolectric keeps one list of activities started for a result, the home's sign-in request among them
		Intent[] iniciada = new Intent[1];
		waitUntil(() -> {
			ShadowActivity.IntentForResult proxima = shadowOf(entrar).getNextStartedActivityForResult();
			// Other for-result intents are drained and skipped until the completion screen's
			// intent appears.
			if (proxima != null && proxima.intent.getComponent().getClassName().equals(CompletarCadastroContaActivity.class.getName())) {
				iniciada[0] = proxima.intent;
			}
			return iniciada[0] != null;
		});
		Intent paraCompletar = iniciada[0];
		CompletarCadastroContaActivity completar = launch(paraCompletar);

		((EditText) completar.findViewById(R.id.cadastro_conta_cpf)).setText("52998224725");
		// Entered day-first, as the pt-BR form expects; the routes then hold it in ISO form.
		completar.setDate("20/05/1980");
		((Spinner) completar.findViewById(R.id.cadastro_conta_sexo)).setSelection(1);
		completar.findViewById(R.id.cadastro_conta_termo_check).performClick();
		completar.findViewById(R.id.cadastro_conta_cadastrar).performClick();
		waitUntil(completar::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(completar).getResultCode());
		assertEquals("52998224725", conta.cliente.get("cpf"));
		assertEquals("1980-05-20", conta.cliente.get("data_nascimento"));
		// Handing back the completion result lets the sign-in screen finish OK, with the cookie
		// stored.
		shadowOf(entrar).receiveResult(paraCompletar, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(entrar).getResultCode());
		assertTrue(AccountStorage.hasAccountCookie(entrar));
	}

	@Test
	public void drawerAccountButtonEditsTheProfileAndShowsFieldErrors() throws Exception {
		AccountRoutes.Account conta = AccountTest.account(backend, "maria@exemplo.com.br", "segredo1");
		signedIn(conta);
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		Intent next = AccountTest.tapAccountButton(home);
		// Once signed in, the drawer's account button leads to the profile editor.
		assertEquals(EditarContaActivity.class.getName(), next.getComponent().getClassName());
		EditarContaActivity editar = launch(next);
		waitUntil(() -> text(editar, R.id.editar_conta_nome).equals("Maria Souza"));

		((EditText) editar.findViewById(R.id.editar_conta_email)).setText("maria-sem-arroba");
		((EditText) editar.findViewById(R.id.editar_conta_cidade)).setText("Curitiba");
		editar.onClickSalvar(null);
		// An email without an at sign is refused with a field message, and the account keeps its
		// old email.
		waitUntil(() -> text(editar, R.id.editar_conta_texto_erros).contains("não é válido"));
		assertEquals("maria@exemplo.com.br", conta.email());

		((EditText) editar.findViewById(R.id.editar_conta_email)).setText("maria.lima@exemplo.com.br");
		editar.onClickSalvar(null);
		waitUntil(editar::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editar).getResultCode());
		assertEquals("maria.lima@exemplo.com.br", conta.email());
		// The corrected save also carries the city typed before the refused one.
		assertEquals("Curitiba", conta.cliente.get("cidade"));
	}

	@Test
	public void profileSavedOnAnEnglishDeviceKeepsTheBirthDate() throws Exception {
		java.util.Locale locale = java.util.Locale.getDefault();
		// Switches the default locale to English while resources stay pt-BR. The finally block
		// restores the old default so later tests are unaffected.
		java.util.Locale.setDefault(java.util.Locale.ENGLISH);
		try {
			AccountRoutes.Account conta = AccountTest.account(backend, "maria@exemplo.com.br", "segredo1");
			signedIn(conta);
			EditarContaActivity editar = Robolectric.buildActivity(EditarContaActivity.class).setup().get();
			waitUntil(() -> text(editar, R.id.editar_conta_nome).equals("Maria Souza"));
			// The date is shown day-first and saved back in ISO form regardless of the default
			// locale.
			assertEquals("20/05/1980", text(editar, R.id.editar_conta_nascimento));
			((EditText) editar.findViewById(R.id.editar_conta_cidade)).setText("Curitiba");
			editar.onClickSalvar(null);
			waitUntil(editar::isFinishing);
			assertEquals("1980-05-20", conta.cliente.get("data_nascimento"));
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	@Test
	public void homeAsksForANewPasswordWhenTheAccountMustChangeIt() throws Exception {
		AccountRoutes.Account conta = AccountTest.account(backend, "maria@exemplo.com.br", "segredo1");
		conta.cliente.put("troca_senha", true);
		signedIn(conta);
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		Intent next;
		// Skips the home's other started screens until the password change, so that screen must be
		// among them.
		do {
			next = shadowOf(home).getNextStartedActivity();
		} while (!next.getComponent().getClassName().equals(TrocarSenhaContaActivity.class.getName()));
		TrocarSenhaContaActivity trocar = launch(next);

		((EditText) trocar.findViewById(R.id.trocar_senha_conta_senha_atual)).setText("errada");
		((EditText) trocar.findViewById(R.id.trocar_senha_conta_nova_senha)).setText("novasenha");
		((EditText) trocar.findViewById(R.id.trocar_senha_conta_nova_senha_confirmacao)).setText("novasenha");
		trocar.onClickTrocarSenha(null);
		waitUntil(() -> text(trocar, R.id.trocar_senha_conta_texto_erros).length() > 0);
		// A refused change clears the current-password field and leaves the account's password as
		// it was.
		assertEquals("", text(trocar, R.id.trocar_senha_conta_senha_atual));
		assertEquals("segredo1", conta.senha);

		((EditText) trocar.findViewById(R.id.trocar_senha_conta_senha_atual)).setText("segredo1");
		trocar.onClickTrocarSenha(null);
		waitUntil(trocar::isFinishing);
		assertEquals("novasenha", conta.senha);
		// The success toast is the latest one shown.
		assertEquals(trocar.getString(R.string.senha_alterada_sucesso), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletingTheAccountSignsOut() throws Exception {
		AccountRoutes.Account conta = AccountTest.account(backend, "maria@exemplo.com.br", "segredo1");
		signedIn(conta);
		ExcluirContaActivity excluir = Robolectric.buildActivity(ExcluirContaActivity.class).setup().get();
		// Asks for confirmation first; the dialog's positive button carries out the deletion.
		excluir.onClickConfirmarExclusao(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(excluir::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(excluir).getResultCode());
		// After deletion the cookie is gone and the routes hold no accounts.
		assertFalse(AccountStorage.hasAccountCookie(excluir));
		assertTrue(AccountRoutes.forBackend(backend).state.contas.isEmpty());
	}

	@Test
	public void contactFormRefusesEmptyFieldsAndSendsTheMessage() throws Exception {
		ContatoActivity contato = Robolectric.buildActivity(ContatoActivity.class).setup().get();
		((EditText) contato.findViewById(R.id.nome)).setText("Pedro");
		((EditText) contato.findViewById(R.id.email)).setText("pedro@exemplo.com.br");
		contato.enviarContato(null);
		// Runs pending main-thread work so the field errors are drawn before the texts are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With subject and message empty, some text on screen contains vazio, and nothing is sent.
		assertTrue(texts(contato.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("vazio")));
		assertTrue(AccountRoutes.forBackend(backend).state.contatos.isEmpty());

		((EditText) contato.findViewById(R.id.assunto)).setText("Estacionamento");
		((EditText) contato.findViewById(R.id.mensagem)).setText("Faltam vagas aos domingos.");
		contato.enviarContato(null);
		waitUntil(() -> !AccountRoutes.forBackend(backend).state.contatos.isEmpty());
		waitUntil(() -> texts(contato.getWindow().getDecorView()).contains(contato.getString(R.string.contato_mensagem_enviada_sucesso)));
		Map<String, String> enviado = AccountRoutes.forBackend(backend).state.contatos.get(0);
		assertEquals("Faltam vagas aos domingos.", enviado.get("mensagem"));
		// After a send, the subject field is cleared.
		assertEquals("", text(contato, R.id.assunto));
	}

	@Test
	public void partnerConsentIsListedAndRevoked() throws Exception {
		AccountRoutes.Account conta = AccountTest.account(backend, "maria@exemplo.com.br", "segredo1");
		// A partner consent with an acceptance time and no revocation, so the screen lists it as
		// authorized with a revoke button.
		conta.cliente.put("identidade_nepos", MallState.obj("codigo", "N1", "token", "t", "chave", "c",
				"termo_aceito_em", "2024-03-01T10:00:00.000-0300", "termo_revogado_em", null));
		signedIn(conta);
		ParceirosActivity parceiros = Robolectric.buildActivity(ParceirosActivity.class).setup().get();
		View revogar = parceiros.findViewById(R.id.parceiro_revogar);
		// The acceptance time appears day-first in the authorized label.
		assertTrue(texts(parceiros.getWindow().getDecorView()).contains(parceiros.getString(R.string.parceiro_autorizado_em, "01/03/2024")));

		revogar.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After confirming, the revoke button hides and the consent gets a revocation time.
		waitUntil(() -> parceiros.findViewById(R.id.parceiro_revogar).getVisibility() == View.GONE);
		assertNotNull(((Map<?, ?>) conta.cliente.get("identidade_nepos")).get("termo_revogado_em"));
	}
}
