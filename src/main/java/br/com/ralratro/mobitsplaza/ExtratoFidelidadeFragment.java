package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Location2;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Classe fragment que representa o extrato das compras da fidelidade.
 *
 */
public class ExtratoFidelidadeFragment extends RalratroPlazaFragment {

    /** Valor total dos pontos acumulados. */
    protected TextView totalAcumulado;
    /** Valor total dos pontos expirados. */
    protected TextView totalExpirado;
    /** Valor total dos pontos utilizados. */
    protected TextView totalUtilizado;
    /** Valor total dos pontos a serem expirados. */
    protected TextView saldoExpirar;
    /** Plano atual. */
    protected TextView plano;
    /** Data da validade. */
    protected TextView validade;
    /** Saldo pontos. */
    protected TextView saldo;
    /** Data de expiração. */
    protected TextView dataExpiracao;

    /**
     * Preenche a lista de extrato das compras da fidelidade e demais campos de
     * resumo das compras.
     * 
     * @param view
     *            Classe que representa a janela.
     * @return Janela com os dados para visualização do extrato
     */
    private View preencherTela(View view) {
        // Data comes from a new Cliente built on the activity, not from fragment arguments. The
        // activity must save the client before this fragment is created.
        Cliente cliente = new Cliente(getActivity());

        // Grouping separator, at most two decimals and no trailing zeros. Separators follow the
        // default locale. For example, 1234.5 gives "1,234.5" in English and "1.234,5" in
        // Portuguese, and 1000 gives "1,000".
        DecimalFormat formatador = new DecimalFormat("#,##0.##");

        LinearLayout layout_extrato =
                (LinearLayout) view
                        .findViewById(R.id.fidelidade_layout_extrato);

        TextView nome;
        TextView data;
        TextView pontos;

        ArrayList<Location2> listaExtratoFidelidade;

        listaExtratoFidelidade = cliente.getExtratoFidelidade();
        // A null statement adds no rows, but the balance and footer are still filled.
        if (listaExtratoFidelidade != null) {
            for (Location2 extrato : cliente.getExtratoFidelidade()) {

                // With a null parent, the row root's layout attributes are ignored, and addView
                // gives it default params. Rows are appended in list order.
                View item_extrato =
                        LayoutInflater.from(getActivity()).inflate(
                                R.layout.item_extrato_fidelidade, null);

                nome =
                        (TextView) item_extrato
                                .findViewById(R.id.fidelidade_extrato_item);
                // The row text comes from the Location2 getters: getDescription for the name,
                // getDate and getExpiresAt for the date line, getPoints for the points.
                nome.setText(extrato.getDescription());

                StringBuilder sb_data = new StringBuilder(extrato.getDate());
                // The expiry suffix is added only when present. For example, date "A" and expiry "B"
                // give "A | <expira_em> B".
                if (extrato.getExpiresAt() != null) {
                    sb_data.append(" | ").append(getString(R.string.expira_em))
                            .append(" ").append(extrato.getExpiresAt());
                }

                data =
                        (TextView) item_extrato
                                .findViewById(R.id.fidelidade_extrato_data);
                data.setText(sb_data.toString());

                pontos =
                        (TextView) item_extrato
                                .findViewById(R.id.fidelidade_extrato_pontos);
                // Missing points show "-" instead of a number.
                if (extrato.getPoints() != null) {
                    pontos.setText(formatador.format(extrato.getPoints()));
                } else {
                    pontos.setText("-");
                }

                layout_extrato.addView(item_extrato);

            }
        }

        saldo =
                (TextView) view.findViewById(R.id.fidelidade_saldo_final);
        // A missing balance gets the same "-" fallback.
        saldo.setText(cliente.getSaldoAtual() != null ? formatador
                .format(cliente.getSaldoAtual()) : "-");

        preencherRodape(view, formatador, cliente);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        View view =
                inflater.inflate(R.layout.extrato_fidelidade_frag, container,
                        false);

        // Filled synchronously while the view is created, so the data must already be stored when
        // the fragment is added.
        preencherTela(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Preenche o rodape da lista de extrato da fidelidade.
     * 
     * @param view
     *            Classe que representa a janela.
     * @param formatador
     *            Formato decimal.
     * @param cliente
     *            Cliente.
     */
    protected void preencherRodape(View view, DecimalFormat formatador,
            Cliente cliente) {

        plano =
                (TextView) view.findViewById(R.id.fidelidade_plano);
        plano.setText(cliente.getModalidade());

        validade =
                (TextView) view.findViewById(R.id.fidelidade_validade);
        View validadeLayout = view.findViewById(R.id.validadeLayout);
        // Null and empty validity both hide the whole validity row, instead of showing a blank
        // value.
        if (cliente.getValidade() == null || cliente.getValidade().isEmpty()) {
            validadeLayout.setVisibility(View.GONE);
        } else {
            validadeLayout.setVisibility(View.VISIBLE);
            validade.setText(cliente.getValidade());
        }

        dataExpiracao =
                (TextView) view
                        .findViewById(R.id.fidelidade_data_expiracao);
        dataExpiracao.setText(cliente.getDataExpirar());

        saldoExpirar =
                (TextView) view
                        .findViewById(R.id.fidelidade_saldo_expirar);
        saldoExpirar.setText(formatador.format(cliente.getSaldoExpirar()));

        totalAcumulado =
                (TextView) view
                        .findViewById(R.id.fidelidade_total_acumulado);
        totalAcumulado.setText(formatador.format(cliente
                .getPontosAcumulados()));

        totalExpirado =
                (TextView) view
                        .findViewById(R.id.fidelidade_total_expirado);
        totalExpirado
                .setText(formatador.format(cliente.getPontosExpirados()));

        totalUtilizado =
                (TextView) view
                        .findViewById(R.id.fidelidade_total_utilizado);
        totalUtilizado
                .setText(formatador.format(cliente.getPontosUtilizados()));
    }
}
