/*
 * Runs a screen that can offer a search box in the action bar, routes first-time users to
 * onboarding screens, and starts beacon scanning when location, Bluetooth and distance checks
 * pass. Typing in the search box is debounced, then a SearchRequest is sent with the account
 * cookie and its grouped results are listed; tapping a result opens a detail screen chosen by the
 * payload's type. searchTerm (last term searched) and termoBuscar (current text) are shared by the
 * text listener, the Enter key handler and hideSearch to skip repeat searches. Detail screens
 * started with request code 1 report back through onActivityResult, which decides whether onResume
 * collapses the search view.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;

import br.com.ralratro.mobitsplaza.adapters.SearchResultsAdapter;
import br.com.ralratro.mobitsplaza.beacon.FullLabHelper;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.SearchRequest;
import br.com.ralratro.mobitsplaza.integracao.EasyPromoLauncher;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.GrupoItens;
import br.com.ralratro.mobitsplaza.model.LabeledRecord;
import br.com.ralratro.mobitsplaza.model.Movie;
import br.com.ralratro.mobitsplaza.model.Movie2;
import br.com.ralratro.mobitsplaza.model.News;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.Product;
import br.com.ralratro.mobitsplaza.model.Promotion2;
import br.com.ralratro.mobitsplaza.model.Region;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AlertDialogs;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.LoyaltyStorage;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DestaquesActivity extends BaseActivity implements ConnectionListener {
	/**
	 * Read from the "veioDePush" extra in onCreate; when true an "abrir_notificacao" analytics
	 * event is logged with the notification text.
	 */
	protected boolean fromPush;

	/**
	 * Current outgoing request; runSearch cancels it before replacing it, and onDestroy cancels it
	 * and clears the field.
	 */
	private HttpTask request;
	/**
	 * Result groups of the last search; cleared on new input and replaced by the request's result
	 * object on success.
	 */
	private ArrayList<GrupoItens> resultados;
	/**
	 * Last term actually sent to the server, compared ignoring case with termoBuscar so the same
	 * text is not searched twice; reset to "" to force a fresh search.
	 */
	private String searchTerm;
	/**
	 * Current text of the search view, updated on every keystroke.
	 */
	private String termoBuscar;
	private SearchResultsAdapter adapter;
	private Cliente cliente;
	private SharedPreferences preferences;
	/**
	 * Set once in onCreate from FullLabHelper.isFullLabAvailable; gates the alert or checks in
	 * onCreate and beacon scanning in onResume.
	 */
	private boolean FULLLAB_ENABLED;
	/**
	 * Holds this activity for use inside the Bluetooth dialog's click listener.
	 */
	private Activity activity;
	private MenuItem menuItemPesquisar;
	private SearchView searchView;
	/**
	 * Latest debounce timer created by the query listener, kept so onDestroy can cancel a pending
	 * search.
	 */
	private Timer searchTimer;

	/**
	 * The search views below are looked up only in onCreateOptionsMenu when isSearchEnabled
	 * returns true, so they stay null otherwise.
	 */
	private RelativeLayout painelPesquisa;
	private ListView lista;
	private TextView buscaSemResultado;
	private ProgressBar progressSpinner;
	private LinearLayout avisoPesquisaInteligente;

	/**
	 * Set to true on each onResume; onActivityResult clears it when a detail screen (code 1)
	 * returns RESULT_OK, so the next onResume leaves the search view expanded instead of
	 * collapsing it.
	 */
	private boolean collapseMenuNeeded;

	/**
	 * Returns false here; the search menu, its views and the collapse handling in onResume are set
	 * up only when this returns true.
	 */
	protected boolean isSearchEnabled() {
		return false;
	}

	/**
	 * Focus and the soft keyboard are posted with a 500 ms delay, while the panel and the search
	 * hint are shown at once.
	 */
	protected void showSearch() {
		searchView.postDelayed(new Runnable() {
			@Override
			public void run() {
				searchView.requestFocus();
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchView, 0);
			}
		}, 500);
		painelPesquisa.setVisibility(View.VISIBLE);
		avisoPesquisaInteligente.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the query without submitting it and resets both terms, so typing the same text again
	 * is not skipped as a repeat search.
	 */
	protected void hideSearch() {
		searchView.setQuery("", false);
		searchTerm = "";
		termoBuscar = "";
		painelPesquisa.setVisibility(View.GONE);
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
	}

	/**
	 * Called from both request callbacks, so the spinner shown by resetSearchResults is hidden
	 * whether the search succeeds or fails.
	 */
	private void hideProgress() {
		progressSpinner.setVisibility(View.GONE);
	}

	/**
	 * Checks run in order: location permission, then Bluetooth, then proximity. Only when all pass
	 * does scanning start and the intervention may open. Missing permissions are requested here;
	 * from API 30 background location is requested alone once fine location is granted.
	 */
	protected void checkBluetoothAndLocation() {
		// When general offers are not accepted nothing here runs: no permission request, dialog or
		// scanning.
		if (FullLabHelper.acceptsGeneralOffers(this)) {
			if (!hasLocationPermission()) {
				final boolean fineGranted = androidx.core.content.ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				// On API 30 and above, once fine location is granted only background location is
				// requested, since the permission check also requires it there.
				if (Build.VERSION.SDK_INT >= 30 && fineGranted) {
					requestPermissions(new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1);
				} else {
					// From API 29 background location is a separate permission; on API 29 it is
					// requested with fine location, from API 30 only after fine location is
					// granted. Code 1 is answered in onRequestPermissionsResult, not
					// onActivityResult.
					requestPermissions(Build.VERSION.SDK_INT == 29 ?
							new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_BACKGROUND_LOCATION} :
							new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
							1);
				} 
			} else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				// The user's choice comes back with request code 3002, and onActivityResult
				// re-runs these checks when Bluetooth was enabled.
				showBluetoothDialog();
			} else if (isNearShopping()){
				// Scanning starts before the intervention screen, which opens only if the data
				// authorization has neither been accepted nor declined.
				final RalratroPlazaApplication application = (RalratroPlazaApplication) getApplication();
				application.startBeaconScanning();
				openFullLabIntervention();
			}
		}
	}

	/**
	 * Below API 29 fine location alone is enough; from API 29 background location must also be
	 * granted. For example, API 28 with fine granted gives true, while API 31 with only fine
	 * granted gives false and makes checkBluetoothAndLocation ask for background location.
	 */
	private boolean hasLocationPermission() {
		return (androidx.core.content.ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
				(Build.VERSION.SDK_INT < 29 || (
						androidx.core.content.ContextCompat.checkSelfPermission(this,
								Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
								PackageManager.PERMISSION_GRANTED));
	}

	/**
	 * Uses only the last known GPS fix, no fresh fix; with no fix it returns false. distanceTo
	 * gives metres, so the radius resource is read in metres; the three string resources must
	 * parse as numbers or valueOf throws.
	 */
	private boolean isNearShopping() {
		LocationManager locationManager =
				(LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location lastKnownLocation =
				locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (lastKnownLocation != null) {
			Location geofenceLocation = new Location("");
			geofenceLocation.setLatitude(Double.valueOf(
					getString(R.string.latitude_shopping)));
			geofenceLocation.setLongitude(Double.valueOf(
					getString(R.string.longitude_shopping)));
			float distanceTo = lastKnownLocation.distanceTo(geofenceLocation);

			// Strict comparison: with a radius of 500, a distance of 350 returns true and exactly
			// 500 returns false.
			if (distanceTo < Float.valueOf(getString(R.string.raio_geofence))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Positive button asks the system to enable Bluetooth with request code 3002; negative only
	 * dismisses, leaving scanning off.
	 */
	private void showBluetoothDialog() {
		final AlertDialog.Builder alerta = new AlertDialog.Builder(this);

		alerta.setTitle(R.string.fulllab_titulo_dialog_bluetooth);
		alerta.setMessage(R.string.fulllab_mensagem_dialog_bluetooth);
		alerta.setPositiveButton(R.string.ativar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent turnBTon = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(turnBTon, 3002);
			}
		});

		alerta.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final Dialog dialog = alerta.create();
		// Touches outside the dialog do not dismiss it, so the user has to pick one of the two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Views are looked up here and not in onCreate, so they stay null until the options menu
		// has been created.
		if (isSearchEnabled()) {
			painelPesquisa = (RelativeLayout) findViewById(R.id.relative_pesquisa_inteligente);
			lista = (ListView) findViewById(R.id.lista_pesquisa_inteligente);
			buscaSemResultado = (TextView) findViewById(R.id.busca_sem_resultado);
			progressSpinner = (ProgressBar) findViewById(R.id.pesquisa_progress_spinner);
			avisoPesquisaInteligente = (LinearLayout) findViewById(R.id.aviso_pesquisa_inteligente);

			getMenuInflater().inflate(R.menu.menu_bt_buscar, menu);

			// Preenche com as configurações do menu de pesquisar
			menuItemPesquisar = menu.findItem(R.id.menu_bt_busca);
			searchView = (SearchView) menuItemPesquisar.getActionView();
			searchView.setQueryHint(getString(R.string.busca_hint));
			searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			searchView.setIconifiedByDefault(true);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				// Each keystroke cancels this timer, so only the task scheduled after the last
				// change within 500 ms runs. For example, typing "loja" fast: "l" and "lo" clear
				// the list, "loj" schedules a task, "loja" cancels it and schedules a new one that
				// searches "loja" after 500 ms idle.
				private Timer timer = new Timer();

				@Override
				public boolean onQueryTextChange(String text) {
					// A cancelled java.util.Timer cannot schedule again, which is why a new Timer
					// is created further down for each qualifying keystroke.
					timer.cancel();

					termoBuscar = text.toString();
					// Under three characters nothing is searched; searchTerm is cleared so
					// retyping the earlier term searches again.
					if (termoBuscar.length() < 3) {
						searchTerm = "";
						resultados.clear();
						lista.setAdapter(null);
						avisoPesquisaInteligente.setVisibility(View.VISIBLE);
						return true;
					}

					// Espera o usuário parar de digitar antes de buscar
					timer = new Timer();
					searchTimer = timer;
					// The task runs on the Timer's own background thread, so runSearch is started
					// there while view changes are passed to runOnUiThread.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {

							// Skips text that only differs in case from the last search, e.g.
							// "Loja" after "loja".
							if (termoBuscar.equalsIgnoreCase(searchTerm)) {
								return;
							}

							searchTerm = termoBuscar;

							runSearch();

							runOnUiThread(new Runnable() {
								public void run() {
									// Returns without touching the views when progressSpinner was
									// never looked up.
									if (progressSpinner == null) {
										return;
									}
									resetSearchResults();
								}
							});
						}
					}, 500);

					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String text) {
					return true;
				}
			});
			searchView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View arg0, int keyCode, KeyEvent event) {
					// Enter searches at once without the debounce, acting only on key up but
					// consuming both down and up. No three-character minimum applies here; a
					// pending debounced task for the same text later finds the terms equal and
					// returns.
					if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

							if (termoBuscar.equalsIgnoreCase(searchTerm)) {
								return true;
							}

							searchTerm = termoBuscar;
							resetSearchResults();
							runSearch();
						}

						return true;
					}

					return false;
				}
			});
			searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			// Returning true from both callbacks lets the action view expand and collapse;
			// collapsing also clears the query and both terms through hideSearch.
			menuItemPesquisar.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					hideSearch();
					return true;
				}

				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					showSearch();
					return true;
				}
			});
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		// Cancels a pending or running search before the activity goes away.
		if (searchTimer != null) {
			searchTimer.cancel();
		}
		if (request != null) {
			request.cancelRequest();
			request = null;
		}

		super.onDestroy();
	}

	/**
	 * Prepares the list for a new search: empties the results, hides the no-result text and the
	 * search hint, and shows the spinner until a callback hides it.
	 */
	private void resetSearchResults() {
		resultados.clear();
		lista.setAdapter(null);
		buscaSemResultado.setVisibility(View.GONE);
		progressSpinner.setVisibility(View.VISIBLE);
		avisoPesquisaInteligente.setVisibility(View.GONE);
	}

	/**
	 * Request code 1 comes from checkBluetoothAndLocation. The first result must be granted and,
	 * when a second result exists (the API 29 pair), that too. For example, on API 29 [GRANTED,
	 * DENIED] shows the denied dialog; an empty result array also does. When granted the checks
	 * run again, which on API 30 can lead to a second request for background location.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
					(grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
				checkBluetoothAndLocation();
			} else {
				showLocationDeniedDialog();
			}
		}
	}

	/**
	 * The negative button opens this app's system settings page so the user can grant location
	 * there; the positive button only dismisses.
	 */
	private void showLocationDeniedDialog() {
		final AlertDialog.Builder alerta = new AlertDialog.Builder(this);

		alerta.setMessage(getString(R.string.fulllab_alerta_permissao_localizacao_negada));

		alerta.setNegativeButton(R.string.abrir_configuracoes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", getPackageName(), null)));
			}
		});

		alerta.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog mensagem = alerta.create();
		mensagem.setCanceledOnTouchOutside(false);
		mensagem.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// menuItemPesquisar is null until the menu is created, so the first resume before that
		// skips the collapse logic.
		if (isSearchEnabled() && (menuItemPesquisar != null)) {
			if (collapseMenuNeeded) {
				menuItemPesquisar.collapseActionView();
			}
			collapseMenuNeeded = true;
		}
		// Restarts beacon scanning on return to the screen when every condition holds, without
		// opening the intervention screen again.
		if (FULLLAB_ENABLED && FullLabHelper.acceptsGeneralOffers(this) && hasLocationPermission() && isNearShopping()
				&& BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			final RalratroPlazaApplication application = (RalratroPlazaApplication) getApplication();
			application.startBeaconScanning();
		}
		AnalyticsUtils.setCurrentScreen(this, getApplication().getString(R.string.ga_tela_inicial));
	}

	/**
	 * The previous request is cancelled before a new SearchRequest is created with this activity
	 * as listener and the stored account cookie, and then started.
	 */
	private void runSearch() {
		if (request != null) {
			request.cancelRequest();
		}
		request = new SearchRequest(this, searchTerm, AccountStorage.getAccountCookie(this));
		request.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Terms are set to "" before any listener can run, so the equalsIgnoreCase checks always
		// have a non-null value.
		resultados = new ArrayList<GrupoItens>();
		searchTerm = "";
		termoBuscar = "";
		activity = this;

		String textoNotificacao = "";

		Intent intent = getIntent();
		if (intent != null) {
			textoNotificacao = intent.getStringExtra("textoNotificacao");
			String urlExternoNotificacao = intent.getStringExtra("urlExternoNotificacao");
			boolean abreUrlExterno = intent.getBooleanExtra("abreUrlExterno", false);
			// A notification may ask to open an external address, which is opened in a custom tab
			// at once.
			if (abreUrlExterno) {
				openCustomTab(urlExternoNotificacao);
			}
			fromPush = intent.getBooleanExtra("veioDePush", false);
		}

		FULLLAB_ENABLED = FullLabHelper.isFullLabAvailable(this);
		final boolean mostrarAtivarBluetooth = intent.getBooleanExtra(
				"notificacaoBluetoothFullLab", false);

		preferences = getSharedPreferences(getString(
				R.string.shared_pref_prefix), Context.MODE_PRIVATE);

		// First access routing: a stored loyalty token opens the migration screen (3001), else a
		// stored login opens the account screen (3001), else the instructions (3000). Only the
		// RESULT_CANCELED branch of 3000 in onActivityResult stores primeiroAcesso as false in
		// this class.
		final boolean isPrimeiroAcesso = preferences.getBoolean("primeiroAcesso", true);
		if (isPrimeiroAcesso) {
			if (!LoyaltyStorage.getToken(this).equalsIgnoreCase("")) {
				openMigrationScreen();
			} else if (!AccountStorage.getLogin(this).equalsIgnoreCase("")) {
				openAccountScreen();
			} else {
				openInstructions();
			}
		}

		cliente = new Cliente(this);

		// A non-zero id is taken as a stored client: its UUID becomes the analytics user id and a
		// pending password change opens its screen.
		if (cliente.getId() != 0) {
			getAnalytics().setUserId(cliente.getUuid());

			if (cliente.isTrocaSenha()) {
				openChangePassword();
			}
		}

		// A notification asking to enable Bluetooth goes straight to the checks. Otherwise the
		// alert fragment is shown unless MOSTRAR_ALERTA_FULLLAB is false or MAIS_TARDE_ALERTA
		// equals today's date from FullLabHelper; for example, "later" chosen today skips the
		// alert and runs the checks instead.
		if(FULLLAB_ENABLED) {
			if (mostrarAtivarBluetooth) {
				checkBluetoothAndLocation();
			} else if (preferences.getBoolean("MOSTRAR_ALERTA_FULLLAB", true) && !preferences
					.getString("MAIS_TARDE_ALERTA", "").equals(FullLabHelper
							.getCurrentDate())) {
				new AlertaFullLabDialogFragment()
						.show(getSupportFragmentManager(), "ALERTA_FULLLAB_TAG");
			} else {
				checkBluetoothAndLocation();
			}
		}

		if (fromPush) {
			final Bundle b = new Bundle();
			b.putString("categoria", truncarFirebase(getString(R.string.ga_notificacao)));
			b.putString("mensagem", truncarFirebase(textoNotificacao));
			getAnalytics().logEvent("abrir_notificacao", b);
		}
	}

	/**
	 * Each open method targets the class of the object returned by getAppServices().createActivity
	 * for the named activity.
	 */
	protected void openCoupons() {
		startActivity(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(ListarCuponsActivity.class).getClass()));
	}

	/**
	 * Builds one Region per entry of the background-colour array, so the image, title and
	 * description arrays must be at least that long; getResourceId returns 0 for an entry with no
	 * resource. The TypedArrays are recycled before the screen starts with code 3000.
	 */
	private void openInstructions() {
		ArrayList<Region> instrucoes = new ArrayList<>();

		TypedArray imagemInstrucoes = getResources().obtainTypedArray(R.array.conta_instrucoes_imagens);
		TypedArray tituloInstrucoes = getResources().obtainTypedArray(R.array.conta_instrucoes_titulos);
		TypedArray descricoesInstrucoes = getResources().obtainTypedArray(R.array.conta_instrucoes_descricoes);
		TypedArray corFundoInstrucoes = getResources().obtainTypedArray(R.array.conta_instrucoes_cor_fundo);

		for (int i = 0; i < corFundoInstrucoes.length(); ++i) {
			Region r = new Region();

			r.setPosition(i);
			r.setImageRes(imagemInstrucoes.getResourceId(i, 0));
			r.setTitleRes(tituloInstrucoes.getResourceId(i, 0));
			r.setDescriptionRes(descricoesInstrucoes.getResourceId(i, 0));
			r.setBackgroundColorRes(corFundoInstrucoes.getResourceId(i, 0));
			r.setEnabled(true);

			instrucoes.add(r);
		}

		imagemInstrucoes.recycle();
		tituloInstrucoes.recycle();
		descricoesInstrucoes.recycle();
		corFundoInstrucoes.recycle();

		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(InstrucoesContaActivity.class).getClass());
		intent.putExtra(InstrucoesActivity.EXTRA_INSTRUCOES, instrucoes);
		startActivityForResult(intent, 3000);
	}

	/**
	 * Shares request code 3001 with openAccountScreen, so both results go through the same token
	 * handling in onActivityResult.
	 */
	private void openMigrationScreen() {
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(InstrucoesMigracaoActivity.class).getClass());
		startActivityForResult(intent, 3001);
	}

	private void openAccountScreen() {
		final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(InstrucaoMigracaoActivity.class).getClass());
		startActivityForResult(intent, 3001);
	}

	/**
	 * Opens only while the user has neither accepted nor declined the data authorization, so an
	 * answer in either direction stops it from appearing again.
	 */
	private void openFullLabIntervention() {
		if (!FullLabHelper.hasAcceptedDataAuthorization(this) && !FullLabHelper.hasDeclinedDataAuthorization(this)) {
			final Intent intent = new Intent(this, RalratroPlazaApplication.getAppServices()
					.createActivity(IntervencaoFullLabActivity.class).getClass());
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1: item aberto, 3000: instruções, 3001: migração, 3002: ativar bluetooth
		if (requestCode == 1) {
			// RESULT_OK from a detail screen clears the flag so the following onResume keeps the
			// search view and its results open.
			if(resultCode == RESULT_OK) {
				collapseMenuNeeded = false;
			}
		} else if (requestCode == 3000) {
			if (resultCode == RESULT_OK) {
				// Accepting the instructions leads straight to account registration with code
				// 4000.
				openRegisterAccount();
			} else if (resultCode == RESULT_CANCELED) {
				final SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_pref_prefix), MODE_PRIVATE).edit();
				editor.putBoolean("primeiroAcesso", false);
				editor.commit();
			}
		} else if (requestCode == 3001) {
			// On success a non-empty loyalty token becomes the account token. The loyalty storage
			// is cleared whatever the result.
			if (resultCode == RESULT_OK && !LoyaltyStorage.getToken(this).equalsIgnoreCase("")) {
				AccountStorage.saveAccountCookie(this,
						LoyaltyStorage.getToken(this));
			}

			LoyaltyStorage.clear(this);
		} else if (requestCode == 3002) {
			if (resultCode == RESULT_OK) {
				checkBluetoothAndLocation();
			}
		}
	}

	/**
	 * Code 4000 has no branch in onActivityResult here, so its result is ignored by this class.
	 */
	protected void openRegisterAccount() {
		startActivityForResult(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(CadastrarContaActivity.class).getClass()), 4000);
	}

	protected void openParking() {
		startActivityForResult(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(EstacionamentoActivity.class).getClass()), 4000);
	}

	protected void openLoyaltyProgram() {
		final Cliente c = new Cliente(this);

		// The loyalty program opens only when both an account cookie and the client's modality
		// code are non-empty; otherwise the loyalty login screen opens, both with code 4000.
		if (!AccountStorage.getAccountCookie(this).equalsIgnoreCase("") && !c.getCodigoModalidade().equalsIgnoreCase("")) {
			startActivityForResult(new Intent(getApplicationContext(),
					RalratroPlazaApplication.getAppServices().createActivity(ProgramaDeFidelidadeActivity.class)
							.getClass()), 4000);
		} else {
			startActivityForResult(new Intent(getApplicationContext(),
					RalratroPlazaApplication.getAppServices().createActivity(LoginFidelidadeActivity.class).getClass()),
					4000);
		}
	}

	private void openChangePassword() {
		startActivity(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(TrocarSenhaContaActivity.class).getClass()));
	}

	protected void openShoppingServices() {
		final Intent servicosIntent = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(ListarServicosDoShoppingActivity.class).getClass());

		// Marks the services list as opened from the search results; code 1 keeps the search open
		// when it returns RESULT_OK.
		servicosIntent.putExtra("veioDaBuscaInteligente", true);

		startActivityForResult(servicosIntent, 1);
	}

	public void irParaShopping(View v) {
		startActivity(new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(ShoppingActivity.class).getClass()));
	}

	protected void openStoresByTag (String tag) {
		Intent listarLojasIntent = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(ListarLojasComTagActivity.class).getClass());
		// The tag is passed as the "tag" extra for the store list to filter by.
		listarLojasIntent.putExtra("tag", tag);
		startActivity(listarLojasIntent);
	}

	protected void openStores() {
		startActivity(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(ListarLojasActivity.class).getClass()));
	}

	protected void openFoodStores() {
		startActivity(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(ListarLojasAlimentacaoActivity.class).getClass()));
	}

	protected void openMovies() {
		startActivity(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(ListarFilmesActivity.class).getClass()));
	}

	protected void openEvents() {
		startActivity(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(ListarEventosActivity.class).getClass()));
	}

	protected void openPromotions() {
		startActivity(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(ListarPromocoesActivity.class).getClass()));
	}

	protected void openNewsList() {
		startActivity(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
				.createActivity(ListarNoticiasActivity.class).getClass()));
	}

	protected void openPromotionItem(Promotion2 promocao) {
		Intent i = null;

		// Easy and instant promotions go through EasyPromoLauncher with the account cookie and the
		// client's CPF; when it returns no intent, the generic PromocaoActivity is used with the
		// promotion as an extra.
		if (promocao.isEasyPromo() || promocao.isInstantPromo()) {
			final Cliente cliente = new Cliente(this);
			i = EasyPromoLauncher.createPromocaoIntent(this, promocao.getId(),
					promocao.isEasyPromo(), promocao.isInstantPromo(),
					AccountStorage.getAccountCookie(this),
					cliente.getCpf());
		}

		if (i == null) {
			i = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
					.createActivity(PromocaoActivity.class).getClass());

			i.putExtra("promocao", promocao);
		}

		startActivityForResult(i, 1);
	}

	/**
	 * Each item opener passes the object as an extra and uses request code 1, so a RESULT_OK
	 * return keeps the search open on resume.
	 */
	protected void openCouponItem(Offer cupom) {
		Intent i = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(VerCupomActivity.class).getClass());
		i.putExtra("cupom", cupom);
		startActivityForResult(i, 1);
	}

	protected void openMovieItem(Movie2 filme) {
		Intent i = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(FilmeActivity.class).getClass());
		i.putExtra("filme", filme);
		startActivityForResult(i, 1);
	}

	protected void openEventItem(Evento evento) {
		Intent i = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(EventoActivity.class).getClass());
		i.putExtra("evento", evento);
		startActivityForResult(i, 1);
	}

	protected void openStoreItem(Establishment loja) {
		Intent i = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(LojaActivity.class).getClass());
		i.putExtra("loja", loja);
		startActivityForResult(i, 1);
	}

	protected void openNewsItem(News noticia) {
		Intent i = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(NoticiaActivity.class).getClass());
		i.putExtra("noticia", noticia);
		startActivityForResult(i, 1);
	}

	protected void openOfferItem(Product oferta) {
		Intent i = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(GaleriaFotosOfertaActivity.class).getClass());
		i.putExtra("oferta", oferta);
		startActivityForResult(i, 1);
	}

	protected void openShowItem(Movie espetaculo) {
		Intent i = new Intent(getApplicationContext(),
				RalratroPlazaApplication.getAppServices().createActivity(EspetaculoActivity.class).getClass());
		i.putExtra("espetaculo", espetaculo);
		startActivityForResult(i, 1);
	}

	@Override
	public void conexaoRetornouComErro(HttpTask request) {
		// Only search requests are handled: the spinner is hidden, the no-result text shown and a
		// no-connection message displayed.
		if(request instanceof SearchRequest) {
			hideProgress();
			buscaSemResultado.setVisibility(View.VISIBLE);
			AlertDialogs.showMessage(DestaquesActivity.this, R.string.mensagem_sem_internet);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void conexaoRetornouComSucesso(HttpTask request) {
		if (request instanceof SearchRequest) {
			resultados.clear();
			// The list is replaced by the request's result object, which the new adapter below
			// wraps.
			resultados = (ArrayList<GrupoItens>) request.getResult();

			// Both branches log "buscar_conteudo_concluido" with the same fields; only the success
			// value and the no-result text visibility differ.
			if (resultados.size() > 0) {
				final Bundle b = new Bundle();
				b.putString("categoria", truncarFirebase(getString(R.string.ga_busca_inteligente)));
				b.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
				b.putString("termo", truncarFirebase(searchTerm));
				getAnalytics().logEvent("buscar_conteudo_concluido", b);

				buscaSemResultado.setVisibility(View.GONE);
			} else {
				final Bundle b = new Bundle();
				b.putString("categoria", truncarFirebase(getString(R.string.ga_busca_inteligente)));
				b.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				b.putString("termo", truncarFirebase(searchTerm));
				getAnalytics().logEvent("buscar_conteudo_concluido", b);

				buscaSemResultado.setVisibility(View.VISIBLE);
			}

			adapter = new SearchResultsAdapter(getBaseContext(), resultados);
			lista.setAdapter(adapter);

			hideProgress();

			// The click listener is set again on each success and reads the current adapter, so it
			// always maps positions to the latest results.
			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
					LabeledRecord item = (LabeledRecord) adapter.getItem(pos);
					Bundle b = new Bundle();
					b.putString("categoria", truncarFirebase(getString(R.string.ga_busca_inteligente)));
					b.putString("item_tipo", truncarFirebase(item.getLabel()));
					b.putString("item_id", truncarFirebase(item.getId()));

					b.putString("termo", truncarFirebase(searchTerm));
					getAnalytics().logEvent("selecionar_item_na_lista", b);

					// A null payload opens the shopping services list; other payloads open the
					// matching detail screen by type, and a type not listed here opens nothing
					// after the analytics event is logged.
					if (item.getPayload() == null) {
						openShoppingServices();
					} else if (item.getPayload() instanceof Evento) {
						openEventItem((Evento) item.getPayload());
					} else if (item.getPayload() instanceof Movie2) {
						openMovieItem((Movie2) item.getPayload());
					} else if (item.getPayload() instanceof Establishment) {
						openStoreItem((Establishment) item.getPayload());
					} else if (item.getPayload() instanceof Product) {
						openOfferItem((Product) item.getPayload());
					} else if (item.getPayload() instanceof Promotion2) {
						openPromotionItem((Promotion2) item.getPayload());
					} else if (item.getPayload() instanceof Movie) {
						openShowItem((Movie) item.getPayload());
					} else if (item.getPayload() instanceof Offer) {
						openCouponItem((Offer) item.getPayload());
					}
				}
			});
		}
	}
}
