package br.com.ralratro.mobitsplaza;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.GeneralConfigRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.ConfiguracaoApp;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.IntentHelper;

/**
 * Launcher. Reads the general configuration; a mandatory update blocks the app behind a dialog
 * that opens the store, a recommended one may be skipped. Otherwise, or when the configuration
 * cannot be read, opens the home screen with the push extras received here and closes.
 */
public class SplashActivity extends BaseActivity implements ConnectionListener {

	private GeneralConfigRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		request = new GeneralConfigRequest(this, AccountStorage.getAccountCookie(this));
		request.start();
	}

	/**
	 * No menu and no toolbar here.
	 */
	@Override
	public int getMenuType() {
		return getResources().getInteger(R.integer.config_sem_menu);
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		ConfiguracaoApp configuracao = (ConfiguracaoApp) task.getResult();

		if (IntentHelper.isUpdateAvailable(configuracao.getObrigatoria())) {
			mostrarAtualizacao(configuracao, configuracao.getMensagemObrigatoria(), true);
		} else if (IntentHelper.isUpdateAvailable(configuracao.getRecomendada())) {
			mostrarAtualizacao(configuracao, configuracao.getMensagemRecomendada(), false);
		} else {
			abrirDestaques();
		}
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		abrirDestaques();
	}

	/**
	 * "Atualizar" opens the store and closes the app; only a recommended update offers "Depois".
	 */
	private void mostrarAtualizacao(final ConfiguracaoApp configuracao, String mensagem, boolean obrigatoria) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.splash_titulo_atualizacao)
				.setMessage(mensagem)
				.setCancelable(false)
				.setPositiveButton(R.string.splash_bt_atualizar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getIntentHelper().openStoreLink(configuracao);
						finish();
					}
				});

		if (!obrigatoria) {
			builder.setNegativeButton(R.string.splash_bt_depois, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					abrirDestaques();
				}
			});
		}

		builder.show();
	}

	private void abrirDestaques() {
		Intent intent = new Intent(this, RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass());
		if (getIntent().getExtras() != null) {
			// veioDePush / textoNotificacao from the notification that opened the app
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (request != null) {
			request.cancelRequest();
		}
		super.onDestroy();
	}
}
