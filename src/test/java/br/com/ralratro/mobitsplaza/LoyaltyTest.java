/*
 * Tests the loyalty programme under a pt-BR configuration, which makes numbers and dates appear as
 * "1.250,5" and "30/06/2031". Each test creates an account through AccountTest.account and signs
 * in with AccountTest.signIn. The drawer's loyalty item then opens the login screen for a
 * non-member or the programme for a member. The tests cover joining and accepting the rules,
 * sending receipts as a link or a photo and paging through them, and the statement and card along
 * with an expired session.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.AccountRoutes;
import backend.MallState;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import org.robolectric.shadows.ShadowDialog;
import br.com.ralratro.mobitsplaza.gazit.DestaquesActivity;

/** The loyalty programme: joining from the drawer, its rules and tabs, receipts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class LoyaltyTest extends BackendTest {

	/** The screen the drawer's "fidelidade" item opens, started. */
	private static Activity openLoyaltyFromDrawer(Class<?> expected) throws Exception {
		// The home is built directly, and the drawer item's handler is run on it.
		Activity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
		NavigationView drawer = home.findViewById(R.id.navigation_view);
		drawer.getMenu().performIdentifierAction(R.id.menu_fidelidade, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		// The target depends on the account: without codigo_modalidade it is the login screen, and
		// with one it is the programme.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return launch(next);
	}

	private static ProgramaDeFidelidadeActivity waitForProgramme(Activity from) throws Exception {
		return launch(waitForNextActivity(from));
	}

	@Test
	public void joiningFromTheDrawerAcceptsTheRulesAndShowsTheProgrammeTabs() throws Exception {
		AccountRoutes.Account conta = AccountTest.account(backend, "maria@exemplo.com.br", "segredo1");
		CadastrarContaActivity entrar = AccountTest.signIn(conta.email(), conta.senha);
		waitUntil(entrar::isFinishing);

		LoginFidelidadeActivity login = (LoginFidelidadeActivity) openLoyaltyFromDrawer(LoginFidelidadeActivity.class);
		// Calls the join handler directly, passing a null view.
		login.onClickEntrar(null);
		waitUntil(login::isFinishing);
		// Joining sets the account's membership code to "1" in the backend.
		assertEquals("1", conta.cliente.get("codigo_modalidade"));
		Intent paraPrograma = shadowOf(login).getNextStartedActivity();
		assertTrue(paraPrograma.getBooleanExtra(MeusDadosFidelidadeFragment.ATUALIZAR_CLIENTE, false));
		ProgramaDeFidelidadeActivity programa = launch(paraPrograma);

		// The programme starts the rules acceptance for a result as soon as it opens.
		Intent paraAceite = shadowOf(programa).getNextStartedActivityForResult().intent;
		AceiteRegulamentoFidelidadeActivity aceite = launch(paraAceite);
		aceite.findViewById(R.id.aceite_regulamento_aceitar).performClick();
		waitUntil(aceite::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(aceite).getResultCode());
		assertEquals(true, conta.cliente.get("regulamento_aceito"));
		// The acceptance result is fed back by hand, and the programme must stay open after it.
		shadowOf(programa).receiveResult(paraAceite, Activity.RESULT_OK, shadowOf(aceite).getResultIntent());
		assertTrue(!programa.isFinishing());

		waitUntil(() -> texts(programa.getWindow().getDecorView()).contains("100 pontos"));
		List<String> shown = texts(programa.getWindow().getDecorView());
		assertTrue(shown.contains("Clássico"));
		assertTrue(shown.contains(programa.getString(R.string.fidelidade_aba_beneficios)));

		androidx.fragment.app.FragmentTabHost tabs = programa.findViewById(android.R.id.tabhost);
		// The second tab lists coupons, and the dessert coupon shows there.
		tabs.setCurrentTab(1);
		waitUntil(() -> texts(programa.getWindow().getDecorView()).contains("Sobremesa grátis"));
	}

	@Test
	public void receiptsAreSentAsLinkOrPhotoAndOpenTheInvoicePager() throws Exception {
		AccountRoutes.Account conta = AccountTest.account(backend, "maria@exemplo.com.br", "segredo1");
		// Preset as a member who has accepted the rules, so the drawer opens the programme
		// directly.
		conta.cliente.put("codigo_modalidade", "1");
		conta.cliente.put("modalidade", "Clássico");
		conta.cliente.put("regulamento_aceito", true);
		CadastrarContaActivity entrar = AccountTest.signIn(conta.email(), conta.senha);
		waitUntil(entrar::isFinishing);
		ProgramaDeFidelidadeActivity programa = (ProgramaDeFidelidadeActivity) openLoyaltyFromDrawer(ProgramaDeFidelidadeActivity.class);

		programa.findViewById(R.id.nova_nota_button).performClick();
		TipoEnvioNotasActivity envio = launch(shadowOf(programa).getNextStartedActivityForResult().intent);
		// With an empty field, the send sets an error on the field instead of finishing.
		envio.enviarUrlNfe(null);
		assertTrue(((EditText) envio.findViewById(R.id.tipo_envio_notas_url)).getError().length() > 0);
		((EditText) envio.findViewById(R.id.tipo_envio_notas_url)).setText("https://nfce.fazenda.gov.br/consulta?p=123");
		envio.enviarUrlNfe(null);
		waitUntil(envio::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(envio).getResultCode());

		// a photo, from the camera app
		programa.findViewById(R.id.nova_nota_button).performClick();
		TipoEnvioNotasActivity foto = launch(shadowOf(programa).getNextStartedActivityForResult().intent);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "Camera";
		// Registers a camera activity for ACTION_IMAGE_CAPTURE, so the app finds a handler for its
		// capture intent.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		foto.abrirCameraFotoNota(null);
		Intent paraCamera = shadowOf(foto).getNextStartedActivityForResult().intent;
		// The photo comes back as a bitmap under "data", the extra the test supplies for the
		// camera result.
		Intent tirada = new Intent().putExtra("data", Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
		shadowOf(foto).receiveResult(paraCamera, Activity.RESULT_OK, tirada);
		waitUntil(foto::isFinishing);
		List<Map<String, Object>> recibos = conta.recibos;
		assertEquals(2, recibos.size());
		// The link was sent first, yet it sits at index 1, so the photo receipt is at index 0.
		assertEquals("https://nfce.fazenda.gov.br/consulta?p=123", recibos.get(1).get("url_nfe"));

		programa.findViewById(R.id.ultimas_notas_button).performClick();
		ListarNotasActivity notas = launch(shadowOf(programa).getNextStartedActivityForResult().intent);
		ListView lista = notas.findViewById(R.id.listar_notas_lista);
		waitUntil(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
		shadowOf(lista).performItemClick(1);
		Intent paraNota = shadowOf(notas).getNextStartedActivity();
		// The clicked position reaches the invoice pager as "posicao".
		assertEquals(1, paraNota.getIntExtra("posicao", -1));
		NotaActivity nota = launch(paraNota);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!nota.isFinishing());
		// only the NFC-e receipt offers its link; the photo shows no such button
		androidx.viewpager.widget.ViewPager paginas = nota.findViewById(R.id.pageView);
		// ViewPager keeps one page on each side by default, so both pages of two exist as
		// children.
		assertEquals(2, paginas.getChildCount());
		int comLink = 0;
		for (int i = 0; i < paginas.getChildCount(); i++) {
			comLink += paginas.getChildAt(i).findViewById(R.id.botao_ver_nfce_nota).getVisibility() == android.view.View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, comLink);
	}

	@Test
	public void statementAndCardShowTheMembersPointsAndAnExpiredSessionIsSignedOut() throws Exception {
		AccountRoutes.Account conta = AccountTest.account(backend, "maria@exemplo.com.br", "segredo1");
		// The balance 1250.5 must appear as "1.250,5" and validade "2031-06-30" as "30/06/2031".
		conta.cliente.putAll(MallState.obj("codigo_modalidade", "1", "modalidade", "Clássico", "validade", "2031-06-30",
				"saldo_atual", 1250.5, "saldo_expirar", 100, "data_expirar", "2030-01-10", "pontos_acumulados", 1300,
				"pontos_expirados", 0, "pontos_utilizados", 49.5, "data_atualizacao_saldo", "2029-12-01"));
		List<Object> extrato = new ArrayList<Object>();
		// One statement entry, whose description the statement screen must list.
		extrato.add(MallState.obj("data", "2029-11-02", "descricao", "Compra na Loja Azul", "expira_em", "2030-11-02",
				"pontos", 1300, "total", 1300));
		conta.cliente.put("extrato_fidelidade", extrato);
		CadastrarContaActivity entrar = AccountTest.signIn(conta.email(), conta.senha);
		waitUntil(entrar::isFinishing);

		ExtratoFidelidadeActivity statement = Robolectric.buildActivity(ExtratoFidelidadeActivity.class).setup().get();
		waitUntil(() -> texts(statement.getWindow().getDecorView()).contains("Compra na Loja Azul"));
		List<String> shown = texts(statement.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("1.250,5"));
		assertTrue(shown.toString(), shown.contains("30/06/2031"));

		MeuCartaoActivity cartao = Robolectric.buildActivity(MeuCartaoActivity.class).setup().get();
		shown = texts(cartao.getWindow().getDecorView());
		// The card shows the tier, the name, the CPF and the validity date.
		assertTrue(shown.containsAll(java.util.Arrays.asList("Clássico", "Maria Souza", "52998224725", "30/06/2031")));

		// the session ends on the server: the statement says so and signs out
		synchronized (AccountRoutes.forBackend(backend).state) {
			AccountRoutes.forBackend(backend).state.sessoes.clear();
		}
		// A new statement screen makes its request after the sessions are cleared, and the refusal
		// removes the saved cookie and shows the expired-session dialog.
		ExtratoFidelidadeActivity expirado = Robolectric.buildActivity(ExtratoFidelidadeActivity.class).setup().get();
		waitUntil(() -> !AccountStorage.hasAccountCookie(expirado));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(expirado.getString(R.string.erro_sessao_expirada)));
	}
}
