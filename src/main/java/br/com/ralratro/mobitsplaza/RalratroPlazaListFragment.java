/*
 * Base ListFragment that gives subclasses a FirebaseAnalytics instance and an IntentHelper for
 * going home and truncating analytics text; irParaInicio and truncarFirebase work only after
 * onCreate has built the helper.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.ListFragment;

import br.com.ralratro.mobitsplaza.support.IntentHelper;
import br.com.ralratro.mobitsplaza.support.Launcher;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Same forwarding as RalratroPlazaFragment, but here the helper and analytics are created in
 * onCreate without checking for an activity.
 */
public class RalratroPlazaListFragment extends ListFragment implements Launcher {

	private IntentHelper metodosCompartilhados;
	FirebaseAnalytics mFirebaseAnalytics;

	public void irParaInicio(Context context) {
		metodosCompartilhados.openDestaques(context);
	}

	public FirebaseAnalytics getmFirebaseAnalytics(){
		return mFirebaseAnalytics;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both are built from the host activity each time the fragment is created.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		metodosCompartilhados = new IntentHelper(getActivity());
	}

	public String truncarFirebase(String text) {
		text = metodosCompartilhados.truncate(text);
		return text;
	}
}
