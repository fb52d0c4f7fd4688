/*
 * Drives the NTK and Mobilicidade partner sign-in screens against the test backend, with the pt-BR
 * qualifier so string resources resolve in Portuguese. The NTK test follows the whole chain: the
 * existing-client alert starts NTK login for a result, a wrong password shows an error dialog, the
 * right one starts sign-up marked as NTK, and each result is handed back up the chain with
 * receiveResult. The Mobilicidade test signs an account in first and checks the partner identity
 * stored on it. The last test submits each partner's forgot-password dialog and waits for the
 * confirmation toast.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

/** Parking-partner sign-ins (NTK, Mobilicidade) and their forgot-password dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class PartnerLoginTest extends BackendTest {

	/**
	 * Sets the field's text directly instead of simulating key presses; the id must name an
	 * EditText or the cast fails.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types the e-mail into the shown forgot-password dialog and confirms it. */
	private static void forgotPassword(String email) {
		// Idling the main looper lets the dialog posted by the preceding click be shown, so
		// getLatestDialog returns it rather than an older dialog or null.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.esqueci_minha_senha_email)).setText(email);
		// The positive button is the one that submits the typed e-mail.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void ntkSignInFromTheExistingClientAlertSignsUpWithTheNtkIdentity() throws Exception {
		// onClickContinuar is called with a null view, so the handler must not read its argument.
		AlertaClienteExistenteActivity alerta = Robolectric.buildActivity(AlertaClienteExistenteActivity.class).setup().get();
		alerta.onClickContinuar(null);
		// The intent is kept so the NTK result can later be delivered to the alert against this
		// same request.
		Intent paraNtk = shadowOf(alerta).getNextStartedActivityForResult().intent;
		NtkLoginActivity ntk = launch(paraNtk);

		type(ntk, R.id.login_ntk_email, "ntk@exemplo.com.br");
		// "errada" is refused for this e-mail while "ntk123" is accepted, which is what separates
		// the two attempts.
		type(ntk, R.id.login_ntk_senha, "errada");
		ntk.onClickLogin(ntk.findViewById(R.id.login_ntk_senha));
		// The error arrives after the login request completes, so the test waits for an
		// AlertDialog before reading its texts.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(ntk.getString(R.string.erro_usuario_senha_invalido)));

		type(ntk, R.id.login_ntk_senha, "ntk123");
		ntk.onClickLogin(ntk.findViewById(R.id.login_ntk_senha));
		// peek waits without consuming, so the following get returns the sign-up intent only once
		// it exists.
		waitUntil(() -> shadowOf(ntk).peekNextStartedActivityForResult() != null);
		Intent paraCadastro = shadowOf(ntk).getNextStartedActivityForResult().intent;
		// The cadastro_ntk extra is what makes the sign-up screen treat the new account as an NTK
		// one.
		assertTrue(paraCadastro.getBooleanExtra("cadastro_ntk", false));
		CadastroContaActivity cadastro = launch(paraCadastro);
		type(cadastro, R.id.cadastro_conta_cpf, "11144477735");
		type(cadastro, R.id.cadastro_conta_nome, "Cliente NTK");
		type(cadastro, R.id.cadastro_conta_email, "ntk@exemplo.com.br");
		// The birth date is set through setDate rather than a date picker.
		cadastro.setDate("01/02/1985");
		// The terms checkbox is ticked before registering; finishing the sign-up screen is the
		// signal that registration succeeded.
		cadastro.findViewById(R.id.cadastro_conta_termo_check).performClick();
		cadastro.findViewById(R.id.cadastro_conta_cadastrar).performClick();
		waitUntil(cadastro::isFinishing);

		// The backend's first stored account must carry the NTK identity with code NTK-1.
		AccountRoutes.Account conta = AccountRoutes.forBackend(backend).state.contas.get(0);
		assertEquals("NTK-1", ((Map<?, ?>) conta.cliente.get("identidade_ntk")).get("codigo"));
		// Delivering RESULT_OK for the sign-up intent makes the NTK screen finish with RESULT_OK
		// itself.
		shadowOf(ntk).receiveResult(paraCadastro, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(ntk).getResultCode());
		// The NTK result intent is passed on to the alert, which must return the stored account
		// cookie as tokenUsuario.
		shadowOf(alerta).receiveResult(paraNtk, Activity.RESULT_OK, shadowOf(ntk).getResultIntent());
		assertEquals(AccountStorage.getAccountCookie(alerta), shadowOf(alerta).getResultIntent().getStringExtra("tokenUsuario"));
	}

	@Test
	public void mobilicidadeSignInLinksTheSignedInAccount() throws Exception {
		AccountRoutes.Account conta = AccountTest.account(backend, "maria@exemplo.com.br", "segredo1");
		// AccountTest.signIn returns the sign-in screen, which finishes once the account is signed
		// in.
		CadastrarContaActivity entrar = AccountTest.signIn(conta.email(), conta.senha);
		waitUntil(entrar::isFinishing);

		// The emailmobilicidade extra prefills the e-mail field, as the next assertion checks.
		Intent intent = new Intent(entrar, MobilicidadeLoginActivity.class).putExtra("emailmobilicidade", "mobi@exemplo.com.br");
		MobilicidadeLoginActivity mobi = launch(intent);
		assertEquals("mobi@exemplo.com.br", ((EditText) mobi.findViewById(R.id.login_mobilicidade_email)).getText().toString());
		type(mobi, R.id.login_mobilicidade_senha, "mobi123");
		mobi.entrar(mobi.findViewById(R.id.login_mobilicidade_senha));
		waitUntil(mobi::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(mobi).getResultCode());
		// The identity is read from the account record the backend holds, which must now carry
		// code MOB-1.
		Map<?, ?> identidade = (Map<?, ?>) conta.cliente.get("identidade_mobilicidade");
		assertNotNull(identidade);
		assertEquals("MOB-1", identidade.get("codigo"));
	}

	@Test
	public void partnerForgotPasswordDialogsSendTheEmail() throws Exception {
		NtkLoginActivity ntk = Robolectric.buildActivity(NtkLoginActivity.class).setup().get();
		ntk.onClickEsqueciSenha(null);
		forgotPassword("ntk@exemplo.com.br");
		waitUntil(() -> ntk.getString(R.string.instrucoes_enviadas_por_email).equals(ShadowToast.getTextOfLatestToast()));

		// Both partners show the same toast text, so clearing the NTK toast keeps the second wait
		// from passing on the first one.
		ShadowToast.reset();
		MobilicidadeLoginActivity mobi = Robolectric.buildActivity(MobilicidadeLoginActivity.class).setup().get();
		mobi.recuperarSenha(null);
		forgotPassword("mobi@exemplo.com.br");
		waitUntil(() -> mobi.getString(R.string.instrucoes_enviadas_por_email).equals(ShadowToast.getTextOfLatestToast()));
	}
}
