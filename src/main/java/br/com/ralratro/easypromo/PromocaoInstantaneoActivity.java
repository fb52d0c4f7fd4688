package br.com.ralratro.easypromo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Instant-prize promotion (mode INSTANTANEO). Participation works as in PromocaoActivity; a new
 * receipt goes to CadastroNotaActivity, behind the unlock code when the promotion has one, and
 * the list button shows the vouchers won.
 */
public class PromocaoInstantaneoActivity extends PromocaoActivity {

    /**
     * Called directly, or by CodigoDesbloqueioDialog once the unlock code matches.
     */
    public void abrirNotaFoto() {
        Intent i = new Intent(this, CadastroNotaActivity.class);
        i.putExtra("promocao", promocao);
        startActivityForResult(i, 7);
    }

    @Override
    public void adicionarNota(View v) {
        if (promocao.getUnlockCode() != null) {
            Bundle arguments = new Bundle();
            arguments.putString(CodigoDesbloqueioDialog.CODIGO_DESBLOQUEIO, promocao.getUnlockCode());
            CodigoDesbloqueioDialog dialog = CodigoDesbloqueioDialog.newInstance();
            dialog.setArguments(arguments);
            dialog.show(getSupportFragmentManager(), "CodigoDesbloqueioDialog");
        } else {
            abrirNotaFoto();
        }
    }

    @Override
    public void exibirLista(View v) {
        Intent i = new Intent(this, VouchersActivity.class);
        i.putExtra("promocao", promocao);
        startActivityForResult(i, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // CadastroNotaActivity answers OK when the user asked for another receipt after the draw.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            adicionarNota(null);
        }
    }
}
