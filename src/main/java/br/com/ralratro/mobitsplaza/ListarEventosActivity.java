/*
 * Fetches the list of events from the server and shows it in a list fragment, or an empty view
 * when there are none. onCreate starts with an empty list and calls reload, which resets the views
 * and calls fetchEventos to start an EventsRequest with a cancelable progress dialog. The outcome
 * arrives through the ConnectionListener callbacks: success replaces the list and refreshList
 * picks the empty view or a new ListarEventosFragment, while errors show a connection view or a
 * Snackbar. Selecting an event logs analytics and opens the event screen. The refresh item calls
 * reload, and onDestroy cancels a pending request.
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

import br.com.ralratro.mobitsplaza.adapters.EventListAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.EventsRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ListarEventosActivity extends BaseActivity implements ConnectionListener, ListarEventosFragment.OnEventoSelecionadoListener {

    /**
     * The request in flight, or null once the dialog is cancelled; onDestroy cancels it only while
     * it is set.
     */
    private EventsRequest eventosRequest;

    /**
     * Replaced whole by each successful response; onCreate sets it to an empty list.
     */
    protected ArrayList<Evento> eventos;
    protected ProgressDialog progressDialog;

    /**
     * The argument key shared with ListarEventosFragment.onCreate. It is static but not final, so
     * assigning it changes the key on both sides.
     */
    public static String KEY_EVENTOS = "eventos";

    /**
     * Sets the wrapper layout again, because refreshList sets it to null for an empty result, then
     * resets views and fetches.
     */
    private void reload() {
        this.setWrapperLayout(R.id.eventos_wrapper_layout);
        this.resetViews();
        fetchEventos();
    }

    @Override
    protected int getEmptyImage() {
        return R.drawable.sem_eventos;
    }

    @Override
    protected int getEmptyMessage() {
        return R.string.nao_ha_eventos;
    }

    protected void fetchEventos() {
        eventosRequest = new EventsRequest(this, AccountStorage.getAccountCookie(this));
        eventosRequest.start();

        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        // Cancelling aborts the request and nulls the reference; the null check skips the abort
        // when there is no request to cancel.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (eventosRequest != null) {
                    eventosRequest.cancelRequest();
                    eventosRequest = null;
                }
            }
        });
    }

    /**
     * Zero events clears the wrapper and shows the empty view instead of the fragment.
     */
    protected void refreshList() {
        if (eventos.size() == 0) {
            this.setWrapperLayout(null);
            this.showEmptyView(R.id.eventos_wrapper_layout, null);
            return;
        }

        showEventos(eventos);
    }

    @Override
    public void conexaoRetornouComErro(HttpTask request) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The exception itself is appended to the logged message, unlike the shows screen.
        Log.e(ListarEventosActivity.class.getSimpleName(), getResources().getString(R.string.erro_conexao_eventos) + request.getException());

        // Codes -1000 and -1002 show the connection error view in the wrapper; any other code
        // shows the exception's message in a long Snackbar.
        if (request.getException().getErrorCode() == -1000 || request.getException().getErrorCode() == -1002) {
            this.showConnectionErrorView(R.id.eventos_wrapper_layout);
        } else {
            Snackbar.make(findViewById(R.id.lista_eventos_layout), request.getException().getErrorMessage(), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask request) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Unchecked cast: the result is taken to be an ArrayList of Evento.
        eventos = (ArrayList<Evento>) request.getResult();
        refreshList();
    }

    @Override
    public void onBackPressed() {
        // The caller always gets RESULT_OK when the user goes back.
        this.setResult(RESULT_OK);
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lista_eventos);

        this.eventos = new ArrayList<Evento>();

        this.resetViews();
        this.reload();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (eventosRequest != null) {
            eventosRequest.cancelRequest();
            eventosRequest = null;
        }

        // Dismisses a dialog still showing when the activity is destroyed mid-load, so its window
        // does not leak.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The refresh item logs "recarregar_lista" under the event category, then calls reload; other
     * items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));

            this.getAnalytics().logEvent("recarregar_lista", params);

            reload();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_eventos));
    }

    @Override
    public void onEventoSelected(Evento evento, int posicao, EventListAdapter adapter) {
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
        params.putString("item_nome", truncarFirebase(evento.getName()));

        this.getAnalytics().logEvent("selecionar_item_na_lista", params);

        Intent intent = new Intent(this.getApplicationContext(),
                RalratroPlazaApplication.getAppServices().createActivity(EventoActivity.class).getClass());
        intent.putExtra("evento", evento);
        startActivity(intent);
    }

    /**
     * Passes the list under KEY_EVENTOS. replace keeps a single fragment in the container, and
     * commitAllowingStateLoss lets a response that arrives after state is saved still commit
     * without throwing.
     */
    protected void showEventos(ArrayList<Evento> eventos) {
        ListarEventosFragment fragment = RalratroPlazaApplication.getAppServices().createFragment(ListarEventosFragment.class);

        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_EVENTOS, eventos);

        fragment.setArguments(args);

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.eventos_lista_frag, fragment);
        transaction.commitAllowingStateLoss();
    }
}
