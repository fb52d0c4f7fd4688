/*
 * Lists the stores carrying a tag, which arrives in the intent extra "tag". onCreate reads the tag
 * before the superclass runs, then titles the action bar from a string resource named after the
 * tag. iniciarConexao starts a LojasPorTagRequest with the account cookie and shows a cancelable
 * progress dialog; cancelling that dialog or destroying the activity cancels the request. Fetched
 * stores reach mostrarLojas, which keeps the list and redraws through recarregarComOrdenacao.
 * mostrarFragmento then hands the list to a ListarLojasComTagFragment in its arguments.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.conexao.LojasPorTagRequest;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

import java.util.ArrayList;

public class ListarLojasComTagActivity extends ListarLojasActivity {

  private LojasPorTagRequest conexao;
  private ArrayList<Establishment> lojas;
  protected String tag;

  /**
   * Hyphens become underscores in the resource name, e.g. tag "a-b" looks up the string
   * "actionbar_a_b". If no such string exists, getIdentifier returns 0 and getString throws.
   */
  private String getActionBarTitle(String tag) {
    return getString(getResources().getIdentifier("actionbar_" + tag.replace("-", "_"), "string", getPackageName()));
  }

  @Override
  protected void iniciarConexao() {
    conexao = new LojasPorTagRequest(this, tag, AccountStorage.getAccountCookie(this));
    conexao.start();

    progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        // Cancelling drops the reference too, so onDestroy does not cancel the same request again.
        if (conexao != null) {
          conexao.cancelRequest();
          conexao = null;
        }
      }
    });
  }

  protected String getTag() {
    return this.tag;
  }

  @Override
  protected void verificarResultado(boolean erro) {
    // lojas is only set by mostrarLojas with a non-empty list. Null therefore means no stores have
    // been kept, and the connection error view is shown.
    if (lojas != null) {
      if (lojas.size() > 0) {
        recarregarComOrdenacao(ordenacao);
      }

    } else {
      showConnectionErrorView(Integer.valueOf(R.id.lojas_wrapper_layout));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The tag is set before super.onCreate, so it is already available to anything the superclass
    // calls from there.
    if (getIntent() != null) {
      tag = getIntent().getStringExtra("tag");
    }

    super.onCreate(savedInstanceState);

    setActionBarTitle(getActionBarTitle(tag));
  }

  @Override
  protected void onDestroy() {
    if (conexao != null) {
      conexao.cancelRequest();
      conexao = null;
    }
    super.onDestroy();
  }

  @Override
  protected void mostrarLojas(ArrayList<Establishment> lojas) {
    // An empty result leaves any earlier list in place and shows the empty state.
    if (!lojas.isEmpty()) {
      this.lojas = lojas;
      recarregarComOrdenacao(ordenacao);

    } else {
      exibirSemLojas();
    }
  }

  @Override
  protected void mostrarFragmento(int ordenacao, String busca) {
    Fragment fragment = RalratroPlazaApplication.getAppServices().createFragment(ListarLojasComTagFragment.class);

    Bundle args = new Bundle();
    args.putString("area", getAreaValida());
    args.putBoolean("alimentacao", isAlimentacao());
    args.putInt("ordenacao", ordenacao);
    args.putString("busca", busca);
    // The fetched list travels in the arguments, and ListarLojasComTagFragment reads it back under
    // "lojas" instead of querying the database.
    args.putParcelableArrayList("lojas", lojas);

    fragment.setArguments(args);

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.lojas_lista_frag, fragment);
    // Allowing state loss lets the replacement happen even if the result arrives after the
    // activity has saved its state.
    transaction.commitAllowingStateLoss();
  }
}
