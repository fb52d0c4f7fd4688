/*
 * Covers the partner consent screens for NEPOS, FullLab, Onyo and VaRapido, and the tutorial and
 * migration screens the home screen starts on a first start. It also covers the loyalty pages a
 * visitor can open. Most tests sign in through the account screens first. Each consent is checked
 * by what it leaves behind: the backend account, per-client shared preferences, or a result code.
 * The locale is fixed to Brazilian Portuguese, so resource strings resolve in that language.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.google.android.material.navigation.NavigationView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.AccountRoutes;
import br.com.ralratro.mobitsplaza.gazit.DestaquesActivity;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

/** Partner consent screens, the first-start tutorial and migration, and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class PartnerConsentTest extends BackendTest {

	/**
	 * Creates a backend account and signs in through the sign-in screen, waiting until that screen
	 * finishes before the account is returned.
	 */
	private AccountRoutes.Account signedIn() throws Exception {
		AccountRoutes.Account conta = AccountTest.account(backend, "maria@exemplo.com.br", "segredo1");
		CadastrarContaActivity entrar = AccountTest.signIn(conta.email(), conta.senha);
		waitUntil(entrar::isFinishing);
		return conta;
	}

	/** The next screen the activity started that is of the given class (the home starts several). */
	private static Intent started(Activity activity, Class<?> type) {
		// Takes started intents in order and discards those of other classes; if none matches, the
		// queue runs dry, next becomes null and the test fails with an exception.
		Intent next;
		do {
			next = shadowOf(activity).getNextStartedActivity();
		} while (!next.getComponent().getClassName().equals(type.getName()));
		return next;
	}

	@Test
	public void neposConsentIsSentOnceTheTermsAreTicked() throws Exception {
		AccountRoutes.Account conta = signedIn();
		IntervencaoNEPOSActivity nepos = Robolectric.buildActivity(IntervencaoNEPOSActivity.class).setup().get();
		// The terms link opens a page whose URL extra is the NEPOS terms resource.
		nepos.irParaTermoDeUso(null);
		Intent termos = shadowOf(nepos).getNextStartedActivity();
		assertEquals(nepos.getString(R.string.nepos_termos_de_uso), termos.getStringExtra("URL"));
		launch(termos);

		Button autorizar = nepos.findViewById(R.id.intervencao_autorizar);
		// Authorize stays disabled until the terms box is ticked.
		assertFalse(autorizar.isEnabled());
		nepos.findViewById(R.id.intervencao_termo_check).performClick();
		autorizar.performClick();
		waitUntil(nepos::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(nepos).getResultCode());
		// The consent reaches the backend: the account's client map now holds a NEPOS identity
		// with an acceptance time and a 16-character key.
		Map<?, ?> identidade = (Map<?, ?>) conta.cliente.get("identidade_nepos");
		assertNotNull(identidade.get("termo_aceito_em"));
		assertEquals(16, String.valueOf(identidade.get("chave")).length());
	}

	@Test
	public void fullLabOnyoAndVaRapidoScreensKeepTheChoice() throws Exception {
		AccountRoutes.Account conta = signedIn();
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Consents are kept in a shared-preferences file named by the client's id.
		String porCliente = String.valueOf(conta.cliente.get("id"));

		IntervencaoFullLabActivity fullLab = Robolectric.buildActivity(IntervencaoFullLabActivity.class).setup().get();
		fullLab.findViewById(R.id.entrarButton).performClick();
		// Accepting closes the FullLab screen at once and records the choice in that client's
		// file.
		assertTrue(fullLab.isFinishing());
		assertTrue(app.getSharedPreferences(porCliente, Context.MODE_PRIVATE).getBoolean("aceitouAutorizacaoDadosFullLab", false));

		// the drawer's Onyo item, without the Onyo app, offers to install it
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		NavigationView drawer = home.findViewById(R.id.navigation_view);
		drawer.getMenu().performIdentifierAction(R.id.menu_onyo, 0);
		// The Onyo screen is one of several screens the home starts, so it is picked out by class.
		IntervencaoOnyoActivity onyo = launch(started(home, IntervencaoOnyoActivity.class));
		onyo.findViewById(R.id.instalar_onyo).performClick();
		assertTrue(shadowOf(onyo).getNextStartedActivity().getDataString().startsWith(onyo.getString(R.string.url_onyo_market)));

		// The coupon names the partner "varapido", and the preference checked below is named for
		// that partner.
		Offer cupom = new Offer(new JSONObject("{\"id\":7,\"parceiro\":\"varapido\",\"data_fim\":\"2030-01-01\"}"));
		Intent intent = new Intent(app, IntervencaoVaRapidoActivity.class).putExtra("cupom", cupom);
		IntervencaoVaRapidoActivity vaRapido = Robolectric.buildActivity(IntervencaoVaRapidoActivity.class, intent).setup().get();
		vaRapido.findViewById(R.id.autorizar_varapido).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(vaRapido).getResultCode());
		assertTrue(app.getSharedPreferences(porCliente, Context.MODE_PRIVATE).getBoolean("autorizouCuponagem_varapido", false));
	}

	@Test
	public void firstStartTutorialEndsOnTheSignInScreen() throws Exception {
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		Intent paraInstrucoes = started(home, InstrucoesContaActivity.class);
		InstrucoesContaActivity instrucoes = launch(paraInstrucoes);
		// Taps next until the tutorial finishes itself; the loop has no bound, so it relies on the
		// tutorial ending.
		while (!instrucoes.isFinishing()) {
			instrucoes.findViewById(R.id.instrucoes_proximo).performClick();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(instrucoes).getResultCode());

		// The home screen is handed the OK result and then starts the sign-in screen.
		shadowOf(home).receiveResult(paraInstrucoes, Activity.RESULT_OK, null);
		assertEquals(CadastrarContaActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStartWithAFormerLoyaltyLoginMigratesItsToken() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// A loyalty token stored under tokenFidelidade makes the home screen start the migration
		// screen.
		app.getSharedPreferences(app.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit()
				.putString("tokenFidelidade", "_conta_session=antigo").commit();
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		Intent paraMigracao = started(home, InstrucoesMigracaoActivity.class);
		InstrucoesMigracaoActivity migracao = launch(paraMigracao);
		// Next stays disabled until the migration terms are ticked.
		assertFalse(migracao.findViewById(R.id.instrucao_migracao_proximo).isEnabled());
		migracao.findViewById(R.id.instrucao_migracao_termo_check).performClick();
		migracao.findViewById(R.id.instrucao_migracao_proximo).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(migracao).getResultCode());

		shadowOf(home).receiveResult(paraMigracao, Activity.RESULT_OK, null);
		// Once the OK result reaches the home screen, the old token is stored as the account
		// cookie.
		assertEquals("_conta_session=antigo", AccountStorage.getAccountCookie(home));
	}

	@Test
	public void aVisitorSeesTheBenefitsAndTheLoyaltyRulesInTheInAppWebPage() throws Exception {
		LoginFidelidadeActivity login = Robolectric.buildActivity(LoginFidelidadeActivity.class).setup().get();
		login.findViewById(R.id.login_fidelidade_conheca).performClick();
		ConhecaFidelidadeActivity conheca = launch(shadowOf(login).getNextStartedActivity());
		// Waits for a text from the benefits page loaded into the screen; no dialog may have
		// appeared meanwhile.
		waitUntil(() -> texts(conheca.getWindow().getDecorView()).contains("Sobremesa grátis"));
		assertNull(ShadowDialog.getLatestDialog());

		login.onClickRegulamento(null);
		Intent pagina = shadowOf(login).getNextStartedActivity();
		assertEquals(ExibirSiteActivity.class.getName(), pagina.getComponent().getClassName());
		// The regulation URL ends in the API path with the android platform parameter.
		assertTrue(pagina.getStringExtra("url").endsWith("/api/v1/fidelidade/regulamento?plataforma=android"));
		ExibirSiteActivity site = launch(pagina);
		android.webkit.WebView webView = site.findViewById(R.id.webview_exibicao);
		// The web view loads exactly the URL passed in the extra.
		assertEquals(pagina.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
	}
}
