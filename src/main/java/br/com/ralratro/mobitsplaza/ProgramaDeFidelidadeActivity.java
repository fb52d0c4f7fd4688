/*
 * Shows the loyalty-program screen as a tab host whose tabs are built in onCreate: a personal-data
 * tab every time, and benefits and coupons tabs only when the application enables them. When the
 * client has not accepted the rules, onCreate launches the acceptance screen first, and
 * onActivityResult closes this screen if that result comes back cancelled without acceptance. The
 * TIPO_FIDELIDADE manifest metadata selects crmall mode. In that mode the new-note button is
 * hidden and the last-notes action goes to an IntegradorCadastroAntecipado instead of the notes
 * list. Results with other request codes are forwarded to that integrator, which is released in
 * onDestroy.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.CouponListAdapter;
import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipado;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class ProgramaDeFidelidadeActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, ListarCuponsFragment.OnCupomSelecionadoListener {

	protected LayoutInflater inflater;

	protected Cliente cliente;

	private FragmentTabHost tabHost;

	/**
	 * Created only by startIntegradorCadastro and null until then, so the result and destroy paths
	 * check it first.
	 */
	private IntegradorCadastroAntecipado integradorCadastroAntecipado;

	/**
	 * Request codes for the screens started for a result; onActivityResult dispatches on them and
	 * forwards any other code to the integrator.
	 */
	private static final int REQUEST_LISTAR_NOTAS = 103;
	private static final int REQUEST_ACEITE_REGULAMENTO = 104;
	private static final int REQUEST_TIPO_ENVIO_NOTAS = 105;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.programa_de_fidelidade);
		cliente = new Cliente(this);

		// The acceptance screen is started before the tabs are built, so this screen is still set
		// up underneath it; whether it stays open is decided later in onActivityResult.
		if (!cliente.isRegulamentoAceito()) {
			openAceiteRegulamento();
		}

		this.tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; tab content is placed in realtabcontent.
		this.tabHost.setup(this, this.getSupportFragmentManager(), R.id.realtabcontent);
		this.tabHost.setOnTabChangedListener(this);
		tabHost.getTabWidget().setDividerDrawable(null);

		inflater = LayoutInflater.from(this);

		// Only the runtime class of the created fragment is used, because the tab host
		// instantiates its own copy; whatever subclass the app services return becomes the tab's
		// content.
		addTab(inflater, RalratroPlazaApplication.getAppServices().createFragment(MeusDadosFidelidadeFragment.class)
						.getClass(), "MEUS_DADOS", R.string.fidelidade_aba_meus_dados);

		if (RalratroPlazaApplication.isLoyaltyBenefitsEnabled()) {
			addTab(inflater, RalratroPlazaApplication.getAppServices().createFragment(BeneficiosFidelidadeFragment.class)
							.getClass(), "BENEFICIOS", R.string.fidelidade_aba_beneficios);
		}

		if (RalratroPlazaApplication.isLoyaltyCouponsEnabled()) {
			addTab(inflater, RalratroPlazaApplication.getAppServices().createFragment(ListarCuponsFidelidadeFragment.class)
							.getClass(), "CUPONS_FIDELIDADE", R.string.fidelidade_aba_cupons);
		}

		// Without metadata getTipoFidelidade yields 0, which counts as crmall only if the integer
		// resource is also 0.
		boolean crmall = getTipoFidelidade() == getResources().getInteger(
				R.integer.fidelidade_crmall);
		if (crmall) {
			findViewById(R.id.nova_nota_button).setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the TIPO_FIDELIDADE integer from this activity's manifest metadata. Any exception,
	 * including the one from a null metadata bundle when the activity declares none, is swallowed
	 * and 0 is returned.
	 */
	private int getTipoFidelidade() {
		int tipo = 0;
		try {
			ActivityInfo ai = getPackageManager().getActivityInfo(
					this.getComponentName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			tipo = bundle.getInt("TIPO_FIDELIDADE", 0);
		} catch (final Exception ignored) {
		}
		return tipo;
	}

	@Override
	public void onTabChanged(final String tabId) {
		// Only the MEUS_DADOS and BENEFICIOS tabs get their existing fragment put back here; for
		// the coupons tab, or a tab whose fragment is not yet in the manager, nothing happens
		// beyond the tab host's own switch.
		final Fragment d = getSupportFragmentManager()
				.findFragmentByTag("MEUS_DADOS");
		final Fragment b = getSupportFragmentManager()
				.findFragmentByTag("BENEFICIOS");
		if (d != null && tabId.equals("MEUS_DADOS")) {
			final FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.realtabcontent, d);
			// commitAllowingStateLoss lets the swap go ahead even after state has been saved, at
			// the cost of the swap not being restored.
			ft.commitAllowingStateLoss();
		} else if (b != null && tabId.equals("BENEFICIOS")) {
			final FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.realtabcontent, b);
			ft.commitAllowingStateLoss();
		}
	}

	protected void addTab(final LayoutInflater inflater, final Class<?> clazz,
			final String tag, final int titulo) {
		addTab(inflater, clazz, tag, titulo, null);
	}

	/**
	 * Inflates a custom indicator with the given title and registers the tab. The tag becomes the
	 * tab id passed to onTabChanged and the fragment tag that onTabChanged looks up.
	 */
	public void addTab(final LayoutInflater inflater, final Class<?> clazz,
			final String tag, final int titulo, final Bundle args) {
		final View indicatorView = inflater.inflate(
				R.layout.tab_indicator_holo, this.tabHost.getTabWidget(),
				false);
		final TextView title = (TextView) indicatorView
				.findViewById(android.R.id.title);
		title.setText(titulo);
		final FragmentTabHost.TabSpec spec = this.tabHost.newTabSpec(tag)
				.setIndicator(indicatorView);
		this.tabHost.addTab(spec, clazz, args);
	}

	/**
	 * Click handler. In crmall mode it logs an analytics event with the truncated category and
	 * hands over to the integrator; otherwise it opens the notes list.
	 */
	public void onClickUltimasNotas(final View v) {
		boolean crmall = getTipoFidelidade() == getResources().getInteger(
				R.integer.fidelidade_crmall);
		if (crmall) {
			// Google Analytics
			final Bundle bundle = new Bundle();
			final String categoria = truncarFirebase(getString(R.string.ga_nota_parceiros));
			bundle.putString("categoria", categoria);
			getAnalytics().logEvent("ver_lista_de_itens", bundle);

			startIntegradorCadastro();
		} else {
			openNotas();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_regulamento_fidelidade, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.menu_bt_regulamento_fidelidade) {
			openRegulamento();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void openNovaNota() {
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(TipoEnvioNotasActivity.class).getClass());
		startActivityForResult(intent, REQUEST_TIPO_ENVIO_NOTAS);
	}

	private void openNotas() {
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(ListarNotasActivity.class).getClass());
		startActivityForResult(intent, REQUEST_LISTAR_NOTAS);
	}

	private void openAceiteRegulamento() {
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(AceiteRegulamentoFidelidadeActivity.class).getClass());
		intent.putExtra("autenticado", true);
		startActivityForResult(intent, REQUEST_ACEITE_REGULAMENTO);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_LISTAR_NOTAS:
		case REQUEST_TIPO_ENVIO_NOTAS:
			// A cancelled notes screen may report an expired session in its result data; then the
			// stored account cookie is cleared and this screen closes as well.
			if (resultCode == RESULT_CANCELED && data != null) {
				final boolean sessaoExpirada = data.getBooleanExtra(
						"sessaoExpirada", false);
				if (sessaoExpirada) {
					AccountStorage.clearAccountCookie(this);
					this.finish();
				}
			}
			break;
		case REQUEST_ACEITE_REGULAMENTO:
			// Leaving the acceptance screen without accepting closes the program screen; a cancel
			// that carries no result data leaves it open.
			if (resultCode == RESULT_CANCELED && data != null) {
				boolean aceiteRegulamento = data.getBooleanExtra(
						"aceiteRegulamento", false);
				if (!aceiteRegulamento)
					finish();
			}
			break;
		default:
			// Other request codes reach the integrator only once one has been started.
			if (integradorCadastroAntecipado != null) {
				integradorCadastroAntecipado.onActivityResult(requestCode,
						resultCode);
			}
			break;
		}
	}

	public void onClickNovaNota(final View v) {
		openNovaNota();
	}

	private void openRegulamento() {
		AnalyticsUtils.setCurrentScreen(this, getApplication().getString(
				R.string.ga_regulamento_fidelidade));
		// The rules page is loaded from the app's base URL with the android platform parameter and
		// shown under the regulation title.
		openSite(RalratroPlazaApplication.getBaseUrl()
				+ "/api/v1/fidelidade/regulamento?plataforma=android",
				getString(R.string.actionbar_fidelidade_regulamento));
	}

	@Override
	public void onDestroy() {
		if (this.integradorCadastroAntecipado != null) {
			this.integradorCadastroAntecipado.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Each call replaces the previous integrator reference, so only the latest one receives
	 * results and onDestroy.
	 */
	private void startIntegradorCadastro() {
		this.integradorCadastroAntecipado = IntegradorCadastroAntecipado
				.getIntegradorCadastroAntecipado(this, IntegradorCadastroAntecipado.ANTECIPADO_FIDELIDADE);
		this.integradorCadastroAntecipado.iniciar();
	}

	/**
	 * Passes the offer as the "cupom" extra to a coupon screen started without expecting a result.
	 */
	protected void openCupom(final Offer cupom) {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(VerCupomActivity.class).getClass());
		intent.putExtra("cupom", cupom);
		this.startActivity(intent);
	}

	/**
	 * The list position and adapter are ignored; only the offer is used.
	 */
	@Override
	public void onCupomSelecionado(Offer cupom, int id,
			CouponListAdapter adapter) {
		openCupom(cupom);
	}

}
