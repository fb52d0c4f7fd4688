/*
 * Lists the vouchers of the Participation received as "promocao". onCreate prepares the list and
 * calls carregarVouchers, which shows a blocking progress dialog and starts a ResultadosRequest
 * that reports back through onSuccess or onFailure. A failure with code -401 opens a login screen
 * with request code 1; a successful return from it saves any "tokenUsuario" and loads the list
 * again. Tapping an item logs an analytics event and opens GanhadorActivity in display-only mode,
 * and onDestroy cancels the latest request and closes the progress dialog.
 */
package br.com.ralratro.easypromo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.easypromo.adapter.VoucherAdapter;
import br.com.ralratro.easypromo.conexao.ApiTask;
import br.com.ralratro.easypromo.conexao.ErroConexaoException;
import br.com.ralratro.easypromo.conexao.ResultadosRequest;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.Photo;
import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.easypromo.util.BundleBuilder;
import br.com.ralratro.easypromo.util.ScreenTracker;

import java.util.ArrayList;

public class VouchersActivity extends BaseActivity implements ApiTask.Listener, AdapterView.OnItemClickListener {

  private ProgressDialog progressDialog;
  private ArrayList<Photo> resultados;
  private VoucherAdapter adapter;
  private Participation promocao;
  private ResultadosRequest carregador;
  private ListView listView;

  private void abrirCadastroConta() {
    // The standalone boolean resource picks the login screen: either the app's own LoginActivity,
    // or an activity looked up by class name at run time; if that class is not found, the
    // exception is only printed and no screen opens.
    if (getResources().getBoolean(BoolResources.standalone)) {
      startActivityForResult(new Intent(this, LoginActivity.class), 1);
    } else {
      Class<?> loginActivityClass = null;
      try {
        loginActivityClass = Class.forName("br.com.ralratro.mobitsplaza.CadastrarContaActivity");
        startActivityForResult(new Intent(this, loginActivityClass), 1);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
  }
  
  private void carregarVouchers() {
    // The dialog is indeterminate and non-cancelable, so it stays up until onSuccess, onFailure or
    // onDestroy dismisses it.
    progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
    progressDialog.setCancelable(false);

    // Each load replaces carregador, so onDestroy can only cancel the most recent request.
    carregador = new ResultadosRequest(this, this, promocao);
    carregador.start();
  }
  
  /**
   * The token is written and saved only when the extra is present; otherwise the stored token is
   * left unchanged.
   */
  private void salvarToken(Intent data) {
    if(data.hasExtra("tokenUsuario")) {
      String accessToken = data.getStringExtra("tokenUsuario");
      UserData.getInstance(this).setToken(accessToken);
      UserData.getInstance(this).save();
    }
  }

  @Override
  public void onFailure(ApiTask task) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    
    // Failures that are not ErroConexaoException show no toast and only reveal the notice layout.
    // The -401 branch returns early, so the notice stays hidden while the login screen opens.
    if (task.getException() instanceof ErroConexaoException) {
      ErroConexaoException e = (ErroConexaoException) task.getException();
      if (e.getCode() == -401) {
        Toast.makeText(this, R.string.ep_erro_conexao_sessao_expirada, Toast.LENGTH_SHORT).show();
        abrirCadastroConta();
        return;
      } else {
        Toast.makeText(this, ErroConexaoException.messageResId(e.getCode()), Toast.LENGTH_SHORT).show();
      }
    }
    
    findViewById(R.id.avisoLayout).setVisibility(View.VISIBLE);
  }

  @Override
  public void onSuccess(ApiTask task) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    // The unchecked cast relies on ResultadosRequest delivering an ArrayList of Photo as its
    // result.
    ArrayList<Photo> response = (ArrayList<Photo>) task.getResult();

    if (!response.isEmpty()) {
      // Only the first non-empty response is copied into resultados and bound to a new adapter;
      // when an adapter already exists, the response is not merged, and the adapter is only told
      // to refresh its current list.
      if (adapter == null) {
        resultados.addAll(response);
        adapter = new VoucherAdapter(this, resultados);
        listView.setAdapter(adapter);
      } else {
        adapter.notifyDataSetChanged();
      }

      findViewById(R.id.avisoLayout).setVisibility(View.GONE);
    } else {
      findViewById(R.id.avisoLayout).setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A reload happens only when the login flow (request code 1) returns RESULT_OK; data can still
    // be null if that screen set no result intent, which is why the token step is guarded.
    if (resultCode == RESULT_OK && requestCode == 1) {
      if(data != null) {
        salvarToken(data);
      }

      carregarVouchers();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.vouchers);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.ep_vouchers);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    if (getIntent() != null) {
      promocao = (Participation) getIntent().getParcelableExtra("promocao");
      
      listView = (ListView) findViewById(R.id.listView);
      listView.setOnItemClickListener(this);
      
      resultados = new ArrayList<>();
      
      carregarVouchers();
    }
  }

  @Override
  protected void onDestroy() {
    // The most recent request is cancelled, and the progress dialog is dismissed only if it is
    // still showing, before the activity is torn down.
    if (carregador != null) {
      carregador.cancelRequest();
      carregador = null;
    }

    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    super.onDestroy();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Logs a "ver_item" event that carries the voucher category string and the promotion name, and
    // does this before the detail screen opens.
    BundleBuilder primeiroContato = BundleBuilder.create(this);
    primeiroContato.putStringResource("categoria", R.string.ep_ga_categoria_voucher_instantaneo);
    primeiroContato.putString("item_nome", promocao.getName());
    getFirebaseAnalytics().logEvent("ver_item", primeiroContato.getBundle());
    
    // position indexes resultados directly because it is the list that backs the adapter.
    Photo resultado = resultados.get(position);
    Intent intent = new Intent(this, GanhadorActivity.class);
    intent.putExtra("resultado", resultado);
    intent.putExtra("somenteExibicao", true);
    startActivity(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The screen view is recorded on every resume, so coming back from GanhadorActivity counts as
    // another view.
    ScreenTracker.trackScreen(this, getString(R.string.ep_ga_tela_vouchers_instantaneo));
  }

}
