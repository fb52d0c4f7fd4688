/*
 * Renders one voucher: store, title, expiry and issue dates, code, QR image, note, client info and
 * an optional button. onCreate reads the voucher, the redeem flag and the list position from the
 * arguments; onCreateView inflates the layout and preencherTelaComCupom fills it from that
 * voucher. The host must implement CupomListener; it is told when the fragment starts and is
 * destroyed, and gets onCupomUpdated when the fragment starts again after having been stopped. The
 * button, shown only in redeem mode, hands navigation to the host through openMyCoupons.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.Voucher;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class CupomFragment extends RalratroPlazaFragment {

    private LinearLayout layoutCupomRedondo;
    private LinearLayout layoutCupom;

    private ImageView imagemParceiro;
    private TextView nomeLojaCupom;
    private TextView tituloCupom;
    private TextView dataExpiracaoCupom;
    private TextView dataAdquiridoCupom;
    private TextView observacaoCupom;
    private ImageView qrCodeCupom;
    private TextView idCupomTextView;
    private Button btVerMeusCupons;
    private ProgressBar progressBarQrcode;

    protected Voucher cupomEmitido; // cupom exibido na tela.
    private CupomListener listener; // listener notificado do ciclo de vida e do click dos botoes

    private boolean foiParaBackground; // indica se o fragment passou por onStop
    /**
     * CupomActivity sets no "posicao" argument, so there this stays -1.
     */
    private int posicaoNaLista; //indica a posição do cupom na lista de cupons
    private boolean isResgate; // exibe o botão de ver meus cupons quando verdadeiro

    public CupomFragment() {
    }

    /**
     * The client block is shown only for a non-empty string; otherwise it keeps the visibility set
     * in the layout.
     */
    private void exibeInfoCliente(View cupomView) {
        String infoCliente = cupomEmitido.getClientInfo();
        if (infoCliente != null && !infoCliente.equals("")) {
            LinearLayout inflatedLayout = cupomView.findViewById(R.id.info_cliente);
            TextViewCustomFont nomeClienteTextView = inflatedLayout.findViewById(R.id.info_cliente_lista);
            nomeClienteTextView.setText(infoCliente);
            inflatedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for any host that does not implement CupomListener, and the exception
            // is rethrown with the host's description.
            listener = (CupomListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesLojaListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // bundle.
        cupomEmitido = getArguments().getParcelable("cupomEmitido");
        isResgate = getArguments().getBoolean("paraRestage", false);
        posicaoNaLista = getArguments().getInt("posicao", -1);
        // Cleared so the first onStart after creation does not report an update.
        foiParaBackground = false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View cupomView = layoutInflater.inflate(R.layout.cupom_frag, viewGroup, false);
        cupomView = preencherTelaComCupom(cupomView);
        return cupomView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener.onFragmentDestroyed();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(getActivity(), getString(R.string.ga_cupom_emitido));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including the first one.
        listener.onFragmentStarted();

        //se o app voltou do background, notifica o listener com o cupom
        if (foiParaBackground) {
            listener.onCupomUpdated(posicaoNaLista, cupomEmitido);
        }
    }

    @Override
    public void onStop() {
        // Set before super so the next onStart sees it.
        foiParaBackground = true;
        super.onStop();
    }

    public interface CupomListener {

        void onFragmentStarted();

        void onFragmentDestroyed();

        void onCupomUpdated(int position, Voucher cupom);

        void openMyCoupons();
    }

    /**
     * Needs cupomEmitido already loaded by onCreate and an attached context for strings and
     * colors; it both binds the view fields and fills them.
     */
    public View preencherTelaComCupom(View cupomView) {
        layoutCupomRedondo = cupomView.findViewById(R.id.layout_cupom_emitido_redondo);
        layoutCupom = cupomView.findViewById(R.id.layout_cupom);
        imagemParceiro = cupomView.findViewById(R.id.img_powered_parceiro);
        nomeLojaCupom = cupomView.findViewById(R.id.nome_loja_cupom);
        tituloCupom = cupomView.findViewById(R.id.titulo_cupom);
        dataExpiracaoCupom = cupomView.findViewById(R.id.data_expiracao_cupom);
        dataAdquiridoCupom = cupomView.findViewById(R.id.data_adquirido_cupom);
        idCupomTextView = cupomView.findViewById(R.id.id_cupom);
        qrCodeCupom = cupomView.findViewById(R.id.qr_code_cupom);
        btVerMeusCupons = cupomView.findViewById(R.id.bt_ver_meus_cupons);
        observacaoCupom = cupomView.findViewById(R.id.observacao_cupom);
        progressBarQrcode = cupomView.findViewById(R.id.progressbar_qrcode_cupom);

        Offer oferta = cupomEmitido.getOffer();
        // A partner icon of 0 is not a resource; the image is set (0 clears it) and then hidden.
        imagemParceiro.setImageResource(oferta.getPartnerIcon());
        if (oferta.getPartnerIcon() == 0)
            imagemParceiro.setVisibility(View.GONE);
        // A null or empty note hides the note row instead of showing blank text.
        if (oferta.getNote() != null && !oferta.getNote().isEmpty())
            observacaoCupom.setText(oferta.getNote());
        else
            observacaoCupom.setVisibility(View.GONE);
        // Clips the child views to the view's outline, so content follows the rounded shape of the
        // background.
        layoutCupomRedondo.setClipToOutline(true);
        Establishment loja = oferta.getStore();

        // loja is dereferenced only inside this branch, so a store-less offer just hides the store
        // name.
        if (oferta.getStore() != null) {
            nomeLojaCupom.setText(loja.getName());
            nomeLojaCupom.setVisibility(View.VISIBLE);
        } else
            nomeLojaCupom.setVisibility(View.GONE);
        tituloCupom.setText(oferta.getDescription());

        // The default text inserts the formatted expiry date; the next lines may replace it.
        dataExpiracaoCupom.setText(String.format(getString(R.string.expira_em_cupom),
                DateFormatter.formatWithPattern(cupomEmitido.getExpiryDate(), getString(R.string.formato_data_cupom))));
        final String dataHoje = DateTimeFormatter.ofPattern("dd/MM/yyyy").format(LocalDateTime.now());
        // Today is formatted as dd/MM/yyyy; the "expires today" text and attention color apply
        // only when the formatted expiry gives exactly the same string, so formato_data_cupom must
        // yield that shape for the match to occur.
        if (DateFormatter.formatWithPattern(cupomEmitido.getExpiryDate(), getString(R.string.formato_data_cupom)).equals(dataHoje)) {
            dataExpiracaoCupom.setText(getString(R.string.expira_hoje_cupom));
            dataExpiracaoCupom.setTextColor(getContext().getColor(R.color.texto_atencao));
        }


        dataAdquiridoCupom.setText(String.format(getString(R.string.obtido_em_cupom),
                DateFormatter.formatWithPattern(cupomEmitido.getIssuedAt(), getString(R.string.formato_data_cupom))));

        idCupomTextView.setText(cupomEmitido.getCode());


        // exibe o qr code
        qrCodeCupom.setBackgroundResource(android.R.color.transparent);
        // The QR code image is loaded from the URL in getQrCodeUrl().
        RequestCreator requestCreator = Picasso.get().load(Uri.parse(cupomEmitido.getQrCodeUrl()));
        // fit scales the image to the ImageView's size and waits until the view has been measured.
        requestCreator.fit();
        requestCreator.into(qrCodeCupom, new Callback() {
            @Override
            public void onSuccess() {
                // The load may finish after the fragment is detached; without this check
                // getResources would throw.
                if (getActivity() != null && isAdded()) {
                    qrCodeCupom.setBackgroundColor(getResources().getColor(R.color.fundo_imagem, getActivity().getTheme()));
                    progressBarQrcode.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure the progress bar is hidden and the background set as on success, with
                // no image loaded.
                if (getActivity() != null && isAdded()) {
                    qrCodeCupom.setBackgroundColor(getResources().getColor(R.color.fundo_imagem, getActivity().getTheme()));
                    progressBarQrcode.setVisibility(View.GONE);
                }
            }
        });

        exibeInfoCliente(cupomView);

        // Outside redeem mode the button keeps the visibility from the layout.
        if (isResgate) {
            btVerMeusCupons.setVisibility(View.VISIBLE);
            btVerMeusCupons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openMyCoupons();
                }
            });
        }
        // The card is made visible only after every field has been filled.
        layoutCupom.setVisibility(View.VISIBLE);

        return cupomView;
    }
}
