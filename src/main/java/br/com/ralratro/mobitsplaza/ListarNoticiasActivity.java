/*
 * fetchNoticias starts a NoticiasThread that reports to a Handler on the main looper. The
 * noticiasThread field marks the fetch in progress: handleMessage drops a message when the field
 * is null or cancelled, and clears it when it accepts one. cancelarBusca, called from the dialog's
 * cancel listener and from onDestroy, cancels the thread and clears the field too. An accepted
 * list is shown through mostrarNoticias, whose item tap logs an analytics event and opens
 * NoticiaActivity.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.NewsAdapter;
import br.com.ralratro.mobitsplaza.conexao.NoticiasThread;
import br.com.ralratro.mobitsplaza.model.News;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import java.util.List;

/**
 * Lists the items of the news RSS (NoticiasThread). Selecting one opens NoticiaActivity.
 */
public class ListarNoticiasActivity extends BaseActivity {

    private NoticiasThread noticiasThread;
    private NewsAdapter adapter;
    protected ProgressDialog progressDialog;

    /**
     * Receives the single message of each fetch: the list, or null with the thread's error code.
     * A cancelled fetch is ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // The local copy is needed because the field is cleared just below, and the error path
            // still reads the thread's error code.
            NoticiasThread thread = noticiasThread;
            if (thread == null || thread.isCancelled()) {
                return;
            }
            // Clearing the field makes any later message for this fetch fall into the early return
            // above.
            noticiasThread = null;
            // Because handleMessage runs on the main looper, it cannot run until fetchNoticias has
            // returned, so the dialog exists by now; the check covers a dialog that is no longer
            // showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            List<News> noticias = (List<News>) msg.obj;
            if (noticias == null) {
                Log.e(ListarNoticiasActivity.class.getSimpleName(), "Erro ao buscar noticias: " + thread.getErrorCode());
                showConnectionErrorView(R.id.noticias_wrapper_layout);
            } else if (noticias.isEmpty()) {
                showEmptyView(R.id.noticias_wrapper_layout, null);
            } else {
                mostrarNoticias(noticias);
            }
        }
    };

    /**
     * Starts the fetch, then shows a cancelable progress dialog. Cancelling stops the fetch.
     */
    protected void fetchNoticias() {
        // The thread starts before the dialog is created, which is still fine: its message is only
        // handled on the main thread once this method has returned.
        noticiasThread = new NoticiasThread(handler);
        noticiasThread.startFetch();

        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelarBusca();
            }
        });
    }

    private void cancelarBusca() {
        if (noticiasThread != null) {
            noticiasThread.cancel();
            noticiasThread = null;
        }
    }

    private void mostrarNoticias(List<News> noticias) {
        ListView lista = (ListView) findViewById(R.id.lista_noticias_lista);
        adapter = new NewsAdapter(this, noticias);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is marked in the adapter before the detail screen opens.
                adapter.setSelectedPosition(position);
                abrirNoticia(adapter.getItem(position));
            }
        });
    }

    private void abrirNoticia(News noticia) {
        Bundle params = new Bundle();
        // Both values go through truncarFirebase before the event is logged and the detail screen
        // starts.
        params.putString("categoria", truncarFirebase(getString(R.string.ga_noticia)));
        params.putString("item_nome", truncarFirebase(noticia.getTitle()));
        getAnalytics().logEvent("selecionar_item_na_lista", params);

        Intent intent = new Intent(getApplicationContext(),
                RalratroPlazaApplication.getAppServices().createActivity(NoticiaActivity.class).getClass());
        intent.putExtra("noticia", noticia);
        startActivity(intent);
    }

    @Override
    protected int getEmptyMessage() {
        return R.string.nao_ha_noticias;
    }

    @Override
    public void onBackPressed() {
        // Back always answers RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_noticias);

        // savedInstanceState is not checked, so every creation, including one after a
        // configuration change, starts a new fetch.
        fetchNoticias();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_noticias));
    }

    @Override
    protected void onDestroy() {
        // Stops a fetch still running so that its message is ignored once the activity is gone.
        cancelarBusca();
        // The dialog is dismissed so it is not left attached to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
