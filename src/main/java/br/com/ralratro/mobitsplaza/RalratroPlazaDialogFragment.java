package br.com.ralratro.mobitsplaza;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs; the Navigator creates them by reflection and shows them.
 */
public class RalratroPlazaDialogFragment extends DialogFragment {
}
