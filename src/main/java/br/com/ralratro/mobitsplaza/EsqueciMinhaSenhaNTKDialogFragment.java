/*
 * Shows a password-recovery dialog with one email field and passes the typed text to the hosting
 * NtkLoginActivity. onCreateDialog sets the message text, inflates the field and keeps a reference
 * to it, and onResume then replaces the OK button's handler. An empty field shows a toast at the
 * top of the screen and keeps the dialog open. Otherwise requestPasswordRecovery is called and the
 * dialog is dismissed.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class EsqueciMinhaSenhaNTKDialogFragment extends RalratroPlazaDialogFragment {

    private String email;
    private String erro;
    private EditText editTextEmail;

    public static EsqueciMinhaSenhaNTKDialogFragment newInstance() {
        EsqueciMinhaSenhaNTKDialogFragment frag = new EsqueciMinhaSenhaNTKDialogFragment();
        return frag;
    }

    /**
     * Clears erro and marks an error only for a field with zero characters; text made only of
     * spaces is accepted.
     */
    private boolean emailComErro(){

        boolean temErro = false;
        erro = "";

        if (editTextEmail.length() == 0){


            temErro = true;
            erro = getString(R.string.email_preencha);
        }

        return temErro;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder=
                new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.recuperar_senha));
        builder.setMessage(R.string.esqueci_senha_mensagem_ntk);

        View v =getActivity().getLayoutInflater().
                inflate(R.layout.esqueci_minha_senha_dialog, null);

        editTextEmail = (EditText) v.findViewById(R.id.esqueci_minha_senha_email);

        builder.setView(v);

        // The placeholder listener only creates the button. Its handling is replaced in onResume
        // so that an invalid click does not close the dialog.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().cancel();

            }
        });
        return builder.create();
    }


    @Override
    public void onResume() {


        super.onResume();

        // The buttons exist only after the dialog is shown, which is why the handler is attached
        // in onResume.
        final AlertDialog dialog = (AlertDialog) getDialog();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (emailComErro()){
                    Toast toast = Toast.makeText(getActivity(), erro, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }else{
                    // The cast requires the host to be NtkLoginActivity; any other host fails with
                    // ClassCastException.
                    email = editTextEmail.getText().toString();
                    ((NtkLoginActivity)getActivity()).requestPasswordRecovery(email);
                    getDialog().dismiss();
                }



            }
        });
    }
}
