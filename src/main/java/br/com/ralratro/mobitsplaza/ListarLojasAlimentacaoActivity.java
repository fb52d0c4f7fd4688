/*
 * Specializes the store-list screen for food outlets. It marks the listing as food, picks the food
 * empty-state image, limits the area to either the expansion area or the default food area, and
 * retitles the action bar only for the expansion area. On a connection error it closes the
 * progress dialog. For store requests, codes -1000 and -1002 are passed to
 * verificarResultado(true); any other code is logged and shown in a snackbar.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.util.Log;

import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.LojasRequest;

import com.google.android.material.snackbar.Snackbar;

public class ListarLojasAlimentacaoActivity extends ListarLojasActivity {

  private LojasRequest lojasConexao;

  @Override
  protected boolean isAlimentacao() {
    return true;
  }

  @Override
  protected int getEmptyImage() {
    return R.drawable.sem_alimentacao;
  }

  @Override
  public String getAreaValida() {
    // Any other area, including null, falls back to the default food area, because equals on the
    // resource string returns false for it.
    if (getString(R.string.area_alimentacao_expansao).equals(area)) {
      return area;

    } else {
      return getString(R.string.area_alimentacao_padrao);
    }
  }

  @Override
  protected void atualizarTituloExpansao() {
    if (area != null && area.length() > 0) {
      // Only the expansion area changes the title; for any other area the title set elsewhere
      // stays.
      if (getString(R.string.area_alimentacao_expansao).equals(area)) {
        setActionBarTitle(getString(R.string.actionbar_alimentacao_expansao));
      }
    }
  }

  @Override
  public void conexaoRetornouComErro(HttpTask request) {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    String mensagem = request.getException().getErrorMessage();

    if (request instanceof LojasRequest) {
      // Codes -1000 and -1002 skip the snackbar and let verificarResultado(true) decide the view.
      // An error from a request that is not a LojasRequest only dismisses the dialog.
      if (request.getException().getErrorCode() == -1000 || request.getException().getErrorCode() == -1002) {
        verificarResultado(true);

      } else {
        Log.e(ListarLojasAlimentacaoActivity.class.getSimpleName(), getResources().getString(R.string.erro_conexao_lojas_alimentacao) + request.getException());
        Snackbar snackbar = Snackbar.make(findViewById(R.id.lista_lojas_layout), mensagem, Snackbar.LENGTH_LONG);
        snackbar.show();
      }
    }
  }

  @Override
  public void onBackPressed() {
    // RESULT_OK is set before the superclass handles back, so the caller receives it on every back
    // press.
    setResult(RESULT_OK);
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    if (lojasConexao != null) {
      lojasConexao.cancelRequest();
      lojasConexao = null;
    }

    super.onDestroy();
  }
}
