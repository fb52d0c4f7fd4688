package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.support.IntentHelper;
import br.com.ralratro.mobitsplaza.support.Launcher;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Forwards each Launcher method to an IntentHelper built in onCreate. If there is no activity at
 * that point, the helper and analytics stay null, and the forwarding methods and
 * getmFirebaseAnalytics must not be used.
 */
public class RalratroPlazaFragment extends Fragment implements Launcher {

	private IntentHelper metodosCompartilhados;
	FirebaseAnalytics mFirebaseAnalytics;

	public void irParaInicio(Context context) {
		metodosCompartilhados.irParaInicio(context);
	}

	public void compartilharComImagem(String descricao, String assunto, Uri nome_arquivo) {
		metodosCompartilhados.compartilharComImagem(descricao, assunto, nome_arquivo);
	}

	public void compartilhar(String descricao, String assunto) {
		metodosCompartilhados.compartilhar(descricao, assunto);
	}

	public void abrirAppViaDeepLink(String packageFilter, String urlGooglePlay, String deepLink) {
		metodosCompartilhados.abrirAppViaDeepLink(packageFilter, urlGooglePlay, deepLink);
	}

	public void abrirAppLoja(String nomepackage, String urlGooglePlay) {
		metodosCompartilhados.abrirAppLoja(nomepackage, urlGooglePlay);
	}

	public boolean existePackageApp(String nomePackage) {
		return metodosCompartilhados.existePackageApp(nomePackage);
	}

	public long inserirNoCalendario(Evento evento) {
		return metodosCompartilhados.inserirNoCalendario(evento);
	}

	public void enviarEmail(String assunto, String mensagem, String email) {
		metodosCompartilhados.enviarEmail(assunto, email, mensagem);
	}

	public void abrirWhatsApp(String texto) {
		metodosCompartilhados.abrirWhatsApp(texto);
	}

	public void abrirUrl(String url) {
		metodosCompartilhados.abrirUrl(url);
	}

	public void abrirUrl(String url, String title) { metodosCompartilhados.abrirUrl(url, title); }

	public void abrirUrlNavegador(String url) {
		metodosCompartilhados.abrirUrlNavegador(url);
	}

	public void ligarParaNumero(String telefoneLigar) {
		metodosCompartilhados.ligarParaNumero(telefoneLigar);
	}

	/**
	 * Analytics parameters pass through here before logging.
	 */
	public String truncarFirebase(String text) {
		text = metodosCompartilhados.truncarFirebase(text);
		return text;
	}

	public FirebaseAnalytics getmFirebaseAnalytics() {
		return mFirebaseAnalytics;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null) {
			metodosCompartilhados = new IntentHelper(getActivity());
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
