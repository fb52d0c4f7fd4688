/*
 * Shows the user's issued coupons grouped by status. With no stored account cookie it first opens
 * account registration (request code 4000): a RESULT_OK result loads the coupons and a cancel
 * closes the screen. A load hides the message view, resets the views, starts an
 * IssuedCouponsRequest with the cookie and shows a cancelable progress dialog. On success the
 * StatusGroup list is stored and either the empty state or a ListarMeusCuponsFragment is shown.
 * Error -401 clears the cookie and closes the screen after a dialog. Tapped coupons are logged to
 * analytics and opened in CupomActivity.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.ListarMeusCuponsFragment.OnCupomSelecionadoListener;
import br.com.ralratro.mobitsplaza.adapters.ExpandableCouponAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.IssuedCouponsRequest;
import br.com.ralratro.mobitsplaza.model.Voucher;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.StatusGroup;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ListarMeusCuponsActivity extends BaseActivity implements ConnectionListener, OnCupomSelecionadoListener {

  /**
   * Held so that cancelling the progress dialog, or onDestroy, can cancel the running request.
   */
  private IssuedCouponsRequest conexao;
  private ArrayList<StatusGroup> cupons;

  /**
   * Stays null until the first load starts, which is why onDestroy checks it.
   */
  private ProgressDialog progressDialog;

  private void carregarCupons() {
    hideMessageView(Integer.valueOf(R.id.meus_cupons_wrapper_layout));

    resetViews();
    iniciarConsultaCupons();
  }

  private void iniciarConsultaCupons() {
    // The activity implements ConnectionListener; conexaoRetornouComSucesso and
    // conexaoRetornouComErro handle the outcome.
    conexao = new IssuedCouponsRequest(this, this, AccountStorage.getAccountCookie(this));
    conexao.start();

    progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // Cancelling also drops the reference, so onDestroy skips an already cancelled request.
        if (conexao != null) {
          conexao.cancelRequest();
          conexao = null;
        }
      }
    });
  }

  private void abrirCadastroConta() {
    // The registration screen gets "index_tela" 109, and request code 4000 routes its result to
    // onActivityResult.
    Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(CadastrarContaActivity.class).getClass());
    intent.putExtra("index_tela", 109);
    startActivityForResult(intent, 4000);
  }

  private void exibirCupons() {
    // An empty list hides any message view and then shows the empty state in the wrapper layout,
    // in place of the fragment.
    if (cupons.size() == 0) {
      hideMessageView(null);
      showEmptyView(Integer.valueOf(R.id.meus_cupons_wrapper_layout), null);

    } else {
      mostrarFragmentoCupons(cupons);
    }
  }

  @Override
  protected int getEmptyImage() {
    return R.drawable.sem_cupom;
  }

  @Override
  protected int getEmptyMessage() {
    return R.string.nao_ha_cupons;
  }

  @Override
  public void conexaoRetornouComErro(HttpTask request) {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    // Codes -1000 and -1002 replace the list with the connection error view, and -401 is treated
    // as an expired session. Any other code only shows a snackbar and leaves the current screen as
    // it is.
    if (request.getException().getErrorCode() == -1000 || request.getException().getErrorCode() == -1002) {
      showConnectionErrorView(Integer.valueOf(R.id.meus_cupons_wrapper_layout));

    } else if (request.getException().getErrorCode() == -401) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.aviso);
      builder.setMessage(R.string.erro_sessao_expirada);
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      });
      // Not cancelable, so the only way out is OK, which finishes the activity.
      builder.setCancelable(false);
      builder.show();

      // With the cookie cleared, the next onCreate of this screen opens account registration
      // instead of loading.
      AccountStorage.clearAccountCookie(this);

    } else {
      Snackbar snackbar = Snackbar.make(findViewById(R.id.lista_meus_cupons_layout), R.string.erro_listar_cupons, Snackbar.LENGTH_LONG);
      snackbar.show();
    }
  }

  @Override
  public void conexaoRetornouComSucesso(HttpTask request) {
    // The result is cast to the status-group list; the dialog is dismissed only after the list or
    // empty state is shown.
    cupons = (ArrayList<StatusGroup>) request.getResult();
    exibirCupons();

    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == 4000) {
      // Any other result code leaves the screen unchanged.
      if (resultCode == RESULT_OK) {
        carregarCupons();

      } else if (resultCode == RESULT_CANCELED) {
        finish();
      }
    }
  }

  @Override
  public void onBackPressed() {
    setResult(RESULT_OK);
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.lista_meus_cupons);

    resetViews();

    // Without a cookie, coupons load only after registration returns RESULT_OK, through
    // onActivityResult.
    if (!AccountStorage.hasAccountCookie(this)) {
      abrirCadastroConta();

    } else {
      carregarCupons();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    if (conexao != null) {
      conexao.cancelRequest();
    }

    // Dismissing here keeps the dialog window from outliving the activity.
    if (progressDialog !=null) {
      progressDialog.dismiss();
    }

    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_bt_atualizar) {
      Bundle params = new Bundle();
      // A refresh logs the event and reruns the full load, progress dialog included.
      params.putString("categoria", truncarFirebase(getString(R.string.ga_meus_cupons)));
      getAnalytics().logEvent("recarregar_lista", params);

      carregarCupons();
      return true;

    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_meus_cupons));
  }

  @Override
  public void onCupomSelecionado(Voucher cupom, int posicao, ExpandableCouponAdapter adapter) {
    Bundle params = new Bundle();
    params.putString("categoria", truncarFirebase(getString(R.string.ga_meus_cupons)));
    // The offer id and description identify the coupon in the event; each value goes through
    // truncarFirebase.
    params.putString("item_id", truncarFirebase(String.valueOf(cupom.getOffer().getId())));
    params.putString("item_nome", truncarFirebase(cupom.getOffer().getDescription()));
    getAnalytics().logEvent("selecionar_item_na_lista", params);

    // The class to start is taken from the instance the app services create for CupomActivity.
    Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(CupomActivity.class).getClass());
    intent.putExtra("cupomEmitido", cupom);
    startActivity(intent);
  }

  protected void mostrarFragmentoCupons(ArrayList<StatusGroup> secoes) {
    Fragment fragment = RalratroPlazaApplication.getAppServices().createFragment(ListarMeusCuponsFragment.class);

    Bundle args = new Bundle();
    args.putParcelableArrayList("secoesCupons", secoes);
    // The coupon just shown by CupomActivity comes under "cupom"; the fragment marks it.
    args.putParcelable("cupomEmitido", getIntent().getParcelableExtra("cupom"));

    fragment.setArguments(args);

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.meus_cupons_lista_frag, fragment);
    // Allowing state loss lets the list be shown even if the response arrives after the activity
    // has saved its state.
    transaction.commitAllowingStateLoss();
  }
}
