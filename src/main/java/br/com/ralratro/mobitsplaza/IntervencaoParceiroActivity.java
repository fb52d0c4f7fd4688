/*
 * Base screen asking the user to authorize a partner service, with subclasses supplying the names,
 * background image, terms URL, analytics labels and the authorization action itself. onCreate
 * builds the title and description from the subclass values and starts account registration under
 * request code 4000 when no account cookie is stored. When a terms URL exists, it also ties the
 * authorize button to the terms checkbox. Authorize and cancel clicks log an analytics event and
 * then call autorizar or finish. Returning from registration closes the screen on cancel, and on
 * success closes it with RESULT_OK only when the subclass reports the terms accepted.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public abstract class IntervencaoParceiroActivity extends BaseActivity {

    /**
     * Chooses which gendered title resource montarTitulo formats.
     */
    public enum Genero {
        MASCULINO,
        FEMININO
    }

    protected abstract String getNomeParceiro();

    protected abstract String getNomeEstacionamento();

    protected abstract String getNomeShopping();

    protected abstract int getIndexTela();

    protected abstract int getImagemFundo();

    protected abstract String getUrlTermo();

    protected abstract String getNomeTelaGa();

    protected abstract Genero getGenero();

    /**
     * Consulted after a successful registration; true lets the screen finish at once with
     * RESULT_OK.
     */
    protected abstract boolean isTermoAceito();

    protected abstract void autorizar();

    protected abstract String getCategoria();

    /**
     * Must not return null, since isEmpty is called on it; an empty string leaves item_nome out of
     * the analytics bundles.
     */
    protected abstract String getItemNome();

    protected String montarDescricao() {
        // The resource is formatted with the parking name first and the shopping name second.
        return getString(R.string.intervencao_parceiro_descricao, getNomeEstacionamento(), getNomeShopping());
    }

    protected String montarTitulo() {
        // Any value other than MASCULINO, including null, selects the feminine title.
        if (getGenero() == Genero.MASCULINO) {
            return getString(R.string.intervencao_parceiro_titulo_masculino, getNomeParceiro(), getNomeShopping());
        } else {
            return getString(R.string.intervencao_parceiro_titulo_feminino, getNomeParceiro(), getNomeShopping());
        }
    }

    public void irParaTermoDeUso(View view){

        Bundle b = new Bundle();
        b.putString("categoria", getCategoria());
        if (!getItemNome().isEmpty()) {
            b.putString("item_nome", getItemNome());
        }

        getAnalytics().logEvent("exibir_termos",b);

        // Abre a activity do termo de uso.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(TermoDeUsoActivity.class).getClass());
        // Started without a request code, so nothing from the terms screen comes back through
        // onActivityResult.
        intent.putExtra("VERTERMO", true);
        intent.putExtra("URL", getUrlTermo());
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 4000: {
                if (resultCode == Activity.RESULT_OK) {
                    // With RESULT_OK but terms not yet accepted, the screen stays open so the user
                    // can still tick the checkbox and authorize.
                    if (isTermoAceito()) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickAutorizar(
            View v
    ) {

        Bundle bundle = new Bundle();
        bundle.putString("categoria", getCategoria() );
        if (!getItemNome().isEmpty()) {
            bundle.putString("item_nome", getItemNome());
        }
        getAnalytics().logEvent("autorizar_parceiro", bundle);
        autorizar();
    }

    public void onClickCancelar(
            View v
    ) {

        Bundle bundle = new Bundle();
        bundle.putString("categoria", getCategoria() );
        if (!getItemNome().isEmpty()) {
            bundle.putString("item_nome", getItemNome());
        }
        getAnalytics().logEvent("cancelar_autorizar_parceiro", bundle);
        finish();
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState
    ) {

        super.onCreate(savedInstanceState);

        setContentView( R.layout.intervencao_parceiro);

        ImageView imagem = (ImageView) findViewById(R.id.intervencao_imagem);
        imagem.setBackground(getDrawable(getImagemFundo()));

        TextViewCustomFont titulo = (TextViewCustomFont) findViewById( R.id.instrucao_intervencao_titulo );
        titulo.setText( montarTitulo() );
        TextViewCustomFont descricao = (TextViewCustomFont) findViewById( R.id.instrucao_intervencao_descricao );
        descricao.setText( montarDescricao() );

        // Registration opens over this screen, which is still fully built below so it is ready
        // when the user returns.
        if (AccountStorage.getAccountCookie(this).equals("")) {
            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(CadastrarContaActivity.class).getClass());
            intent.putExtra("index_tela", getIndexTela());
            startActivityForResult(intent, 4000);
        }

        final Button autorizar = (Button) findViewById( R.id.intervencao_autorizar );

        // Without a terms URL the terms row is hidden and the button enabled; with one, only
        // checkbox clicks change the button's enabled state.
        if(getUrlTermo() == null || getUrlTermo().equals("")){
            ((LinearLayout) findViewById(R.id.termo_de_uso_layout)).setVisibility(View.GONE);
            autorizar.setEnabled(true);
        } else {
            final CheckBox checkBox = (CheckBox) findViewById(R.id.intervencao_termo_check);
            checkBox.setOnClickListener(view -> autorizar.setEnabled(checkBox.isChecked()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getNomeTelaGa());
    }
}
