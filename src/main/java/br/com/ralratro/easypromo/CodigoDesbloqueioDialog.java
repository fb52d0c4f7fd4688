/*
 * Asks for an unlock code and compares it with the expected code passed in the fragment arguments
 * under CODIGO_DESBLOQUEIO. onCreateDialog reads that argument and builds an alert around an input
 * field, and onResume then replaces the positive button's click handling so a wrong or empty code
 * shows an error and leaves the dialog open. On a match it calls abrirNotaFoto on the host, which
 * must be a PromocaoInstantaneoActivity, and then dismisses. newInstance sets no arguments, so the
 * caller has to set them before the dialog is shown.
 */
package br.com.ralratro.easypromo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class CodigoDesbloqueioDialog extends DialogFragment { 

  /**
   * Argument key under which the caller stores the code that the user must type.
   */
  public static String CODIGO_DESBLOQUEIO = "codigoDesbloqueio";
  private String codigoEsperado;
  private EditText codigoInput;

  public static CodigoDesbloqueioDialog newInstance() {
    return new CodigoDesbloqueioDialog();
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // getArguments() is read without a null check, so the arguments must be set before the dialog
    // is created; if the key is absent, codigoEsperado is null and no input can ever match it.
    codigoEsperado = getArguments().getString(CODIGO_DESBLOQUEIO);
    
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getString(R.string.ep_ajuda_qrcode_titulo));
    builder.setMessage(R.string.ep_ajuda_qrcode_descricao);

    View view = getActivity().getLayoutInflater().inflate(R.layout.alerta_ajuda_qrcode, null);

    codigoInput = (EditText) view.findViewById(R.id.codigoEditText);
    
    builder.setView(view);    
    // The positive button's listener is replaced in onResume so that an invalid code keeps the dialog open
    builder.setPositiveButton(R.string.ep_enviar, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
      }
    });
    
    builder.setNegativeButton(R.string.ep_cancelar, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        getDialog().cancel();
      }
    });
    
    return builder.create();
  }
 
  @Override
  public void onResume() {
    super.onResume();
    
    final AlertDialog dialog = (AlertDialog) getDialog();
    // The button can be fetched here because DialogFragment shows the dialog in onStart, before
    // onResume, and AlertDialog creates its buttons when it is shown.
    final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        codigoInput.setError("");
        
        // An empty field is rejected before the comparison, and String.equals returns false
        // against a null expected code, so both cases fall to the error branch.
        if(codigoInput.getText().length() > 0 && codigoInput.getText().toString().equals(codigoEsperado)) {
          ((PromocaoInstantaneoActivity) getActivity()).abrirNotaFoto();
          getDialog().dismiss();
        } else {
          codigoInput.setError(getString(R.string.ep_ajuda_qrcode_codigo_invalido));
        }
      }
    });
  }
  
}
