/*
 * Lets the user type a printer code and send a print request for the promotion's coupons. Typing
 * enables the print button only while the field is non-empty. imprimir shows a non-cancelable
 * progress dialog and starts a PrintCouponsRequest that answers through the ApiTask.Listener
 * callbacks. On success the returned status items are copied onto the Participation and
 * SucessoImpressaoActivity opens; whatever that screen returns, this one then closes.
 */
package br.com.ralratro.easypromo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.easypromo.conexao.ApiTask;
import br.com.ralratro.easypromo.conexao.ErroConexaoException;
import br.com.ralratro.easypromo.conexao.PrintCouponsRequest;
import br.com.ralratro.easypromo.util.ScreenTracker;
import br.com.ralratro.easypromo.model.Participation;

public class CodigoImpressaoActivity extends BaseActivity
    implements ApiTask.Listener {

    private EditText codigoEditText;   
    
    protected ProgressDialog progressDialog;

    /**
     * Held so onDestroy can cancel a request that is still running.
     */
    private PrintCouponsRequest printRequest;
    
    /**
     * Participation from the "promocao" extra; it is sent with the print request and updated in
     * place with the server's status items on success.
     */
    private Participation promocao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.codigo_impressao);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_impressao);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        if (getIntent() != null) {
            promocao = getIntent().getParcelableExtra("promocao");
        }
        
        codigoEditText = findViewById(R.id.codigoImpressora);
        codigoEditText.addTextChangedListener(new TextWatcher() {
            
            // Looks the button up on every change and enables it only while the text has at least
            // one character.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Button button = findViewById(R.id.botaoImprimir);
                if (s != null && s.length() > 0) {
                    button.setEnabled(true);   
                } else {
                    button.setEnabled(false);
                } 
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
        codigoEditText.requestFocus();
        
        // Opens the soft keyboard together with the focused code field so the user can type right
        // away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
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

        ScreenTracker.trackScreen(this, getString(R.string.ep_ga_tela_codigo_impressao_app));
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending print request so it does not report back to a destroyed activity.
        if (printRequest != null) {
            printRequest.cancelRequest();
            printRequest = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The progress dialog cannot be cancelled, so the screen stays blocked until onSuccess or
     * onFailure dismisses it. The code is sent exactly as typed, without trimming.
     */
    public void imprimir(View v){
      
      progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde_localizando_impressora), true);
      progressDialog.setCancelable(false);    
      
      String code = codigoEditText.getText().toString();
      printRequest = new PrintCouponsRequest(this, this, promocao, code);
      printRequest.start();
    }
    
    @Override
    public void onFailure(ApiTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Expects the failure to carry an ErroConexaoException. Code -400 shows the server's
        // detail text and any other code a generic connection message; either way the user stays
        // on this screen and can try again.
        ErroConexaoException erroConexao = (ErroConexaoException) task.getException();
        if (erroConexao.getCode() == -400) {
            showErrorDialog(erroConexao.getDetail());
        } else {
            showErrorDialog(getString(R.string.ep_erro_conexao_inesperado));
        }
    }

    @Override
    public void onSuccess(ApiTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        
        // Only the status items are taken from the result; the rest of the local Participation
        // keeps the values it had before the request.
        Participation participationResult = (Participation) task.getResult();
        promocao.setStatusItems(participationResult.getStatusItems());
        
        openSuccessScreen();
    }
    
    private void openSuccessScreen() {
        Intent it = new Intent(this, SucessoImpressaoActivity.class);
        it.putExtra("promocao", promocao);
        startActivityForResult(it, 0);
    }
    
    /**
     * Any return from the success screen, whatever its request or result code, closes this screen
     * too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }

    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ep_erro_imprimir));
        builder.setMessage(errorMessage);
        builder.setPositiveButton(R.string.ep_botao_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
