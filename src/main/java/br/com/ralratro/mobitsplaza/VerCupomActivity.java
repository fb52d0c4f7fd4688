/*
 * Shows one coupon offer and drives its redemption. The coupon comes from the launching intent;
 * for a push or deep-link launch it is reloaded from the server first, by key or by id, and a
 * VerCupomFragment built from it shows the details. Redemption, begun through resgatarCupom, may
 * pass through account registration, a loyalty points confirmation or a partner intervention
 * screen before a CupomEmitidoRequest emits it, and a successful emit opens the voucher screen.
 * Both requests report to the same ConnectionListener callbacks, which tell them apart by type and
 * share one progress dialog field.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.CouponHighlightAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.CouponByKeyRequest;
import br.com.ralratro.mobitsplaza.conexao.CouponRequest;
import br.com.ralratro.mobitsplaza.conexao.CupomEmitidoRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.Voucher;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.StringUtils;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class VerCupomActivity extends BaseActivity implements ConnectionListener,
VerCupomFragment.FuncoesLojaListener, CouponHighlightAdapter.CouponClickListener{
	/**
	 * Replaced by the server result when a CouponRequest succeeds, so later steps use the loaded
	 * data rather than the intent's.
	 */
	protected Offer cupom;
	/**
	 * Shared by loading and emitting; each new request overwrites it, and the callbacks and
	 * onDestroy dismiss whichever is current.
	 */
	protected ProgressDialog progressDialog;
	private CouponRequest cupomRequest;
	private CupomEmitidoRequest emitRequest;
	/**
	 * Captured so the anonymous dialog listener in the error callback can pass the activity to
	 * redirectToLogin.
	 */
	private Activity activity = this;
	protected boolean cameFromPush;
	protected boolean cameFromDeepLink;
	private boolean cameFromCampaign;
	/**
	 * Passed under "contador" from one chained detail screen to the next and on to the fragment;
	 * onCouponClick raises it before opening the next screen.
	 */
	private int counter = 0;

	@Override
	public void onFragmentStarted() {
	}

	@Override
	public void onFragmentDestroyed() {
	}

	/**
	 * Yes finishes the activity directly, skipping the superclass back handling; No only closes
	 * the dialog.
	 */
	private void showInstantaneoCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.titulo_alerta_cupom_instantaneo));
		builder.setMessage(getString(R.string.alerta_cupom_instantaneo));
		builder.setPositiveButton(getString(R.string.sim), (dialog, which) -> {
			dialog.dismiss();
			VerCupomActivity.this.finish();
		});
		builder.setNegativeButton(getString(R.string.nao), (dialog, which) -> dialog.dismiss());
		builder.show();
	}

	/**
	 * A deep link needs the intent coupon to carry a key; other launches load by id.
	 * CouponByKeyRequest is stored in the CouponRequest field, so the callbacks treat both as a
	 * CouponRequest.
	 */
	private void loadCupomData() {
		if (cameFromDeepLink) {
			cupomRequest = new CouponByKeyRequest(this, AccountStorage.getAccountCookie(this), cupom.getKey());
		} else {
			cupomRequest = new CouponRequest(this, AccountStorage.getAccountCookie(this), cupom.getId());
		}

		// Not cancelable by the user, so the cancel listener drops the request only if the dialog
		// is cancelled in code.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(dialog -> {
			if(cupomRequest != null) {
				cupomRequest.cancelRequest();
				cupomRequest = null;
			}
		});
		cupomRequest.start();
	}

	/**
	 * The offer id is sent as text, and the cookie ties the emitted voucher to the signed-in
	 * account.
	 */
	private void emitCupom() {
		emitRequest = new CupomEmitidoRequest(this, this, AccountStorage.getAccountCookie(this),
				String.valueOf(cupom.getId()));
		emitRequest.start();
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(dialog -> {
			if(emitRequest != null) {
				emitRequest.cancelRequest();
				emitRequest = null;
			}
		});
	}

	private void startVaRapidoFlow() {
		// Only the partner "va_rapido" goes through the intervention screen, under request code 1,
		// and onActivityResult emits the coupon when it returns RESULT_OK. Any other partner emits
		// straight away.
		if ("va_rapido".equals(cupom.getPartner())) {
			Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
					.createActivity(IntervencaoVaRapidoActivity.class).getClass());
			i.putExtra("cupom", this.cupom);
			startActivityForResult(i, 1);
		} else {
			emitCupom();
		}
	}


	/**
	 * Started with "index_tela" 108 under request code 4000; a RESULT_OK return makes
	 * onActivityResult resume redemption at the loyalty check.
	 */
	private void startAccountRegistration() {
		Intent i = new Intent(getApplicationContext(),RalratroPlazaApplication.getAppServices().
				createActivity(CadastrarContaActivity.class).getClass());
		i.putExtra("index_tela", 108);
		startActivityForResult(i, 4000);
	}

	/**
	 * Asks before spending points, with the amount from cupom.formatPoints(); Yes emits, No only
	 * cancels the dialog and nothing is sent.
	 */
	private void showRedeemPointsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringUtils.capitalizeFirstLetter(getString(R.string.resgatar_cupom)));
		builder.setMessage(String.format(getString(R.string.usar_pontos_fidelidade), cupom.formatPoints()));
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.nao, (dialog, which) -> dialog.cancel());
		builder.setPositiveButton(R.string.sim, (dialog, which) -> {
			emitCupom();
		});
		builder.show();
	}

	/**
	 * With no coupon or no partner no authorization is needed, so it returns true. Otherwise it
	 * reads a private preferences file named after the client id, key "autorizouCuponagem_" plus
	 * the partner, false when absent. Example: client id 42 and partner "va_rapido" read file
	 * "42", key "autorizouCuponagem_va_rapido".
	 */
	private boolean isCuponagemAuthorized() {
		if (cupom == null || cupom.getPartner() == null || cupom.getPartner().isEmpty())
			return true;
		Cliente cliente = new Cliente(this);
		SharedPreferences preferences = getSharedPreferences(String.valueOf(cliente.getId()), MODE_PRIVATE);
		return preferences.getBoolean("autorizouCuponagem_" + cupom.getPartner(), false);
	}

	/**
	 * Replaces any fragment already in the container, so a reload after a CouponRequest shows
	 * fresh details; the state-loss commit lets this run from a connection callback even after the
	 * activity state was saved.
	 */
	protected void showDetailFragment(){
		VerCupomFragment fragment = RalratroPlazaApplication.getAppServices().createFragment(VerCupomFragment.class);

		Bundle bundle = new Bundle();
		bundle.putParcelable("cupom", cupom);
		bundle.putInt("contador", counter);
		fragment.setArguments(bundle);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.ver_cupom_detalhes_frag, fragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Emit failures are sorted by error code: -1000 and -1002 log a failed emit event and show
		// the sem_internet_lista message, -400 shows the server message, -401 takes the
		// session-expired path, and any other code a generic redeem error. None of them closes the
		// screen.
		if (task instanceof CupomEmitidoRequest) {
			if (task.getException().getErrorCode() == -1000 ||
					task.getException().getErrorCode() == -1002) {
				Bundle trackerProperties = new Bundle();
				trackerProperties.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
				trackerProperties.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				trackerProperties.putString("mensagem", truncarFirebase(task.getException().getErrorMessage()));
				getAnalytics().logEvent("emitir_item_concluido", trackerProperties);
				showMessageSnackbar(getString(R.string.sem_internet_lista), false);
			} else if (task.getException().getErrorCode() == -400) {
				showMessageSnackbar(task.getException().getErrorMessage(), false);
			} else if (task.getException().getErrorCode() == -401) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.aviso);
				builder.setMessage(R.string.erro_sessao_expirada);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						redirectToLogin(activity);
					}
				});
				builder.setCancelable(false);
				builder.show();

				AccountStorage.clearAccountCookie(this);
			} else {
				showMessageSnackbar(getString(R.string.erro_resgatar_cupom), false);
			}
		}

		// Separate from the emit branch and also matches CouponByKeyRequest, a subclass. Without
		// coupon data there is nothing to show, so the snackbar finishes the activity once it goes
		// away.
		if (task instanceof CouponRequest)
			showMessageSnackbar(getString(R.string.erro_buscar_cupom), true);
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {

		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}

		if (task instanceof CouponRequest) {
			// Overwrites the intent coupon, and the fragment built next receives this loaded
			// offer.
			cupom = (Offer) task.getResult();

			if(cameFromDeepLink) {
				Bundle trackerProperties = new Bundle();
				trackerProperties.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
				trackerProperties.putString("item_id", truncarFirebase(String.valueOf(cupom.getId())));
				trackerProperties.putString("item_nome", truncarFirebase(cupom.getDescription()));
				getAnalytics().logEvent("ver_item", trackerProperties);
			}
			showDetailFragment();
		} else
			if (task instanceof CupomEmitidoRequest) {
				Bundle trackerProperties = new Bundle();
				trackerProperties.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
				trackerProperties.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
				trackerProperties.putString("item_id", truncarFirebase(String.valueOf(cupom.getId())));
				trackerProperties.putString("item_nome", truncarFirebase(cupom.getDescription()));

				getAnalytics().logEvent("emitir_item_concluido", trackerProperties);
				// The result is taken as a Voucher and handed to the voucher screen.
				openCupomEmitido((Voucher) task.getResult());
			}
	}

	protected void trackHighlightSelection(Offer coupon) {
		Bundle trackerProperties = new Bundle();
		trackerProperties.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
		trackerProperties.putString("item_id", truncarFirebase(String.valueOf(coupon.getId())));
		trackerProperties.putString("item_nome", truncarFirebase(coupon.getDescription()));
		getAnalytics().logEvent("selecionar_item_destaque", trackerProperties);
	}

	@Override
	public void onCouponClick(Offer coupon) {
		// The counter is updated before the next detail screen opens.
		this.counter += 1;
		// Example: a screen opened with contador 2 passes 3 to the next one, while its own
		// fragment keeps the 2 it received at creation.
		openCupomDetailActivity(coupon, counter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 returns from the intervention screen, and 4000 from account registration. After
		// registering, a loyalty coupon asks to confirm spending points, otherwise the coupon is
		// emitted if already authorized, or goes through the partner flow.
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					emitCupom();
				}
				break;
			case 4000:
				if (resultCode == RESULT_OK) {
					if (cupom.hasLoyalty())
						showRedeemPointsDialog();
					else if (isCuponagemAuthorized())
						emitCupom();
					else
						startVaRapidoFlow();
				}
				break;
		}
	}

	@Override
	public void atualizarCupomNaLista(Offer cupom, int indexCupom) {
	}

	@Override
	public void onBackPressed() {
		// The result is OK on every back press, even when the confirmation dialog then keeps the
		// screen open.
		setResult(RESULT_OK);
		// An instantaneous coupon that is not sold out asks for confirmation first; any other
		// hours value, or a sold-out coupon, goes straight back.
		if (cupom.getHours().equals("instantaneo") && (!cupom.isSoldOut()))
			showInstantaneoCancelDialog();
		else
			super.onBackPressed();
	}

	//	###Activity lifecycle methods###

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ver_cupom);
		Intent intent = getIntent();
		String textoNotificacao = "";
		// Missing boolean extras default to false and the counter to 0.
		if (intent != null) {
			this.cupom = intent.getParcelableExtra("cupom");
			this.cameFromPush = intent.getBooleanExtra("veioDePush", false);
			this.cameFromDeepLink = intent.getBooleanExtra("veioDeDeep", false);
			this.cameFromCampaign = intent.getBooleanExtra("veioDeCampanha", false);
			this.counter = intent.getIntExtra("contador", 0);
			textoNotificacao = intent.getStringExtra("textoNotificacao");
		}

		// Deep link wins when both flags are set; a push logs the notification event and then
		// reloads by id; any other launch shows the intent coupon as is without a request.
		if(cameFromDeepLink) {
			loadCupomData();
		} else if (cameFromPush) {
			Bundle trackerProperties = new Bundle();
			trackerProperties.putString("categoria", truncarFirebase(getString(R.string.ga_notificacao)));
			trackerProperties.putString("mensagem", truncarFirebase(textoNotificacao));
			getAnalytics().logEvent("abrir_notificacao", trackerProperties);
			loadCupomData();
		}else{
			showDetailFragment();
		}

	}

	@Override
	protected void onDestroy() {
		// Cleans up both request kinds, since either may still be running when the screen closes.
		if(progressDialog != null)
			progressDialog.dismiss();
		if (cupomRequest != null)
			cupomRequest.cancelRequest();
		if (emitRequest != null)
			emitRequest.cancelRequest();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up from a campaign behaves like back and is checked first, so it applies to every coupon
		// type. Otherwise "padrao" coupons return to the coupon list through CLEAR_TOP and
		// SINGLE_TOP and close this screen, "instantaneo" coupons use the back path with its
		// confirmation, and other types fall to the superclass.
		if ((item.getItemId() == android.R.id.home) && (cameFromCampaign)) {
			onBackPressed();
			return true;
		}

		if ((item.getItemId() == android.R.id.home) && cupom.getHours().equals("padrao")) {
			Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
					.createActivity(ListarCuponsActivity.class).getClass());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
			return true;
		} else if ((item.getItemId() == android.R.id.home) && cupom.getHours().equals("instantaneo")) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Catches any failure reading the coupon, such as a missing "cupom" extra leaving cupom
		// null, shows an unexpected-error snackbar and closes the screen. Hours values other than
		// the three listed set no screen name.
		try {
			if (cupom.getHours() != null) {
				switch (cupom.getHours()) {
					case "padrao":
						AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_cupom));
						break;
					case "instantaneo":
						AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_cupom_instantaneo));
						break;
					case "fidelidade":
						AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_cupom_fidelidade));
						break;

				}
			}
		} catch (Exception e) {
			BaseTransientBottomBar snackbar = Snackbar.make(findViewById(R.id.ver_cupom_detalhes_frag), R.string.erro_inesperado, Snackbar.LENGTH_SHORT);

			snackbar.addCallback(new Snackbar.Callback() {

				@Override
				public void onDismissed(Snackbar snackbar, int event) {
					// 1: dismissed through the snackbar's action
					if (event != 1)
						finish();
				}
			});

			((Snackbar) snackbar).show();
		}
	}

	@Override
	public void resgatarCupom(Offer cupom) {

		Bundle trackerProperties = new Bundle();
		trackerProperties.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
		trackerProperties.putString("item_id", truncarFirebase(String.valueOf(cupom.getId())));
		trackerProperties.putString("item_nome", truncarFirebase(cupom.getDescription()));
		getAnalytics().logEvent("emitir_item_iniciado", trackerProperties);

		// No account goes to registration first, then loyalty, then partner authorization, then a
		// direct emit, the same order the 4000 branch in onActivityResult resumes. Analytics uses
		// the passed offer, while the redemption steps read the field cupom.
		if (!AccountStorage.hasAccountCookie(this)) {
			startAccountRegistration();
		} else if (cupom.hasLoyalty()) {
			showRedeemPointsDialog();
		} else if (!isCuponagemAuthorized()) {
			startVaRapidoFlow();
		} else {
			emitCupom();
		}
	}

	/**
	 * Passes the voucher with "paraRestage" set; this screen calls finish only when the voucher's
	 * offer is instantaneous.
	 */
	protected void openCupomEmitido(final Voucher cupomEmitido){
		Intent cupomEmitidoActivity = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(CupomActivity.class).getClass());
		cupomEmitidoActivity.putExtra("cupomEmitido", cupomEmitido);
		cupomEmitidoActivity.putExtra("paraRestage", true);
		cupomEmitidoActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(cupomEmitidoActivity);
		if(cupomEmitido.getOffer().getHours().equals("instantaneo"))
			finish();
	}

	/**
	 * With finishActOnDismiss the activity finishes however the snackbar is dismissed, timeout
	 * included.
	 */
	private void showMessageSnackbar(String message, boolean finishActOnDismiss) {
		BaseTransientBottomBar snackbar = Snackbar.make(findViewById(R.id.ver_cupom_layout), message, Snackbar.LENGTH_LONG);

		snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {

			@Override
			public void onDismissed(Snackbar snackbar, int event) {
				if(finishActOnDismiss) {
					finish();
				}
			}
		});

		((Snackbar) snackbar).show();
	}

	/**
	 * The argument must be an Offer or the cast throws; the selection is logged before the new
	 * detail screen starts with the given counter.
	 */
	protected void openCupomDetailActivity(Object cupom, int contador) {
		Offer currentCoupon = (Offer) cupom;
		trackHighlightSelection(currentCoupon);

		Intent i = new Intent(this, RalratroPlazaApplication.
				getAppServices().createActivity(VerCupomActivity.class).getClass());
		i.putExtra("cupom", currentCoupon);
		i.putExtra("contador", contador);
		startActivity(i);
	}
}
