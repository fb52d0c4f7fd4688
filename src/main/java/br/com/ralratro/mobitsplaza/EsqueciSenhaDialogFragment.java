/*
 * Password-recovery dialog whose single field takes an email, a CPF or either, depending on the
 * login mode that RalratroPlazaApplication reports. onCreateDialog picks the message, hint and
 * keyboard for that mode. onResume replaces the OK handler so that an empty field shows a
 * mode-specific error on the field's TextInputLayout instead of closing the dialog. Valid text
 * goes to the hosting CadastrarContaActivity's iniciarRecuperacaoSenha and the dialog is
 * dismissed. The field and the email variable hold a CPF when the mode is CPF only.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

public class EsqueciSenhaDialogFragment extends RalratroPlazaDialogFragment {

    private String email;
    private String erro;
    private EditText editTextEmail;
    /**
     * Kept from onCreateDialog so that the click handler in onResume can look up the
     * TextInputLayout wrapper.
     */
    private View view;

    public static EsqueciSenhaDialogFragment newInstance() {
        EsqueciSenhaDialogFragment frag = new EsqueciSenhaDialogFragment();
        return frag;
    }

    /**
     * An error means the field has zero characters. The message follows the same three-way mode
     * check as onCreateDialog: email only, else CPF only, else either one.
     */
    private boolean emailComErro(){

        boolean temErro = false;
        erro = "";

        if (editTextEmail.length() == 0){
            temErro = true;
            if(RalratroPlazaApplication.isLoginEmailOnly()){
                erro = getString(R.string.email_preencha);
            }else if (RalratroPlazaApplication.isLoginCpfOnly()){
                erro = getString(R.string.cpf_preencha);
            }else {
                erro = getString(R.string.email_cpf_preencha);
            }

        }

        return temErro;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder=
                new AlertDialog.Builder(getActivity());
        int esqueci_senha_mensagem;

        view =getActivity().getLayoutInflater().
                inflate(R.layout.esqueci_minha_senha_dialog, null);

        editTextEmail = (EditText) view.findViewById(R.id.esqueci_minha_senha_email);

        // The email-only check comes first, so if both flags were true the email setup wins. CPF
        // mode uses a numeric keyboard, and the other two modes use an email keyboard.
        if(RalratroPlazaApplication.isLoginEmailOnly()){
            esqueci_senha_mensagem = R.string.esqueci_senha_mensagem_informe_email;
            editTextEmail.setHint(R.string.conta_email);
            editTextEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }else if (RalratroPlazaApplication.isLoginCpfOnly()){
            esqueci_senha_mensagem = R.string.esqueci_senha_mensagem_informe_cpf;
            editTextEmail.setInputType(InputType.TYPE_CLASS_NUMBER);
            editTextEmail.setHint(R.string.conta_cpf);
        }else {
            esqueci_senha_mensagem = R.string.esqueci_senha_mensagem;
            editTextEmail.setHint(R.string.conta_email_ou_cpf);
            editTextEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        builder.setTitle(getString(R.string.recuperar_senha));
        builder.setMessage(esqueci_senha_mensagem);
        builder.setView(view);

        // Placeholder listener that only makes the button exist; onResume attaches the handler
        // that can keep the dialog open.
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

        final AlertDialog dialog = (AlertDialog) getDialog();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (emailComErro()){
                    // The error is shown inline and the dialog stays open. It is not cleared when
                    // the input becomes valid, because that path dismisses the dialog anyway.
                    TextInputLayout separacaoLayout = (TextInputLayout) view.findViewById(R.id.esqueci_minha_senha_layout);
                    separacaoLayout.setErrorEnabled(true);
                    separacaoLayout.setError(erro);
                }else{
                    // The cast requires the host to be CadastrarContaActivity.
                    email = editTextEmail.getText().toString();
                    ((CadastrarContaActivity)getActivity()).iniciarRecuperacaoSenha(email);
                    getDialog().dismiss();
                }
            }
        });
    }

}
