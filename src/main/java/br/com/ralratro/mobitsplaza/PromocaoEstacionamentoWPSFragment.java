package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.TicketRequest;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.model.Promotion;
import br.com.ralratro.mobitsplaza.model.QrCodeResult;
import br.com.ralratro.mobitsplaza.pairs.BarcodeResult;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;
import br.com.ralratro.mobitsplaza.support.NumberUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * Fragment que exibe uma promoção de estacionamento, com ou sem conexão ao serviço de cálculo remoto do WPS
 */

public class PromocaoEstacionamentoWPSFragment extends RalratroPlazaFragment implements ConnectionListener {


    /**
     * Interface de callback em que este fragment notifica o seu ciclo de vida e interações com o usuário
     */
    public interface FuncoesPromocaoListener {
        /**
         * Restaura a lista ao item desta promoção
         * @param posicao Índice do item desta promoção na lista
         */
        void restaurarPosicao(int posicao);

        /**
         * Recebe o ticket consultado para aplicação do desconto
         * @param ticket O ticket
         */
        void enviarTicket(ParkingTicket3 ticket);

        /**
         * Notifica que o fragment foi destruído
         */
        void desvincular();
    }

    // Objeto que contém as regras da promoção
    protected Promotion promocaoEstacionamento;
    // Interface de callback para a Activity que contém este fragment
    private FuncoesPromocaoListener mListener;

    // Indica se este fragment já foi colocado no modo background
    private boolean foiParaBackground;
    // A posição na lista é mantida para restaurar ao usuário
    private int posicaoNaLista;


    /**
     * Conexão usada para validação das notas na retaguarda
     */
    private TicketRequest conexaoConsultarTicketWPS;

    /**
     * Indicador de carregamento enquanto a consulta está sendo processada
     */
    protected ProgressDialog carregando;

    /**
     * Objeto que representa o ticket de desconto para envio da lista de cupons e exibição dos informes recebidos da retaguarda por meio da conexão de consulta
     */
    private ParkingTicket3 ticket;

    /**
     * Define o texto que será exibido como título no alerta que indica o resultado da leitura de cada cupom fiscal
     */
    private String tituloDialog;
    /**
     * Define o texto que será exibido como mensagem de erro agregada ao resultado da leitura de cada cupom fiscal na mensagem do alerta se houver
     */
    private String mensagemErroNota;

    /**
     * Último alerta exibido por este fragment
     */
    private AlertDialog dialog;

    /**
     * Objeto que representa o cliente, contendo informações para a identificação em todas as conexões
     */
    private Cliente cliente;


    /**
     * Encerra a conexão de consulta ao WPS
     */
    private void encerrarConexaoConsultarTicketWPS() {
        // Setting the field to null makes a second call do nothing. This matters because both the
        // progress cancel and onDestroy can end the connection.
        if (conexaoConsultarTicketWPS != null) {
            conexaoConsultarTicketWPS.cancelRequest();
            conexaoConsultarTicketWPS = null;
        }
    }



    /**
     * Executa a conexão para consulta de validade e descontos associados ao ticket
     */
    private void executarConexaoConsultaTicket() {
        carregando = ProgressDialog.show(getActivity(), null, getString(R.string.enviando), true);
        carregando.setMessage(getString(R.string.aguarde_validando_cupom_fiscal));
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog also cancels the request. For coupon promotions
                // the notes dialog is then shown again, so the user can keep working with the
                // notes already in the ticket.
                encerrarConexaoConsultarTicketWPS();
                if (promocaoEstacionamento.isCoupon()) {
                    exibirDialogNotas();
                }
            }
        });

        // The request carries the whole current ticket, including every note scanned so far. Each
        // consult therefore resends the full list, not just the newest note.
        conexaoConsultarTicketWPS = TicketRequest.createRequest(this, getActivity(), cliente.getUuid(), ticket);
        conexaoConsultarTicketWPS.start();
    }

    @Override
    public void conexaoRetornouComErro(HttpTask requestResult) {
        // The progress dialog may already be closed if the user cancelled it, so it is dismissed
        // only while still showing.
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        if (promocaoEstacionamento.isCoupon()) {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            // For coupon promotions the message and code are joined with " | ", so message "X"
            // with code 500 is logged as "X | 500". Non-coupon promotions log the item id and name
            // instead of the code.
            params.putString("mensagem", truncarFirebase(requestResult.getException().getErrorMessage() + " | " + requestResult.getException().getErrorCode()));
            getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);
        } else {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getSystemId())));
            params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitle())));
            params.putString("mensagem", truncarFirebase(requestResult.getException().getErrorMessage()));
            getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);
        }

        String msg = getString(R.string.erro_conexao_inesperado);
        // Para o código -422 a mensagem de erro da retaguarda é exibida ao usuário
        if (requestResult.getException().getErrorCode() == -422) {
            msg = requestResult.getException().getErrorMessage();
        }
        exibirAlertaErro("", msg);
    }

    private void exibirAlertaErro(String titulo, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titulo);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onDialogCancelarClick();
            }
        });
        // The last alert is kept in this field so that exibirDialogNotas can dismiss it before
        // opening a new one.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Retorno de sucesso da conexão de validação da nota no WPS. O objeto {@link ParkingTicket3} recebido traz as informações de descontos, a lista de notas é validada e o resultado é apresentado no alerta da lista de notas
     *
     * @param requestResult Conexão cujo resultado é o {@link ParkingTicket3}
     */
    @Override
    public void conexaoRetornouComSucesso(HttpTask requestResult) {
        if (carregando.isShowing()) {
            carregando.dismiss();
        }
        // The ticket returned by the server replaces the local one. From here on it is the object
        // shown in the dialog and handed to the listener.
        ticket = (ParkingTicket3) requestResult.getResult();
        // Associa a promoção ao ticket
        ticket.setPromotion(promocaoEstacionamento);

        if (promocaoEstacionamento.isCoupon()) {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

            tituloDialog = getString(R.string.cupom_fiscal_lido_sucesso);

            // Varre a lista de notas para verificar se alguma nota é inválida para utilização
            // Se a nota inválida é a última, apenas ela é removida do ticket
            // Se uma nota anterior está inválida, exibe um alerta de erro e o ticket é descartado ao fechá-lo
            if (ticket.getNotes() != null && !ticket.getNotes().isEmpty()) {
                // Only the newest note can be dropped here, because each scan appends its note to
                // the end of the list before the consult. For example, with 3 notes idx is 2, so
                // the last note is the one tested and the loop below checks only indexes 0 and 1.
                int idx = ticket.getNotes().size() - 1;
                QrCodeResult ultimaNota = ticket.getNotes().get(idx);
                if (!ultimaNota.isValid()) {
                    tituloDialog = getString(R.string.cupom_fiscal_invalido);
                    mensagemErroNota = ultimaNota.getError();
                    // Removing the rejected last note keeps only earlier notes in the ticket, so
                    // the next consult resends just those. Its error text is put in front of the
                    // ticket message by exibirDialogNotas.
                    ticket.getNotes().remove(idx);
                } else {
                    boolean encontrouNotaInvalida = false;
                    for (int i = 0; i < idx; i++) {
                        QrCodeResult nota = ticket.getNotes().get(i);
                        if (!nota.isValid()) {
                            encontrouNotaInvalida = true;

                            String msg = getString(R.string.cupom_fiscal_anterior_invalido_sem_valor);
                            // A positive value picks the message that includes the formatted
                            // amount. Zero or a negative value falls back to the message without a
                            // value.
                            if (nota.getValue() > 0) {
                                msg = String.format(getString(R.string.cupom_fiscal_anterior_invalido_com_valor), NumberUtils.formatCurrency(nota.getValue()));
                            }
                            exibirAlertaErro(getString(R.string.cupom_fiscal_invalido), msg);
                            break;
                        }
                    }
                    if (encontrouNotaInvalida) {
                        // Returning here skips the notes dialog. The OK button of the error alert
                        // calls onDialogCancelarClick, which zeroes the discount and empties the
                        // note list, so the whole ticket has to be rebuilt.
                        return;
                    }
                }
            }

            exibirDialogNotas();
        } else {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
            params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getSystemId())));
            params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitle())));
            params.putString("item_tipo", truncarFirebase(String.valueOf(promocaoEstacionamento.getDiscountType())));
            getmFirebaseAnalytics().logEvent("aplicar_desconto", params);

            // apenas envia o ticket
            mListener.enviarTicket(ticket);
        }

    }

    /**
     * Exibe o alerta com o resultado da leitura das notas
     */
    private void exibirDialogNotas() {

        // se já houver um dialog, fecha
        if (dialog != null) {
            dialog.dismiss();
        }

        String mensagem = ticket.getMessage();
        // When a note was just rejected, its error is placed above the ticket message with a blank
        // line between them, as in "error" + "\n\n" + "message". The three dialog button handlers
        // clear this text again.
        if (mensagemErroNota != null && !mensagemErroNota.isEmpty()) {
            mensagem = mensagemErroNota + "\n\n" + mensagem;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(tituloDialog);
        builder.setMessage(mensagem);
        builder.setCancelable(false);

        builder.setNeutralButton(getString(R.string.adicionar_novo_cupom_fiscal), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getSystemId())));
                params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitle())));
                params.putString("item_tipo", truncarFirebase(promocaoEstacionamento.getPromotionType()));
                getmFirebaseAnalytics().logEvent("enviar_item", params);

                dialog.dismiss();
                onDialogAdicionarNotaClick();
            }
        });

        // The button that finishes and activates the discount is added only when the ticket
        // reports the promotion as reached. Until then, the only choices are adding another note
        // or cancelling.
        if (ticket.isPromotionReached()) {
            builder.setPositiveButton(getString(R.string.concluir_ativar_desconto), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                    params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getSystemId())));
                    params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitle())));
                    params.putString("item_tipo", truncarFirebase(promocaoEstacionamento.getDiscountType()));
                    getmFirebaseAnalytics().logEvent("aplicar_desconto", params);

                    dialog.dismiss();
                    onDialogEnviarNotasClick();
                }
            });
        }

        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getSystemId())));
                params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitle())));
                params.putString("item_tipo", truncarFirebase(promocaoEstacionamento.getDiscountType()));
                getmFirebaseAnalytics().logEvent("cancelar_desconto", params);

                onDialogCancelarClick();
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Abre a câmera para leitura do QR code do cupom fiscal
     */
    public void escanearCupons() {

        Intent escaneamentoActivity = new Intent(getActivity(), BarcodeActivity.class);
        escaneamentoActivity.putExtra("AutoFocus", true);
        escaneamentoActivity.putExtra("UseFlash", false);
        // Fixa o formato de leitura em QR code
        escaneamentoActivity.putExtra("BarcodeFormat", 256);
        escaneamentoActivity.putExtra("BarcodeMessage", getString(R.string.aponte_camera_qr_code_cupom_fiscal));
        // Request code 1 must match the check in onActivityResult, or the scan result will be
        // ignored.
        startActivityForResult(escaneamentoActivity, 1);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            // Resultado retornado da BarcodeActivity iniciada por esta fragment ao escanear cupons fiscais
            // Código 0 com dados: leitura concluída, processa a nota lida
            if (resultCode == 0 && data != null) {
                BarcodeResult resultadoLeitura = data.getParcelableExtra("Barcode");

                // instancia o objeto QrCodeResult com o conteúdo lido,
                // removendo o caractere BOM que pode vir no conteúdo
                QrCodeResult qr = new QrCodeResult();
                qr.setQrCode(resultadoLeitura.code.replace("\ufeff", ""));
                // The note list is created on the first scan when the ticket does not have one
                // yet.
                if (ticket.getNotes() == null) {
                    ticket.setNotes(new ArrayList<QrCodeResult>());
                }
                // The new note always goes to the end of the list. The success handler relies on
                // this order when it treats the last note as the one just scanned.
                ticket.getNotes().add(qr);

                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                getmFirebaseAnalytics().logEvent("consultar_item_iniciado", params);

                executarConexaoConsultaTicket();

            } else if (ticket.getNotes() != null && !ticket.getNotes().isEmpty()) {
                // Leitura não concluída: se já houver notas, exibe novamente o alerta
                exibirDialogNotas();
            }
        }
    }

    /**
     * Verifica se a Activity que contém este Fragment implementa a interface
     * FuncoesPromocaoListener
     **/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the listener fails right away. The cast
            // error is rethrown with a message that names the required interface.
            mListener = (FuncoesPromocaoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " deve implementar FuncoesPromocaoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cliente = new Cliente(getActivity());
        // The fragment must be created with arguments that include "promocaoEstacionamento". The
        // ticket argument can be absent, in which case it stays null until a consult succeeds.
        promocaoEstacionamento = getArguments().getParcelable("promocaoEstacionamento");
        ticket = getArguments().getParcelable("ticket");
        if (ticket != null) {
            // Associa a promoção ao ticket recebido
            ticket.setPromotion(promocaoEstacionamento);
        }
        // Defaults to -1 when no position was passed in the arguments.
        posicaoNaLista = getArguments().getInt("posicao", -1);
        foiParaBackground = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // View do fragment, preenchida com a imagem, título, descrição, etc. da promoção
        View layout = inflater.inflate(R.layout.promocao_estacionamento_frag,
                container, false);
        preencherTelaComPromocao(layout);

        return layout;
    }

    @Override
    public void onDestroy() {
        // The pending request is cancelled before teardown, so no callback reaches a destroyed
        // fragment. The listener is notified last, after super.onDestroy.
        encerrarConexaoConsultarTicketWPS();
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        super.onDestroy();
        mListener.desvincular();
    }

    public void onDialogAdicionarNotaClick() {
        mensagemErroNota = null;
        escanearCupons();
    }

    public void onDialogCancelarClick() {
        mensagemErroNota = null;
        // The discount is reset to zero and the list is replaced by an empty one rather than null.
        // The next scan then starts a new list from scratch.
        ticket.setDiscountValue(0);
        ticket.setNotes(new ArrayList<QrCodeResult>());
    }

    public void onDialogEnviarNotasClick() {
        mensagemErroNota = null;
        // Envia à Activity o ticket com as notas adicionadas pelo usuário
        mListener.enviarTicket(ticket);
    }

    /**
     * Registra a tela no analytics
     */
    @Override
    public void onResume() {
        // The screen is registered with analytics before super.onResume runs.
        AnalyticsUtils.setCurrentScreen(getActivity(),
                getString(R.string.ga_desconto_estacionamento));
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (foiParaBackground) {
            mListener.restaurarPosicao(posicaoNaLista);
        }

    }

    /**
     * Marca que o fragment foi para background
     */
    @Override
    public void onStop() {
        super.onStop();
        // The flag is set only here, so the first onStart does not restore the position. Every
        // onStart after a stop asks the listener to restore the list to this promotion.
        foiParaBackground = true;
    }

    /**
     * Preenche a view do fragment com os dados da promoção
     *
     * @param promocaoView View inflada do fragment
     * @return A própria view preenchida
     */
    protected View preencherTelaComPromocao(View promocaoView) {
        ImageView img = (ImageView) promocaoView.findViewById(R.id.promocao_estacionamento_imagem);
        final ProgressBar progress = (ProgressBar) promocaoView.findViewById(R.id.promocao_estacionamento_imagem_progress);

        // A null or empty image URL hides the whole image wrapper, and no zoom action is attached.
        boolean temImagem = !TextUtils.isEmpty(promocaoEstacionamento.getImage());

        if (temImagem) {
            Picasso mPicassoInstance = Picasso.get();
            RequestCreator rc = mPicassoInstance.load(Uri.parse(promocaoEstacionamento.getImage()));
            rc.placeholder(android.R.color.transparent);
            // The progress bar is hidden on both success and error, so a failed image load does
            // not leave it spinning.
            rc.into(img, new Callback() {

                @Override
                public void onSuccess() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progress.setVisibility(View.GONE);
                }

            });

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getActivity().getApplicationContext(), FotoVitrineZoomActivity.class);
                    it.putExtra("urlFoto", promocaoEstacionamento.getImage());
                    startActivity(it);
                }
            });

        } else {
            View wrapper = promocaoView.findViewById(R.id.promocao_estacionamento_wrapper_img);
            wrapper.setVisibility(View.GONE);
        }

        TextView titulo = (TextView) promocaoView.findViewById(R.id.promocao_estacionamento_titulo);
        titulo.setText(promocaoEstacionamento.getTitle());

        if (!TextUtils.isEmpty(promocaoEstacionamento.getDescription())) {
            TextView detalhes = (TextView) promocaoView.findViewById(R.id.promocao_estacionamento_detalhes);
            detalhes.setText(promocaoEstacionamento.getDescription());
            detalhes.setVisibility(View.VISIBLE);
        }

        // Exibe a validade apenas se a promoção tiver uma
        if (promocaoEstacionamento.getValidity() != null) {
            promocaoView.findViewById(R.id.promocao_estacionamento_wrapper_validade).setVisibility(
                    View.VISIBLE);
            TextView validade = (TextView) promocaoView.findViewById(R.id.promocao_estacionamento_validade);
            validade.setText(DateFormatter.formatDate(promocaoEstacionamento.getValidity()));
        }

        // Coupon promotions collect receipt QR codes before consulting. Other promotions consult
        // at once with the ticket they received and send the result straight to the listener.
        if (promocaoEstacionamento.isCoupon()) {
            Button btUtilizarDesconto = (Button) promocaoView.findViewById(R.id.promocao_estacionamento_bt_enviar_cupons);
            btUtilizarDesconto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                    params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getSystemId())));
                    params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitle())));
                    params.putString("item_tipo", truncarFirebase(promocaoEstacionamento.getPromotionType()));
                    getmFirebaseAnalytics().logEvent("enviar_item", params);

                    escanearCupons();
                }
            });
            btUtilizarDesconto.setVisibility(View.VISIBLE);
        } else {
            Button btUtilizarDesconto = (Button) promocaoView.findViewById(R.id.promocao_estacionamento_bt_utilizar_desconto);
            btUtilizarDesconto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                    params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getSystemId())));
                    params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitle())));
                    getmFirebaseAnalytics().logEvent("consultar_item_iniciado", params);

                    utilizarDesconto();
                }
            });
            btUtilizarDesconto.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(promocaoEstacionamento.getRules())) {
            View wrapperBotaoRegulamento = promocaoView.findViewById(R.id.promocao_estacionamento_wrapper_regulamento);
            Button btRegulamento = (Button) promocaoView.findViewById(R.id.promocao_estacionamento_bt_regulamento);
            btRegulamento.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                    getmFirebaseAnalytics().logEvent("exibir_termos", params);

                    verRegulamento();
                }
            });
            wrapperBotaoRegulamento.setVisibility(View.VISIBLE);
        }

        return promocaoView;
    }

    public void utilizarDesconto() {
        executarConexaoConsultaTicket();
    }

    /**
     * Abre o regulamento da promoção
     */
    public void verRegulamento() {
        // The rules are read through the ticket, which holds this promotion from onCreate onward
        // and again after each successful consult.
        abrirUrl(ticket.getPromotion().getRules(), getString(R.string.actionbar_regulamento));
    }

}
