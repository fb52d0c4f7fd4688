/*
 * Lets the user choose between the photo option and the QR code option, then, once camera
 * permission is held, either hands the choice back to the caller or opens NotasActivity with it.
 * The click handlers store tipoEnvio (1 for photo, 0 for QR) and call iniciarNovaNota, which
 * requests the camera permission when it is missing. onRequestPermissionsResult runs
 * iniciarNovaNota again after a grant, and that call depends on the tipoEnvio already stored. When
 * the "finalizar" extra is true, the choice is returned in the result intent. Otherwise
 * NotasActivity is started with tipoEnvio as the request code, and a cancelled result closes this
 * screen too.
 */
package br.com.ralratro.easypromo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.ralratro.easypromo.model.Participation;

import com.google.android.material.snackbar.Snackbar;

public class TipoEnvioNotasActivity extends BaseActivity {

  private boolean finalizar;
  private int tipoEnvio;
  private Participation promocao;

  public void abrirCameraFotoNota(View view) {
    this.tipoEnvio = 1;
    iniciarNovaNota();
  }
  
  public void abrirLeitorQrCode(View view) {
    this.tipoEnvio = 0;
    iniciarNovaNota();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request codes 0 and 1 are the tipoEnvio values passed to startActivityForResult; for either
    // one, a cancelled NotasActivity also finishes this screen, and any other result leaves it
    // open.
    if (requestCode == 0 ) {
      if (resultCode == RESULT_CANCELED) {
        finish();
      }
    } else if (requestCode == 1) {
      if (resultCode == RESULT_CANCELED) {
        finish();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.tipo_envio_nota);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.ep_nova_nota);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    
    if (getIntent() != null) {
      promocao = (Participation) getIntent().getParcelableExtra("promocao");
      finalizar = getIntent().getBooleanExtra("finalizar", false);
    }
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
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch(requestCode) {
      case 100:
        // An empty grantResults array means the request was interrupted; it is treated as a
        // denial, so the snackbar is shown and nothing is retried.
        if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          Snackbar.make(findViewById(android.R.id.content), R.string.ep_sem_permissao_envio_nota, Snackbar.LENGTH_LONG).show();
        } else {
           iniciarNovaNota();
        }
        break;
      default:
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
  
  private void iniciarNovaNota() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
      // This inverts the tipoEnvio numbering, so novaNota is 2 for photo (tipoEnvio 1) and 1 for
      // QR (tipoEnvio 0).
      int novaNota =  tipoEnvio == 1 ? 2 : 1;
      
      if (finalizar) {
        // The launching intent is reused as the result, so its original extras, including
        // "promocao", go back together with "novaNota".
        Intent data = getIntent();
        data.putExtra("novaNota", novaNota);
        setResult(Activity.RESULT_OK, data);
        finish();
      } else {
        Intent notas = new Intent(this, NotasActivity.class);
        notas.putExtra("promocao", promocao);
        notas.putExtra("novaNota", novaNota);
      
        try {
          // The request code is tipoEnvio, which is the value that onActivityResult checks.
          startActivityForResult(notas, tipoEnvio);
        } catch (SecurityException e) {
          Log.w("TipoEnvioNotas", "abrirCamera: ", e);
        }
      }
    } else {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
    }
  }
}
