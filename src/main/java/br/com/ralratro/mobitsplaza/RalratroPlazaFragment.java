/*
 * Base fragment that forwards sharing, links, calendar, email, phone and truncation calls to an
 * IntentHelper bound to the host activity, and exposes a FirebaseAnalytics instance. Both are
 * created in onCreate only when an activity is attached, so every forwarding method needs onCreate
 * to have run with one.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.support.IntentHelper;
import br.com.ralratro.mobitsplaza.support.Launcher;

import com.google.firebase.analytics.FirebaseAnalytics;

public class RalratroPlazaFragment extends Fragment implements Launcher {

	private IntentHelper metodosCompartilhados;
	/**
	 * Package-private, so subclasses in this package can read it directly as well as through
	 * getmFirebaseAnalytics.
	 */
	FirebaseAnalytics mFirebaseAnalytics;

	public void irParaInicio(Context context) {
		metodosCompartilhados.openDestaques(context);
	}

	public void compartilharComImagem(String descricao, String assunto, Uri nome_arquivo) {
		metodosCompartilhados.shareImage(descricao, assunto, nome_arquivo);
	}

	public void compartilhar(String descricao, String assunto) {
		metodosCompartilhados.shareText(descricao, assunto);
	}

	public void abrirAppViaDeepLink(String packageFilter, String urlGooglePlay, String deepLink) {
		metodosCompartilhados.openLinkOrFallback(packageFilter, urlGooglePlay, deepLink);
	}

	public void abrirAppLoja(String nomepackage, String urlGooglePlay) {
		metodosCompartilhados.openUri(nomepackage, urlGooglePlay);
	}

	public boolean existePackageApp(String nomePackage) {
		return metodosCompartilhados.isAppInstalled(nomePackage);
	}

	public long inserirNoCalendario(Evento evento) {
		return metodosCompartilhados.addCalendarEvent(evento);
	}

	/**
	 * The helper takes the recipient before the message, so the last two arguments swap places
	 * here.
	 */
	public void enviarEmail(String assunto, String mensagem, String email) {
		metodosCompartilhados.sendEmail(assunto, email, mensagem);
	}

	public void abrirWhatsApp(String texto) {
		// The text is passed straight to the helper's generic openLink.
		metodosCompartilhados.openLink(texto);
	}

	public void abrirUrl(String url) {
		metodosCompartilhados.openSiteUrl(url);
	}

	public void abrirUrl(String url, String title) { metodosCompartilhados.openSite(url, title); }

	public void abrirUrlNavegador(String url) {
		metodosCompartilhados.openCustomTab(url);
	}

	public void ligarParaNumero(String telefoneLigar) {
		metodosCompartilhados.dialPhone(telefoneLigar);
	}

	/**
	 * Applied to analytics values before they are logged, as NotaFragment does for its event
	 * bundle.
	 */
	public String truncarFirebase(String text) {
		text = metodosCompartilhados.truncate(text);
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
