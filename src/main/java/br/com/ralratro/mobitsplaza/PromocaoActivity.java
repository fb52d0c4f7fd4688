/*
 * Shows one promotion's details in a PromocaoFragment, fetching them first when the promotion
 * passed in the intent has no description. The fetch runs through a PromoDetailRequest that
 * reports back to this activity's ConnectionListener methods, under a cancelable progress dialog.
 * On success the returned promotion is stored and the fragment is added. On failure the user is
 * either sent to log in again or shown a snackbar that closes the screen. The fragment calls back
 * through PromocaoListener to open the store or start an IntegradorCadastroAntecipado, whose
 * results and teardown this activity forwards.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipado;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.PromoDetailRequest;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Promotion2;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class PromocaoActivity extends BaseActivity implements ConnectionListener, PromocaoFragment.PromocaoListener {

	private Promotion2 promocao;
	protected boolean veioDaLoja;
	protected boolean veioDePush;
	private PromoDetailRequest promoRequest;
	private IntegradorCadastroAntecipado integradorCadastroAntecipado;
	/**
	 * Outer reference used inside the dialog listener, where this would be the listener.
	 */
	private Activity activity = this;

	/**
	 * Created only in carregarPromocao, before the request starts, so both connection callbacks
	 * find it set.
	 */
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.promocao);

		// Recupera os parâmetros passados
		final Intent intent = getIntent();
		if (intent != null) {
			promocao = intent.getParcelableExtra("promocao");
			veioDaLoja = intent.getBooleanExtra("veioDaLoja", false);
			veioDePush = intent.getBooleanExtra("veioDePush", false);

			// The fragment check keeps a recreated activity, whose fragment the manager restores,
			// from adding a second copy or fetching again.
			if (promocao != null && getSupportFragmentManager()
					.findFragmentById(R.id.promocoes_detalhes_frag) == null) {
				exibirPromocao();
			}

			// Google Analytics
			final String textoNotificacao = intent
					.getStringExtra("textoNotificacao");
			// Logged only for launches from a notification, with the notification text from the
			// intent as the message.
			if (veioDePush) {
				final Bundle bundle = new Bundle();
				final String categoria = truncarFirebase(getString(R.string.ga_notificacao));
				bundle.putString("categoria", categoria);
				bundle.putString("mensagem", truncarFirebase(textoNotificacao));
				getAnalytics().logEvent("abrir_notificacao", bundle);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The caller receives RESULT_OK when the user goes back.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	private void carregarPromocao() {
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		// Cancelling the dialog cancels the pending request and clears the field, so onDestroy
		// finds nothing left to cancel.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				if (promoRequest != null) {
					promoRequest.cancelRequest();
					promoRequest = null;
				}
			}
		});

		promoRequest = new PromoDetailRequest(this, promocao, AccountStorage.getAccountCookie(this));
		promoRequest.start();
	}

	private void mostrarDetalhes() {
		final PromocaoFragment promocaoFragment = RalratroPlazaApplication.getAppServices().createFragment(PromocaoFragment.class);
		final Bundle bundle = new Bundle();
		bundle.putParcelable("promocao", promocao);
		promocaoFragment.setArguments(bundle);
		final FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.promocoes_detalhes_frag, promocaoFragment);
		transaction.commitAllowingStateLoss();
	}

	private void exibirPromocao() {
		// A promotion with a description is shown as it came; without one, the detail request runs
		// and mostrarDetalhes follows on success.
		if (promocao.getDescription() != null) {
			mostrarDetalhes();
		} else {
			carregarPromocao();
		}
	}

	@Override
	public void conexaoRetornouComErro(final HttpTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Error code -401 is handled as an expired session. A non-cancelable alert sends the user
		// to login, and the stored cookie is cleared at once while the alert is still on screen.
		if (task.getException().getErrorCode() == -401) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog,
						final int which) {
					redirectToLogin(activity);
				}
			});
			builder.setCancelable(false);
			builder.show();

			AccountStorage.clearAccountCookie(this);
		} else if (task instanceof PromoDetailRequest) {
			// Other errors finish the activity when the snackbar is dismissed.
			final Snackbar snackbar = Snackbar.make(
					findViewById(R.id.promocao_layout),
					R.string.erro_ao_buscar_promocao, Snackbar.LENGTH_LONG);

			snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
				@Override
				public void onDismissed(final Snackbar transientBottomBar, final int event) {
					PromocaoActivity.this.finish();
				}
			});

			snackbar.show();
		}
	}

	@Override
	public void conexaoRetornouComSucesso(final HttpTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (task instanceof PromoDetailRequest) {
			// The fetched promotion replaces the one from the intent, so the fragment gets the
			// full detail.
			promocao = (Promotion2) task.getResult();
			mostrarDetalhes();
		}
	}

	@Override
	public void restorePosition(final int position) {
	}

	@Override
	public boolean isStoreHidden() {
		// Returns veioDaLoja, so a screen opened from a store reports the store as hidden.
		return veioDaLoja;
	}

	@Override
	public void openStore(final Establishment store) {
		// When opened from a store, finishing returns to that store instead of stacking a new
		// store screen; otherwise a store screen opens with veioDaPromo set.
		if (veioDaLoja) {
			this.finish();
		} else {
			final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
					.createActivity(LojaActivity.class).getClass());
			intent.putExtra("loja", store);
			intent.putExtra("veioDaPromo", true);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels any request still pending and dismisses a visible dialog before teardown, so the
		// dialog window does not outlive the activity.
		if (promoRequest != null) {
			promoRequest.cancelRequest();
			promoRequest = null;
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (integradorCadastroAntecipado != null) {
			integradorCadastroAntecipado.onDestroy();
		}

		super.onDestroy();
	}

	@Override
	public void openAntecipado() {
		integradorCadastroAntecipado = IntegradorCadastroAntecipado
				.getIntegradorCadastroAntecipado(this, IntegradorCadastroAntecipado.ANTECIPADO_PROMOCAO);
		integradorCadastroAntecipado.iniciar();
	}

	@Override
	public void onFragmentDestroyed() {
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
					.createActivity(ListarPromocoesActivity.class).getClass());
			// CLEAR_TOP with SINGLE_TOP brings back an existing promotions list in the task,
			// removing screens above it, rather than creating another.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For request code 4000, only RESULT_OK starts the integrator; every other code is
		// forwarded to an integrator if one exists.
		if (requestCode == 4000) {
			if (resultCode == RESULT_OK) {
				openAntecipado();
			}
		} else {
			if (integradorCadastroAntecipado != null) {
				integradorCadastroAntecipado.onActivityResult(requestCode,
						resultCode);
			}
		}
	}
}
