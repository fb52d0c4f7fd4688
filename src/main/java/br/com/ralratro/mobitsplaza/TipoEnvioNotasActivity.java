package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.EnviarReciboImagemRequest;
import br.com.ralratro.mobitsplaza.conexao.EnviarUrlNfeRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.IntentHelper;

/**
 * Sends a new loyalty receipt, either as a photo taken with the camera app
 * (EnviarReciboImagemRequest) or as the link of its NFC-e (EnviarUrlNfeRequest). A receipt sent
 * answers RESULT_OK; an expired session answers RESULT_CANCELED with "sessaoExpirada" true.
 */
public class TipoEnvioNotasActivity extends BaseActivity implements ConnectionListener {

	private static final int REQUEST_FOTO = 1;
	private static final int REQUEST_PERMISSAO_CAMERA = 100;

	private EditText urlNfeField;
	private ProgressDialog progressDialog;
	private HttpTask conexao;

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	private void abrirCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, REQUEST_FOTO);
		}
	}

	private void enviar(HttpTask request) {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
		progressDialog.setCancelable(false);
		conexao = request;
		conexao.start();
	}

	public void abrirCameraFotoNota(View view) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			abrirCamera();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSAO_CAMERA);
		}
	}

	public void enviarUrlNfe(View view) {
		IntentHelper.hideKeyboard(this);
		String url = urlNfeField.getText().toString().trim();
		if (url.length() == 0) {
			urlNfeField.setError(getString(R.string.tipo_envio_notas_url_vazia));
			return;
		}
		enviar(new EnviarUrlNfeRequest(this, url, AccountStorage.getAccountCookie(this)));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSAO_CAMERA && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			abrirCamera();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera app hands back a thumbnail of the photo in the "data" extra.
		if (requestCode == REQUEST_FOTO && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			Bitmap imagem = (Bitmap) data.getExtras().get("data");
			if (imagem != null) {
				enviar(new EnviarReciboImagemRequest(this, imagem, AccountStorage.getAccountCookie(this)));
			}
		}
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		dismissProgress();
		Toast.makeText(this, R.string.tipo_envio_notas_enviada, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		dismissProgress();
		if (task.getException().getErrorCode() == -401) {
			Intent data = new Intent();
			data.putExtra("sessaoExpirada", true);
			setResult(RESULT_CANCELED, data);
			finish();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.aviso);
		builder.setMessage(task.getException().getErrorCode() == -400 ? task.getException().getErrorMessage()
				: getString(R.string.erro_conexao_fidelidade));
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipo_envio_notas);
		urlNfeField = (EditText) findViewById(R.id.tipo_envio_notas_url);
	}

	@Override
	protected void onDestroy() {
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}
		dismissProgress();
		super.onDestroy();
	}
}
