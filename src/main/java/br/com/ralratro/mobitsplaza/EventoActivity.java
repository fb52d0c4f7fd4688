/*
 * Shows one event's details. onCreate takes the Evento parcel from the intent, and it acts only
 * when the details fragment does not already exist. If the event already has a description, it
 * hands the event straight to EventoFragment. Otherwise it first fetches the event with
 * EventDetailRequest behind a cancelable progress dialog. The request reports back through the
 * ConnectionListener callbacks, which dismiss the dialog and then either swap in the server result
 * and attach the fragment, or show an error snackbar that closes the activity. The dialog and the
 * pending request are shared fields released in onDestroy.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.EventDetailRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class EventoActivity extends BaseActivity implements ConnectionListener {

    /**
     * Event being shown. It starts as the intent parcel and is replaced by the server result once
     * the detail request succeeds.
     */
    protected Evento evento;

    protected ProgressDialog progressDialog;

    private EventDetailRequest eventoRequest;

    /**
     * Set from the veioDePush intent extra. When it is true, onCreate logs an analytics event for
     * the notification opening.
     */
    protected boolean openedFromPush;

    /**
     * Busca o evento no servidor através do <code>EventDetailRequest</code>.
     */
    private void buscarEvento() {
        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        this.progressDialog.setCancelable(true);
        // Cancelling the dialog cancels the request and drops the reference, so onDestroy has
        // nothing left to cancel.
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (eventoRequest != null) {
                    eventoRequest.cancelRequest();
                    eventoRequest = null;
                }
            }
        });

        // The stored account cookie goes with the request, and this activity is the
        // ConnectionListener that receives its result.
        this.eventoRequest = new EventDetailRequest(this, this.evento, AccountStorage.getAccountCookie(this));
        this.eventoRequest.start();
    }

    /**
     * Decide se precisa buscar o evento no servidor ou se já possui todos os dados e pode exibi-los direto no
     * fragment.
     */
    private void carregarDetalhes() {
        // A non-null description is taken as the sign that the parcel already holds the full
        // event, so no server call is made.
        if (this.evento.getDescription() != null) {
            mostrarFragmento();
        } else {
            buscarEvento();
        }
    }

    /**
     * Substitui o layout desta activity pelo seu respectivo fragment.
     */
    private void mostrarFragmento() {
        EventoFragment eventoFragment = RalratroPlazaApplication.getAppServices().createFragment(EventoFragment.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("evento", this.evento);
        eventoFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.eventos_detalhes_frag, eventoFragment);
        // Allowing state loss lets the commit run even when the network callback arrives after the
        // activity has saved its state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void conexaoRetornouComErro(HttpTask request) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Snackbar snackbar = Snackbar.make(
                this.findViewById(R.id.evento_layout),
                R.string.erro_ao_buscar_evento,
                Snackbar.LENGTH_LONG);
        // Finishing on any dismissal, whether by timeout or swipe, keeps the user from staying on
        // a screen whose details never loaded.
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                finish();
            }
        });
        snackbar.show();
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask request) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The fetched event replaces the partial one before mostrarFragmento puts it into the
        // fragment arguments.
        this.evento = (Evento) request.getResult();
        mostrarFragmento();
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK whenever the user leaves with the back button.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.evento);

        Intent intent = getIntent();
        String textoNotificacao = "";
        if (intent != null) {
            this.evento = intent.getParcelableExtra("evento");
            openedFromPush = intent.getBooleanExtra("veioDePush", false);
            textoNotificacao = intent.getStringExtra("textoNotificacao");

            // Skipping when the container already holds a fragment keeps a recreated activity,
            // whose fragment the manager restores, from adding a second one or fetching again.
            if (this.evento != null
                    && getSupportFragmentManager().findFragmentById(R.id.eventos_detalhes_frag) == null) {
                carregarDetalhes();
            }
        }
        if (openedFromPush) {
            // registra o evento no Firebase
            Bundle firebaseParams = new Bundle();
            firebaseParams.putString("categoria", truncarFirebase(this.getString(R.string.ga_notificacao)));
            firebaseParams.putString("mensagem", truncarFirebase(textoNotificacao));
            getAnalytics().logEvent("abrir_notificacao", firebaseParams);
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A request still pending when the activity is destroyed is cancelled and released, the
        // same way the dialog's cancel listener does it.
        if (eventoRequest != null) {
            eventoRequest.cancelRequest();
            eventoRequest = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up navigation goes to the event list. CLEAR_TOP with SINGLE_TOP brings back an
            // existing list activity in the task and removes those above it, rather than creating
            // a new copy.
            Intent intent = new Intent(getApplicationContext(), ListarEventosActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
