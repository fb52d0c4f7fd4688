/*
 * Lists parking discount promotions for one parking ticket and returns to the caller when the user
 * completes one. onCreate reads the ticket from the launching intent and builds the client
 * session. carregarLista then opens a cancelable progress dialog and starts a
 * GaragePromoListRequest with the ticket number and the session uuid. The ConnectionListener
 * callbacks dismiss the dialog and show the list fragment, an empty view or an error. A selected
 * item opens the detail screen for result with code 101. A RESULT_OK from that screen is passed
 * back unchanged and this activity finishes, while the back key reports RESULT_CANCELED.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ParkingPromotionsAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.GaragePromoListRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.model.Promotion;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ListarPromocoesEstacionamentoWPSActivity extends BaseActivity
        implements ConnectionListener,
                   ListarPromocoesEstacionamentoWPSFragment.OnEstacionamentoSelecionadoListener {
    /**
     * Latest list from the server; it starts empty and is replaced by each successful response.
     */
    private ArrayList<Promotion> estacionamentos;
    /**
     * Live request; set to null after a dialog cancel or in onDestroy, so a cancelled request is
     * not cancelled again.
     */
    private GaragePromoListRequest conexao;
    protected ProgressDialog progressDialog;
    /**
     * Ticket read from the "ticket" extra. iniciarConexao reads its number, so the launching
     * intent must carry it. The same ticket is forwarded to the detail screen.
     */
    private ParkingTicket3 ticket;
    /**
     * Client session built in onCreate; its uuid goes into every list request.
     */
    private Cliente sessao;

    private void carregarLista() {
        // Takes any earlier empty or error view off the wrapper before the reload starts.
        hideMessageView(Integer.valueOf(R.id.promocoes_estacionamento_wrapper_layout));
        resetViews();
        iniciarConexao();
    }

    private void iniciarConexao() {
        // inicia a conexao para download da lista de promocoes de estacionamento
        
        // mostra dialogo de progresso indeterminado enquanto o download eh realizado
        progressDialog = ProgressDialog.show(this, null, 
                        getString(R.string.carregando), true);
        // Cancelling the dialog cancels the request and forgets it through the listener below.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (conexao != null) {
                    conexao.cancelRequest();
                    conexao = null;
                }
            }
        });

        // cria objeto de conexao
        conexao = new GaragePromoListRequest(this, this,
                        ticket.getNumber(), sessao.getUuid());

        // executa a conexao
        conexao.start();
    }

    private void mostrarLista() {
        // An empty list shows the activity's empty view, with the no-discounts message, instead of
        // a fragment.
        if (estacionamentos.size() == 0) {
            hideMessageView(null);
            showEmptyView(Integer.valueOf(R.id.promocoes_estacionamento_wrapper_layout), null);
            return;
        }
        exibirFragmento(estacionamentos);
    }

    @Override
    protected int getEmptyImage() {
        return R.drawable.sem_promocoes;
    }

    @Override
    protected int getEmptyMessage() {
        return R.string.nao_ha_descontos;
    }

    @Override
    public void conexaoRetornouComErro(HttpTask request) {
        // The dialog is closed before the error is shown.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        String tag = ListarPromocoesEstacionamentoWPSActivity.class.getSimpleName();
        String msg = getResources().getString(R.string.erro_conexao_promocoes);
        Log.e(tag, msg);

        // os codigos -1000 e -1002 exibem o aviso de erro na propria tela
        if (request.getException().getErrorCode() == -1000
                || request.getException().getErrorCode() == -1002) {
            showConnectionErrorView(R.id.promocoes_estacionamento_wrapper_layout);
        }
        else {
            // Any other code keeps the current screen and shows the request's error message in a
            // snackbar over the list layout.
            Snackbar mensagem = Snackbar.make(findViewById(
                    R.id.lista_promocoes_estacionamento_layout),
                    request.getException().getErrorMessage(), Snackbar.LENGTH_LONG);
            mensagem.show();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask request) {
        // Unchecked cast: the request result is expected to hold the parsed Promotion list.
        estacionamentos = (ArrayList<Promotion>) request.getResult();

        mostrarLista();

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Only a successful return from the detail screen (code 101) finishes this screen, passing
        // its data intent up unchanged. A cancelled detail screen leaves the list open.
        if (request == 101 && result == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, so the caller can tell a back press from a
        // completed discount.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_promocoes_estacionamento);
        sessao = new Cliente(this);
        estacionamentos = new ArrayList<Promotion>();
        Intent intent = getIntent();
        // getIntent is checked before the ticket extra is read.
        if (intent != null) {
            ticket = intent.getParcelableExtra("ticket");
        }

        resetViews();
        carregarLista();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed only while it is showing; the request is then cancelled and
        // dropped together with the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (conexao != null) {
            conexao.cancelRequest();
            conexao = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle params = new Bundle();
            params.putString("categoria",
                    truncarFirebase(getString(R.string.ga_descontos_estacionamento)));
            getAnalytics().logEvent("recarregar_lista", params);
            carregarLista();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Here the screen name is set before super.onResume runs.
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_descontos_estacionamento));
        super.onResume();
    }

    @Override
    public void onEstacionamentoSelecionado(Promotion promocao, int position,
            ParkingPromotionsAdapter adapter) {
        String customIdentifier = promocao.getSystemId() + ":" + promocao.getTitle();

        Bundle params = new Bundle();
        params.putString("categoria",
                truncarFirebase(getString(R.string.ga_descontos_estacionamento)));
        // The analytics event carries the system id as item id and the title as item name, both
        // truncated.
        params.putString("item_id", truncarFirebase(String.valueOf(promocao.getSystemId())));
        params.putString("item_nome", truncarFirebase(promocao.getTitle()));
        getAnalytics().logEvent("selecionar_item_na_lista", params);

        // The target class is taken from the instance the app services factory creates for
        // PromocaoEstacionamentoWPSActivity.
        Intent intent = new Intent(getApplicationContext(),
                                   RalratroPlazaApplication.getAppServices().createActivity(PromocaoEstacionamentoWPSActivity.class).getClass());
        intent.putExtra("promocaoEstacionamento", promocao);
        // The ticket is forwarded, so the detail screen works on the same ticket this list was
        // loaded for.
        intent.putExtra("ticket", ticket);

        // Request code 101 is the one onActivityResult checks before finishing.
        startActivityForResult(intent, 101);
    }

    protected void exibirFragmento(ArrayList<Promotion> estacionamentos) {
        ListarPromocoesEstacionamentoWPSFragment frag =
            RalratroPlazaApplication.getAppServices().createFragment(ListarPromocoesEstacionamentoWPSFragment.class);
        Bundle args = new Bundle();
        // The key "promocoesEstacionamento" matches the one
        // ListarPromocoesEstacionamentoWPSFragment reads in onCreate.
        args.putParcelableArrayList("promocoesEstacionamento", estacionamentos);
        frag.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.promocoes_estacionamento_lista_frag, frag);
        transaction.commitAllowingStateLoss();
    }
}
