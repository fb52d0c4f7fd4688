/*
 * Loads the list of shows from the server and shows it in a list fragment, or an empty view when
 * there are none. onCreate starts with an empty list and calls setupScreen, which resets the views
 * and calls fetchEspetaculos to start a ShowsRequest with a cancelable progress dialog. The
 * activity is handed to the request and gets the outcome through its ConnectionListener callbacks.
 * On success the result replaces the list and refreshList chooses between the empty view and a new
 * ListarEspetaculosFragment. The refresh menu item reruns setupScreen, and onDestroy cancels a
 * request still held.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ShowListAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.ShowsRequest;
import br.com.ralratro.mobitsplaza.model.Movie;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ListarEspetaculosActivity extends BaseActivity implements ConnectionListener, ListarEspetaculosFragment.OnEspetaculoSelecionadoListener {

    /**
     * Starts as an empty list in onCreate; each successful response replaces the whole list rather
     * than adding to it.
     */
    private ArrayList<Movie> espetaculos;

    /**
     * The request in flight, or null after the user cancels the dialog; onDestroy cancels it only
     * while it is still set.
     */
    protected ShowsRequest espetaculosRequest;
    /**
     * Created anew by each fetch; both connection callbacks dismiss it before updating the screen.
     */
    protected ProgressDialog progressDialog;

    @Override
    protected int getEmptyImage() {
        return R.drawable.sem_pecas;
    }

    @Override
    protected int getEmptyMessage() {
        return R.string.nao_ha_programacao;
    }

    /**
     * Restores the wrapper layout, which refreshList sets to null for an empty result, before
     * resetting views and fetching again; used on create and by the refresh item.
     */
    protected void setupScreen() {
        this.setWrapperLayout(R.id.espetaculos_wrapper_layout);
        this.resetViews();
        fetchEspetaculos();
    }

    protected void fetchEspetaculos() {
        // The stored account cookie goes with the request, and the activity is passed as the
        // request's first argument.
        espetaculosRequest = new ShowsRequest(this, AccountStorage.getAccountCookie(this));
        espetaculosRequest.start();

        // The dialog is indeterminate and cancelable. Cancelling it aborts the request and drops
        // the reference, so onDestroy will not cancel it a second time.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                espetaculosRequest.cancelRequest();
                espetaculosRequest = null;
            }
        });
    }

    /**
     * With zero shows the wrapper is cleared and the empty view is shown in place of the fragment;
     * otherwise the list goes to showEspetaculos.
     */
    protected void refreshList() {
        if (espetaculos.size() == 0) {
            this.setWrapperLayout(null);
            this.showEmptyView(R.id.espetaculos_wrapper_layout, null);
            return;
        }

        showEspetaculos(espetaculos);
    }

    @Override
    public void onEspetaculoSelected(Movie espetaculo, int posicao, final ShowListAdapter adapter) {
        // The class to launch comes from the app services' createActivity result, and the chosen
        // show travels as the "espetaculo" extra.
        Intent intent = new Intent(this.getApplicationContext(),
                RalratroPlazaApplication.getAppServices().createActivity(EspetaculoActivity.class).getClass());
        intent.putExtra("espetaculo", espetaculo);
        startActivity(intent);
    }

    @Override
    public void conexaoRetornouComErro(HttpTask request) {
        // The dialog is dismissed first so the error view or Snackbar is not hidden behind it.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Log.e(ListarEspetaculosActivity.class.getSimpleName(), getResources().getString(R.string.erro_conexao_espetaculos));

        // Error codes -1000 and -1002 replace the wrapper with the connection error view; any
        // other code only shows the exception's message in a short Snackbar.
        if (request.getException().getErrorCode() == -1000 || request.getException().getErrorCode() == -1002) {
            showConnectionErrorView(R.id.espetaculos_wrapper_layout);
        } else {
            Snackbar.make(findViewById(R.id.lista_espetaculos_layout), request.getException().getErrorMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask httpTask) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Unchecked cast: the task result is taken to be an ArrayList of Movie.
        espetaculos = (ArrayList<Movie>) httpTask.getResult();
        refreshList();
    }

    @Override
    public void onBackPressed() {
        // The caller always receives RESULT_OK when the user leaves with back.
        this.setResult(RESULT_OK);
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before resetViews and setupScreen, which work on views inside it.
        this.setContentView(R.layout.lista_espetaculos);

        this.espetaculos = new ArrayList<Movie>();

        this.resetViews();
        this.setupScreen();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (espetaculosRequest != null) {
            espetaculosRequest.cancelRequest();
            espetaculosRequest = null;
        }

        // The null check covers a dialog that was never created; dismissing a dialog that is still
        // showing avoids leaking its window when the activity goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * The refresh item logs "recarregar_lista" with the category name cut by truncarFirebase, then
     * reloads; any other item is passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_espetaculo)));

            this.getAnalytics().logEvent("recarregar_lista", params);

            setupScreen();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics screen name is set on every resume, not only on the first.
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_espetaculos));
    }

    /**
     * Builds the fragment through the app services and passes the list under "espetaculos", the
     * key ListarEspetaculosFragment reads. replace keeps one list fragment in the container, and
     * commitAllowingStateLoss lets a late response commit after state has been saved, where commit
     * would throw.
     */
    protected void showEspetaculos(ArrayList<Movie> espetaculos) {
        ListarEspetaculosFragment fragment = RalratroPlazaApplication.getAppServices().createFragment(ListarEspetaculosFragment.class);

        Bundle args = new Bundle();
        args.putParcelableArrayList("espetaculos", espetaculos);

        fragment.setArguments(args);

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.espetaculos_lista_frag, fragment);
        transaction.commitAllowingStateLoss();
    }
}
