/*
 * Shows one walkthrough page (image, title, description and background color) from the Region in
 * the INSTRUCAO argument. onCreate reads the argument. onCreateView inflates the cell, finds the
 * views and calls preencherTela, which subclasses can override.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.Region;

public class InstrucoesFragment extends RalratroPlazaFragment {

    /**
     * Argument key that InstrucoesActivity's pager adapter uses for each page's item.
     */
    public static String INSTRUCAO = "instrucao";

    protected Region instrucao;
    protected View view;
    protected ImageView imagem;
    private TextView titulo;
    private TextView descricao;
    private LinearLayout tela;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            instrucao = getArguments().getParcelable(INSTRUCAO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.instrucoes_celula, container, false);

        tela = (LinearLayout) view.findViewById(R.id.instrucao_wrapper);
        imagem = (ImageView) view.findViewById(R.id.instrucao_imagem);
        titulo = (TextView) view.findViewById(R.id.instrucao_titulo);
        descricao = (TextView) view.findViewById(R.id.instrucao_descricao);

        preencherTela();

        return this.view;
    }

    /**
     * Needs instrucao, which stays null without arguments. getImageRes is used as a drawable
     * resource, getTitleRes and getDescriptionRes as string resources, and getBackgroundColorRes
     * as a color resource.
     */
    protected void preencherTela() {
        this.imagem.setImageResource(instrucao.getImageRes());

        // A resource id of 0 means no title. The title is also hidden when its string is empty.
        if (instrucao.getTitleRes() != 0 && !getString(instrucao.getTitleRes()).isEmpty()) {
            this.titulo.setText(instrucao.getTitleRes());
        } else {
            this.titulo.setVisibility(View.GONE);
        }

        // Same rule as the title: a zero id or an empty string removes the description.
        if (instrucao.getDescriptionRes() != 0 && !getString(instrucao.getDescriptionRes()).isEmpty()) {
            this.descricao.setText(instrucao.getDescriptionRes());
        } else {
            this.descricao.setVisibility(View.GONE);
        }

        // The two-argument getColor resolves the color against the fragment's theme.
        tela.setBackgroundColor(getResources().getColor(instrucao.getBackgroundColorRes(), getContext().getTheme()));
    }
}
