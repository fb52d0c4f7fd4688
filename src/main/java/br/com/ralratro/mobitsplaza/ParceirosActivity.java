/*
 * Shows the user's consent to each of four partner integrations as a card that can be revoked, and
 * sends the revocation to the server. loadCards rebuilds the list from a fresh Cliente, adding a
 * card only for partners whose consent flag is set, or shows an empty state when none qualify.
 * Tapping revoke and confirming opens a progress dialog and starts a
 * RevogacaoConsentimentoRequest. The two ConnectionListener callbacks close that dialog, log the
 * outcome, and either save the returned Cliente and rebuild the list or show the server's error.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.RevogacaoConsentimentoRequest;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import java.util.Date;

public class ParceirosActivity extends BaseActivity implements ConnectionListener {

    /**
     * Container for the inflated partner cards; loadCards empties it before each rebuild so cards
     * are not duplicated.
     */
    private LinearLayout layoutList;
    /**
     * Holds the most recent revocation request, so onDestroy can cancel it; each confirmed revoke
     * replaces it.
     */
    private RevogacaoConsentimentoRequest revokeRequest;
    /**
     * Created only when a revocation is confirmed, so the callbacks that dismiss it assume a
     * request was started through that path.
     */
    private ProgressDialog progressDialog;

    private void loadCards() {
        layoutList.removeAllViews();

        Cliente cliente = new Cliente(this);
        boolean valueAdded = false;
        // The non-short-circuit |= makes all four partner checks run even after one has added a
        // card.
        valueAdded |= revokeNepos(cliente);
        valueAdded |= revokeFoodstop(cliente);
        valueAdded |= revokeScardlet(cliente);
        valueAdded |= revokeTagme(cliente);

        if (!valueAdded) {
            showEmptyState();
        }
    }

    private void dismissProgressDialog() {
        // Guards against dismissing a dialog that is already closed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showEmptyState() {
        LinearLayout listaVaziaLayout = findViewById(R.id.lista_vazia_layout);
        listaVaziaLayout.setVisibility(View.VISIBLE);
        TextViewCustomFont textoVazio = listaVaziaLayout.findViewById(R.id.lista_vazia_texto);
        textoVazio.setText(R.string.lista_parceiro_lista_vazia);
        ImageView imgVazio = listaVaziaLayout.findViewById(R.id.lista_vazia_img);
        imgVazio.setImageDrawable(getDrawable(R.drawable.sem_compartilhar));
    }

    private boolean revokeFoodstop(Cliente cliente) {
        // getIdentifier returns 0 when the named string is not in this build's resources, so a
        // partner can be left out by omitting its strings.
        final int foodstopNameResId = getResources().getIdentifier("foodstop_nome", "string", getPackageName());
        final int foodstopPartnerResId = getResources().getIdentifier("foodstop_parceiro", "string", getPackageName());
        final int foodstopDataResId = getResources().getIdentifier("foodstop_dados", "string", getPackageName());

        // The card is skipped when consent is not flagged or when the name or partner string is
        // absent; the data string is not part of this check.
        if (!cliente.isAceitoOnyoWeb() || foodstopNameResId == 0 || foodstopPartnerResId == 0) {
            return false;
        }

        addPartnerRow(foodstopNameResId, foodstopPartnerResId, foodstopDataResId, cliente.getTermoAceitoOnyoWeb(), cliente.getTermoRevogadoOnyoWeb(),
                "/api/v2/integracao/redirecionamento/onyo_web/revogar.json");
        return true;
    }

    private boolean revokeScardlet(Cliente cliente) {
        final int scardletNameResId = getResources().getIdentifier("scardlet_nome", "string", getPackageName());
        final int scardletPartnerResId = getResources().getIdentifier("scardlet_parceiro", "string", getPackageName());
        final int scardletDataResId = getResources().getIdentifier("scardlet_dados", "string", getPackageName());

        if (!cliente.isAceitoScardlet() || scardletNameResId == 0 || scardletPartnerResId == 0) {
            return false;
        }

        addPartnerRow(scardletNameResId, scardletPartnerResId, scardletDataResId, cliente.getTermoAceitoScardlet(), cliente.getTermoRevogadoScardlet(),
                "/api/v2/integracao/redirecionamento/scardlet/revogar.json");
        return true;
    }

    private boolean revokeTagme(Cliente cliente) {
        final int tagmeNameResId = getResources().getIdentifier("tagme_nome", "string", getPackageName());
        final int tagmePartnerResId = getResources().getIdentifier("tagme_parceiro", "string", getPackageName());
        final int tagmeDataResId = getResources().getIdentifier("tagme_dados", "string", getPackageName());

        if (!cliente.isAceitoTagme() || tagmeNameResId == 0 || tagmePartnerResId == 0) {
            return false;
        }

        addPartnerRow(tagmeNameResId, tagmePartnerResId, tagmeDataResId, cliente.getTermoAceitoTagme(), cliente.getTermoRevogadoTagme(),
                "/api/v2/integracao/redirecionamento/tagme/revogar.json");
        return true;
    }

    @Override
    public void conexaoRetornouComSucesso(final HttpTask task) {
        dismissProgressDialog();
        trackRevocationResult((RevogacaoConsentimentoRequest) task, true);

        // The result is saved before reloading, because loadCards builds a new Cliente from this
        // context rather than using this object.
        Cliente cliente = (Cliente) task.getResult();
        cliente.salvar(this);

        // 208: the consent had already been revoked
        if (task.getStatusCode() == 208) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.actionbar_aviso);
            builder.setMessage(R.string.erro_ja_revogado);
            // Here the list is rebuilt only after the user taps OK, and the dialog cannot be
            // cancelled, so this is the only way past it.
            builder.setPositiveButton(R.string.ok, (dialog, which) -> loadCards());
            builder.setCancelable(false);
            builder.create().show();
            return;
        }

        loadCards();
    }

    @Override
    public void conexaoRetornouComErro(final HttpTask task) {
        dismissProgressDialog();
        trackRevocationResult((RevogacaoConsentimentoRequest) task, false);
        // An error code of -401 marks an authorization failure, and the stored account cookie is
        // cleared only once the user acknowledges the message.
        final boolean erroAutorizacao = task.getException().getErrorCode() == -401;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.actionbar_aviso);
        builder.setMessage(task.getException().getErrorMessage());
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (erroAutorizacao) {
                AccountStorage.clearAccountCookie(ParceirosActivity.this);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parceiros);

        layoutList = findViewById(R.id.parceiros_lista);

        loadCards();
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still held and closes the progress dialog before the activity is
        // torn down.
        if (revokeRequest != null) {
            revokeRequest.cancelRequest();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_parceiros));
    }

    private void trackRevocationResult(RevogacaoConsentimentoRequest request, boolean success) {
        // The request's motivo becomes the item type, matching the lowercased string passed when
        // the request was built in addPartnerCard.
        String requestTipo = request.getMotivo();

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro)));
        bundle.putString("sucesso", getString(success ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao));
        bundle.putString("item_tipo", truncarFirebase(requestTipo));

        // Paired with the "excluir_item_iniciado" event logged when the request starts, so every
        // started revocation should produce one completion event carrying a yes or no success
        // value.
        getAnalytics().logEvent("excluir_item_concluido", bundle);
    }

    /**
     * Unlike the other partners, these strings are referenced directly through R, so no
     * missing-resource check is made.
     */
    private boolean revokeNepos(Cliente cliente) {
        boolean revoked;
        if (cliente.isAceitoNepos()) {
            addPartnerRow(R.string.nepos_nome, R.string.nepos_parceiro, R.string.nepos_dados, cliente.getTermoAceitoNepos(), cliente.getTermoRevogadoNepos(),
                    "/api/v1/nepos/revogar.json");
            revoked = true;
        }
        else {
            revoked = false;
        }
        return revoked;
    }

    /**
     * Both dates must be non-null. The card counts as authorized only when acceptance is strictly
     * later than revocation; for example, accepted on the 10th and revoked on the 5th gives an
     * authorized card dated the 10th, while equal timestamps fall to the revoked branch and show
     * the revocation date.
     */
    private void addPartnerRow(int nameResId, int subtitleResId, int dataResId, Date acceptedAt, Date revokedAt, String path) {
        if (acceptedAt.after(revokedAt)) {
            // The string from nameResId is passed as the subtitulo argument and the one from
            // subtitleResId as titulo, so the name fills the subtitle view.
            addPartnerCard(getString(nameResId), getString(subtitleResId), DateFormatter.formatDate(acceptedAt),
                    getString(dataResId), path, true);
        }
        else {
            addPartnerCard(getString(nameResId), getString(subtitleResId), DateFormatter.formatDate(revokedAt),
                    getString(dataResId), path, false);
        }
    }

    /**
     * Inflates one card, fills its texts, and shows a revoke button only when autorizado is true;
     * path is the server endpoint for revoking this partner.
     */
    private void addPartnerCard(final String subtitulo, final String titulo, String autorizadoEm, String dados, final String path, boolean autorizado) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflating with attachToRoot false and then calling addView keeps the parent's layout
        // params while appending the card at the end of the list.
        View view = inflater.inflate(R.layout.parceiros_celula, layoutList, false);
        layoutList.addView(view);

        TextViewCustomFont textViewTitulo = view.findViewById(R.id.parceiro_titulo);
        textViewTitulo.setText(titulo);
        TextViewCustomFont textViewSubtitulo = view.findViewById(R.id.parceiro_subtitulo);
        textViewSubtitulo.setText(subtitulo);
        ImageView imageView = view.findViewById(R.id.parceiro_autorizacao_image);
        TextViewCustomFont textViewAutorizacao = view.findViewById(R.id.parceiro_autorizacao);
        ButtonCustomFont botaoRevogar = view.findViewById(R.id.parceiro_revogar);

        if (autorizado) {
            imageView.setImageDrawable(getDrawable(R.drawable.ico_parceiro_autorizado));
            textViewAutorizacao.setText(getString(R.string.parceiro_autorizado_em, autorizadoEm));
            botaoRevogar.setVisibility(View.VISIBLE);
            botaoRevogar.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(ParceirosActivity.this);
                // The confirmation names the partner by titulo, the text shown in the title view.
                builder.setMessage(getString(R.string.parceiro_alerta_revogacao, titulo));
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Not cancelable, so it stays up until one of the connection callbacks
                    // dismisses it.
                    progressDialog = ProgressDialog.show(ParceirosActivity.this, null, getString(R.string.carregando), true);
                    progressDialog.setCancelable(false);
                    // The lowercased subtitle serves as the analytics item type and is passed to
                    // the request, where trackRevocationResult reads it back through getMotivo.
                    String requestTipo = subtitulo.toLowerCase();

                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_parceiro)));
                    bundle.putString("item_tipo", truncarFirebase(requestTipo));

                    getAnalytics().logEvent("excluir_item_iniciado", bundle);

                    // The request is built with this activity, the saved account cookie, the
                    // partner's endpoint path, the current time in milliseconds and the item type;
                    // the activity's ConnectionListener callbacks cast the finished task back to
                    // RevogacaoConsentimentoRequest.
                    revokeRequest = new RevogacaoConsentimentoRequest(ParceirosActivity.this,
                            AccountStorage.getAccountCookie(ParceirosActivity.this), path, System.currentTimeMillis(), requestTipo);
                    revokeRequest.start();
                });
                builder.setNegativeButton(R.string.cancelar, null);
                builder.create().show();
            });
        }
        else {
            imageView.setImageDrawable(getDrawable(R.drawable.ico_parceiro_revogado));
            textViewAutorizacao.setText(getString(R.string.parceiro_revogado_em, autorizadoEm));
            // GONE rather than INVISIBLE, so a revoked card takes no space for the button.
            botaoRevogar.setVisibility(View.GONE);
        }

        TextViewCustomFont textViewDadosDescricao = view.findViewById(R.id.parceiro_dados_descricao);
        textViewDadosDescricao.setText(dados);
    }
}
