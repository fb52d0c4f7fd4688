/*
 * Drives the account screens through Robolectric against the loopback backend, then checks both
 * what the app shows and what the backend's AccountRoutes.State recorded: its accounts, sessions
 * and password-recovery logins. account seeds the backend directly, as a finished sign-up would.
 * tapAccountButton, signIn, openSignUp and fillSignUp walk the same path a user takes: the home
 * drawer opens the sign-in screen, which can open the sign-up form. Requests run on background
 * threads, so each test calls waitUntil before it checks a result that depends on the backend's
 * answer. Checks of input refused on the phone run straight after the click.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AccountRoutes;
import backend.MallBackend;
import br.com.ralratro.mobitsplaza.gazit.DestaquesActivity;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

/** The mall account: sign-in, sign-up, profile, password, deletion, contact and partner consents. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTest {

	/** Adds an account to the backend, as a sign-up would have left it. */
	static AccountRoutes.Account account(MallBackend backend, String email, String senha) {
		// The backend's request handlers read this same state. Holding its lock while taking the
		// next id and adding the account keeps both steps together for any other code that locks
		// it too.
		AccountRoutes.State state = AccountRoutes.forBackend(backend).state;
		synchronized (state) {
			AccountRoutes.Account conta = new AccountRoutes.Account();
			// Post-increment: the account takes the current id, and the next seeded or signed-up
			// account gets the one after it.
			conta.cliente.put("id", state.proximoId++);
			conta.cliente.put("nome", "Maria Souza");
			// The sign-in tests expect this CPF back as the cpfUsuario extra of the sign-in
			// screen's result.
			conta.cliente.put("cpf", "52998224725");
			conta.cliente.put("email", email);
			conta.cliente.put("sexo", "F");
			conta.cliente.put("data_nascimento", "1980-05-20");
			// Sign-in only succeeds when the typed password equals this value.
			conta.senha = senha;
			state.contas.add(conta);
			return conta;
		}
	}

	/** The drawer header's account button of a freshly started home screen. */
	static Intent tapAccountButton(Activity home) {
		NavigationView drawer = home.findViewById(R.id.navigation_view);
		// The button sits in the drawer's first header view. Clicking it records a started intent,
		// which getNextStartedActivity then takes off Robolectric's list, so calling it again
		// would not return the same intent.
		drawer.getHeaderView(0).findViewById(R.id.entrar_minha_conta_button).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** Signs in through the sign-in screen the drawer opens; returns that screen. */
	static CadastrarContaActivity signIn(String login, String senha) throws Exception {
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		// launch builds the activity named by that intent, passing the intent's extras to it as
		// the system would.
		CadastrarContaActivity entrar = launch(tapAccountButton(home));
		((EditText) entrar.findViewById(R.id.cadastrar_conta_login)).setText(login);
		((EditText) entrar.findViewById(R.id.cadastrar_conta_senha)).setText(senha);
		// The click only starts the request and returns right away. Callers that expect the
		// backend's answer must wait for it themselves.
		entrar.findViewById(R.id.cadastrar_conta_entrar).performClick();
		return entrar;
	}

	@Test
	public void signInFromTheDrawerStoresTheCookieAndShowsTheAccount() throws Exception {
		account(backend, "maria@exemplo.com.br", "segredo1");
		CadastrarContaActivity entrar = signIn("maria@exemplo.com.br", "segredo1");
		// The sign-in screen finishes only after the backend accepts the login, so finishing is
		// the success signal.
		waitUntil(entrar::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(entrar).getResultCode());
		String cookie = AccountStorage.getAccountCookie(entrar);
		assertTrue(cookie.startsWith("_conta_session="));
		assertEquals(cookie, shadowOf(entrar).getResultIntent().getStringExtra("tokenUsuario"));
		assertEquals("52998224725", shadowOf(entrar).getResultIntent().getStringExtra("cpfUsuario"));

		// The home screen is built after sign-in, so its drawer header reads the stored account
		// and shows the seeded name.
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		NavigationView drawer = home.findViewById(R.id.navigation_view);
		assertEquals("Maria Souza", ((TextView) drawer.getHeaderView(0).findViewById(R.id.nome_cliente_conta)).getText().toString());
	}

	@Test
	public void signInRefusesEmptyFieldsAndShowsAWrongPassword() throws Exception {
		account(backend, "maria@exemplo.com.br", "segredo1");
		// An empty login is refused on the phone. The field gets an error, no request is sent, and
		// the backend therefore holds no session.
		CadastrarContaActivity entrar = signIn("", "segredo1");
		assertTrue(((EditText) entrar.findViewById(R.id.cadastrar_conta_login)).getError().length() > 0);
		((EditText) entrar.findViewById(R.id.cadastrar_conta_login)).setText("maria@exemplo.com.br");
		((EditText) entrar.findViewById(R.id.cadastrar_conta_senha)).setText("");
		entrar.findViewById(R.id.cadastrar_conta_entrar).performClick();
		assertTrue(((EditText) entrar.findViewById(R.id.cadastrar_conta_senha)).getError().length() > 0);
		assertTrue(AccountRoutes.forBackend(backend).state.sessoes.isEmpty());

		((EditText) entrar.findViewById(R.id.cadastrar_conta_senha)).setText("errada");
		entrar.findViewById(R.id.cadastrar_conta_entrar).performClick();
		// A wrong password does reach the backend. The error dialog only appears once its refusal
		// comes back, which is why the test waits for it.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(entrar.getString(R.string.erro_usuario_senha_invalido)));
		assertFalse(entrar.isFinishing());
		// After a refused sign-in, no cookie is stored and the screen stays open.
		assertFalse(AccountStorage.hasAccountCookie(entrar));
	}

	@Test
	public void forgotPasswordSendsTheLogin() throws Exception {
		account(backend, "maria@exemplo.com.br", "segredo1");
		// The blank sign-in is only a way to get the screen. The forgot-password link needs no
		// credentials.
		CadastrarContaActivity entrar = signIn("", "");
		entrar.findViewById(R.id.cadastrar_conta_esqueci_senha).performClick();
		// Running the main looper shows the dialog that asks for the email.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.esqueci_minha_senha_email)).setText("maria@exemplo.com.br");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The test waits for a second dialog, different from the one that asked for the email,
		// which shows the backend's answer.
		waitUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// The backend records each login it was asked to send recovery instructions to, in the
		// order it received them.
		assertEquals("maria@exemplo.com.br", AccountRoutes.forBackend(backend).state.recuperacoes.get(0));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("Enviamos as instruções para maria@exemplo.com.br."));
	}

	/** The sign-up form, opened from the sign-in screen that the drawer opens. */
	static CadastroContaActivity openSignUp(CadastrarContaActivity entrar) throws Exception {
		entrar.findViewById(R.id.cadastrar_conta_criar_conta).performClick();
		// The sign-in screen starts sign-up for a result, so the intent is on the for-result list.
		// The sign-up test later hands that result back.
		return launch(shadowOf(entrar).getNextStartedActivityForResult().intent);
	}

	/**
	 * Fills every field with values the app accepts. The spinner's position 2 is stored as sexo
	 * "M", and the date typed as 10/03/1990 is sent as 1990-03-10.
	 */
	static void fillSignUp(CadastroContaActivity cadastro, String email, String senha) {
		((EditText) cadastro.findViewById(R.id.cadastro_conta_nome)).setText("João Lima");
		((EditText) cadastro.findViewById(R.id.cadastro_conta_cpf)).setText("39053344705");
		((EditText) cadastro.findViewById(R.id.cadastro_conta_email)).setText(email);
		cadastro.setDate("10/03/1990");
		((Spinner) cadastro.findViewById(R.id.cadastro_conta_sexo)).setSelection(2);
		((EditText) cadastro.findViewById(R.id.cadastro_conta_senha)).setText(senha);
		((EditText) cadastro.findViewById(R.id.cadastro_conta_confirma_senha)).setText(senha);
	}

	@Test
	public void signUpFromTheSignInScreenSignsTheNewAccountIn() throws Exception {
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		CadastrarContaActivity entrar = launch(tapAccountButton(home));
		entrar.findViewById(R.id.cadastrar_conta_criar_conta).performClick();
		Intent paraCadastro = shadowOf(entrar).getNextStartedActivityForResult().intent;
		CadastroContaActivity cadastro = launch(paraCadastro);
		fillSignUp(cadastro, "joao@exemplo.com.br", "segredo2");

		// The terms link opens the terms screen with VERTERMO set to true.
		cadastro.findViewById(R.id.cadastro_conta_termo).performClick();
		Intent termos = shadowOf(cadastro).getNextStartedActivity();
		assertEquals(TermoDeUsoRalratroPlazaActivity.class.getName(), termos.getComponent().getClassName());
		assertTrue(termos.getBooleanExtra("VERTERMO", false));
		launch(termos);

		// The sign-up button stays disabled until the terms checkbox is ticked.
		Button cadastrar = cadastro.findViewById(R.id.cadastro_conta_cadastrar);
		assertFalse(cadastrar.isEnabled());
		cadastro.findViewById(R.id.cadastro_conta_termo_check).performClick();
		assertTrue(cadastrar.isEnabled());
		cadastrar.performClick();
		waitUntil(cadastro::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(cadastro).getResultCode());
		AccountRoutes.Account conta = AccountRoutes.forBackend(backend).state.contas.get(0);
		assertEquals("joao@exemplo.com.br", conta.email());
		assertEquals("1990-03-10", conta.cliente.get("data_nascimento"));
		assertEquals("M", conta.cliente.get("sexo"));
		// The session key is the cookie's first part before ";". The new account is signed in
		// under the cookie the app stored, which the sign-in screen's context can read.
		assertEquals(conta, AccountRoutes.forBackend(backend).state.sessoes.get(AccountStorage.getAccountCookie(entrar).split(";")[0]));

		// Hands sign-up's OK result back to the sign-in screen. The sign-in screen then finishes
		// itself, returning the new account's CPF.
		shadowOf(entrar).receiveResult(paraCadastro, Activity.RESULT_OK, null);
		assertTrue(entrar.isFinishing());
		assertEquals("39053344705", shadowOf(entrar).getResultIntent().getStringExtra("cpfUsuario"));
	}

	@Test
	public void signUpChecksItsFieldsAndShowsTheBackendsFieldErrors() throws Exception {
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		// Sign-up is reached the same way a user reaches it: from the drawer, through the sign-in
		// screen.
		CadastroContaActivity cadastro = openSignUp(launch(tapAccountButton(home)));
		fillSignUp(cadastro, "joao@exemplo.com.br", "segredo2");
		((EditText) cadastro.findViewById(R.id.cadastro_conta_cpf)).setText("12345678900");
		((EditText) cadastro.findViewById(R.id.cadastro_conta_confirma_senha)).setText("outra");
		cadastro.findViewById(R.id.cadastro_conta_termo_check).performClick();
		// Both faults are caught on the phone and listed together in the error text. Nothing is
		// sent, so the backend still holds no account.
		cadastro.findViewById(R.id.cadastro_conta_cadastrar).performClick();
		String erros = ((TextView) cadastro.findViewById(R.id.cadastro_conta_texto_erros)).getText().toString();
		assertTrue(erros, erros.contains(cadastro.getString(R.string.cpf_invalido)));
		assertTrue(erros, erros.contains(cadastro.getString(R.string.senhas_nao_conferem)));
		assertTrue(AccountRoutes.forBackend(backend).state.contas.isEmpty());

		// valid for the app, refused by the backend (422): its field messages, passwords cleared
		fillSignUp(cadastro, "joao-sem-arroba", "123");
		// The app's own checks let this email and this short password through. The backend refuses
		// them, and its per-field messages arrive asynchronously.
		cadastro.findViewById(R.id.cadastro_conta_cadastrar).performClick();
		waitUntil(() -> ((TextView) cadastro.findViewById(R.id.cadastro_conta_texto_erros)).getText().toString().contains("ao menos 6"));
		erros = ((TextView) cadastro.findViewById(R.id.cadastro_conta_texto_erros)).getText().toString();
		assertTrue(erros, erros.contains("Email: não é válido"));
		// After the backend's refusal, the password fields are cleared and the form stays open.
		assertEquals("", ((EditText) cadastro.findViewById(R.id.cadastro_conta_senha)).getText().toString());
		assertFalse(cadastro.isFinishing());
		assertTrue(AccountRoutes.forBackend(backend).state.contas.isEmpty());
	}
}
