/*
 * Lets the user type or scan a parking-ticket number and queries it through NeposCaptureRequest,
 * using the customer's NEPOS id and token. A ClientProfileRequest runs at the same time, and both
 * report back to this fragment as its ConnectionListener. A profile response only saves the
 * customer and, if the NEPOS term is no longer in force, cancels both requests and closes the
 * screen. A capture response opens the ticket payment screen with request 2001. Errors close the
 * progress dialog, show a snackbar or a session-expired alert, and send metrics and analytics.
 * Scanned codes are reduced to digits and then follow the same pagar path as typed ones.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.ClientProfileRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.MetricsRequest;
import br.com.ralratro.mobitsplaza.conexao.NeposCaptureRequest;
import br.com.ralratro.mobitsplaza.model.CaptureResult;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.RatingPrompt;

import com.google.android.material.snackbar.Snackbar;

public class EstacionamentoNEPOSFragment extends EstacionamentoFragment implements ConnectionListener {

    private EditText codBarra;
    /**
     * Created in onCreateView. Its NEPOS id, token and uuid are read by the query and the metrics
     * requests.
     */
    private Cliente cliente;
    private NeposCaptureRequest conexaoConsultarTicket;
    /**
     * Shared by both requests. An error from either one closes it, but a profile success leaves it
     * open until the capture finishes or the fragment is destroyed.
     */
    private ProgressDialog carregando;
    /**
     * Taken from ESCANEAR_DISPONIVEL in the activity's meta-data, and true when that cannot be
     * read.
     */
    private boolean escanear;
    private ClientProfileRequest conexaoObterConta;

    /**
     * Prefills the field with the last scanned code and shows the scanner row only when escanear
     * is true.
     */
    private void criarLayoutParaPagamento(View view) {

        codBarra = (EditText) view.findViewById(R.id.estacionamento_nepos_numero_ticket);

        codBarra.setText(codBarraString);
        Button pagar = (Button) view.findViewById(R.id.estacionamento_nepos_consultar_ticket);
        pagar.setOnClickListener(v -> pagar());

        if (!escanear) {
            LinearLayout escanearLinearLayout = (LinearLayout) view.findViewById(R.id.estacionamento_nepos_layout_escanear);
            escanearLinearLayout.setVisibility(View.GONE);
        } else {
            LinearLayout escanearLinearLayout = (LinearLayout) view.findViewById(R.id.estacionamento_nepos_layout_escanear);
            escanearLinearLayout.setVisibility(View.VISIBLE);

            Button scannerTicket = (Button) view.findViewById(R.id.estacionamento_nepos_scanner_ticket);
            scannerTicket.setOnClickListener(v -> escanearCodigoBarras(2031));
        }
    }

    /**
     * The two requests start one after the other and their responses can arrive in either order;
     * conexaoRetornouComSucesso tells them apart by type.
     */
    private void iniciarConexaoConsultarTicket() {
        carregando = ProgressDialog.show(getActivity(), null, getString(R.string.consultando), true);
        carregando.setCancelable(false);

        conexaoObterConta = new ClientProfileRequest(this, AccountStorage.getAccountCookie(getActivity()));
        conexaoObterConta.start();

        conexaoConsultarTicket = new NeposCaptureRequest(this);
        conexaoConsultarTicket.setUserId(cliente.getCodigoNepos());
        conexaoConsultarTicket.setToken(cliente.getTokenNepos());
        conexaoConsultarTicket.setCardNumber(codBarra.getText().toString());

        // 1 quando o código digitado difere do último lido pelo leitor
        int origem;
        // Example: a scanned "123" left as typed gives 0. Editing it to "1234", or typing anything
        // when nothing was ever scanned (codBarraString is null, so the comparison is false),
        // gives 1.
        if (codBarra.getText().toString().equalsIgnoreCase(codBarraString))
            origem = 0;
        else
            origem = 1;

        conexaoConsultarTicket.setCaptureType(origem);
        conexaoConsultarTicket.start();
    }

    /**
     * Keeps only the digits, so "12-34 A" becomes "1234". A code with no digits, such as "ABC",
     * becomes empty and shows the invalid-ticket snackbar; the caller checks for the empty string
     * itself.
     */
    private void removerNaoNumericos() {

        codBarraString = codBarraString.replaceAll("[^0-9]", "");

        if (codBarraString.isEmpty()) {
            Snackbar.make(getView(), R.string.ticket_invalido_nepos, Snackbar.LENGTH_SHORT).show();
            return;
        }

    }

    @Override
    public void conexaoRetornouComErro(HttpTask task) {

        // A null context means the fragment has been detached, so the response is dropped before
        // any view or resource is touched.
        if(getContext() == null)
            return;

        if (carregando.isShowing())
            carregando.dismiss();

        // Code -401 cancels the query, clears the stored account cookie and shows a non-cancelable
        // alert whose OK goes to irParaInicio.
        if (task.getException().getErrorCode() == -401) {

            conexaoConsultarTicket.cancelRequest();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> irParaInicio(getActivity()));
            builder.setCancelable(false);
            builder.show();
            AccountStorage.clearAccountCookie(getActivity());
        } else {

            String textoSnackbar = getString(R.string.erro_conexao_consultar_ticket);
            // For -422 the server's message is shown, for example "Ticket não encontrado". An
            // empty message falls back to the generic lookup error, and every other code uses the
            // default ticket-query text.
            if (task.getException().getErrorCode() == -422) {
                textoSnackbar = task.getException().getErrorMessage();
                if (task.getException().getErrorMessage().equalsIgnoreCase(""))
                    textoSnackbar = getString(R.string.erro_conexao_consulta);
            }


            Snackbar.make(getView(), textoSnackbar, Snackbar.LENGTH_SHORT).show();
        }
        // Sends metrics only while the query request is still referenced; onDestroy sets it back
        // to null.
        if (conexaoConsultarTicket != null) {

            MetricsRequest metricsRequest = new MetricsRequest(task, "consulta_ticket", cliente.getUuid(), codBarra.getText().toString());
            metricsRequest.setError(true);
            metricsRequest.setErrorLabel(task.getException().getErrorMessage());
            metricsRequest.start();
        }

        RatingPrompt.recordFragmentError(this);

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        params.putString("mensagem", truncarFirebase(task.getException().getErrorMessage()));
        params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
        getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask task) {

        if(getContext() == null)
            return;

        // The profile response is saved through a local variable, so the cliente field used for
        // uuid and NEPOS credentials keeps its existing object.
        if(task instanceof ClientProfileRequest){
            Cliente cliente = (Cliente) task.getResult();
            cliente.salvar(requireContext());

            if(!cliente.isTermoNeposVigente()){
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.erro);
                builder.setMessage(R.string.erro_compartilhamento_revogado);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> requireActivity().finish());
                builder.setCancelable(false);
                builder.show();
                // Cancelling both requests keeps a pending capture response from opening the
                // payment screen after the term has been revoked.
                conexaoObterConta.cancelRequest();
                conexaoConsultarTicket.cancelRequest();
            }

            return;
        }

        if (carregando.isShowing())
            carregando.dismiss();

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
        getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

        CaptureResult ticket = (CaptureResult) task.getResult();
        ticket.setBarcode(codBarra.getText().toString());

        if (conexaoConsultarTicket != null) {
            MetricsRequest metricsRequest = new MetricsRequest(task, "consulta_ticket", cliente.getUuid(), codBarra.getText().toString());
            metricsRequest.start();
        }
        // The activity class is resolved through the app services. The payment screen is started
        // from the host activity with request 2001, so EstacionamentoActivity can close itself if
        // that screen reports an expired session.
        Intent i = new Intent(getActivity().getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(PagarTicketNEPOSActivity.class).getClass());
        i.putExtra("ticketNEPOS", ticket);
        getActivity().startActivityForResult(i, 2001);

        // Clears both the field and codBarraString after the ticket is handed off, so the next
        // lookup starts from an empty field.
        limparCampos();
    }

    @Override
    protected void limparCampos() {
        super.limparCampos();
        codBarra.setText("");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.estacionamento_nepos_frag, container, false);
        cliente = new Cliente(getActivity());

        try {
            PackageManager packageManager = getActivity().getPackageManager();
            // Reads this activity's own manifest entry. A missing meta-data bundle throws on
            // getBoolean and ends in the catch, which turns scanning on.
            ActivityInfo activityInfo = packageManager.getActivityInfo(getActivity().getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            Bundle metaData = activityInfo.metaData;
            escanear = metaData.getBoolean("ESCANEAR_DISPONIVEL", true);
        } catch (Exception ex) {
            escanear = true;
        }

        criarLayoutParaPagamento(view);
        return view;
    }

    /**
     * Cancels any request still running and drops the references, so the metrics checks in the
     * callbacks see null. The progress dialog is dismissed if one was ever created.
     */
    @Override
    public void onDestroy() {

        if (conexaoConsultarTicket != null) {
            conexaoConsultarTicket.cancelRequest();
            conexaoConsultarTicket = null;
        }

        if(conexaoObterConta != null){
            conexaoObterConta.cancelRequest();
            conexaoObterConta = null;
        }

        if (carregando != null)
            carregando.dismiss();

        super.onDestroy();
    }

    /**
     * Used by the pay button and, through pagarTicketLeitor, after a scan. Nothing is logged or
     * started unless the field passes verificarTicketValido.
     */
    public void pagar() {
        if (!verificarTicketValido(codBarra.getText().toString()))
            return;

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
        getmFirebaseAnalytics().logEvent("consultar_item", params);

        iniciarConexaoConsultarTicket();
    }

    @Override
    protected void pagarTicketLeitor() {

        // A null or empty scan skips the cleanup and falls through to pagar with whatever the
        // field holds. A scan with no digits leaves the field empty and stops here.
        if (codBarraString != null && codBarraString.length() > 0) {
            removerNaoNumericos();

            codBarra.setText(codBarraString);

            if (codBarraString.isEmpty())
                return;
        }

        pagar();
    }

    /**
     * Checks only for zero length, so text made only of spaces or letters is accepted and sent to
     * the server.
     */
    protected boolean verificarTicketValido(String codigo) {
        // Verifica se o número não está vazio
        if (codigo.length() == 0) {
            Snackbar.make(getView(), R.string.numero_ticket_vazio, Snackbar.LENGTH_SHORT).show();
            return false;

        }
        return true;
    }


}
