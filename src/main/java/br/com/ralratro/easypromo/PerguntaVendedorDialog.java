/*
 * Asks for a seller name in a non-cancelable dialog whose title and message come from the
 * Participation passed under "promocao_pergunta_vendedor". The "tipo_envio_nota" argument decides
 * what OK does: 1 calls enviarQrCodeComObservacao and 2 calls enviarFotoComObservacao on the
 * hosting NotasActivity, each with the typed name. The positive button's listener is attached in
 * onResume, after the dialog has created its buttons, and it dismisses the dialog after that call.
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

import br.com.ralratro.easypromo.model.Participation;

public class PerguntaVendedorDialog extends DialogFragment { 

  private EditText nomeVendedorInput;
  private int tipoEnvioNota;

  public static PerguntaVendedorDialog newInstance() {
    return new PerguntaVendedorDialog();
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Participation promocaoPerguntaVendedor = getArguments().getParcelable("promocao_pergunta_vendedor");
    tipoEnvioNota = getArguments().getInt("tipo_envio_nota");
    // On a DialogFragment this blocks the back key and outside touches, and there is no negative
    // button, so OK is the only way to close the dialog.
    setCancelable(false);
    
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(promocaoPerguntaVendedor.getSellerQuestionTitle());
    builder.setMessage(promocaoPerguntaVendedor.getSellerQuestionMessage());

    View view = getActivity().getLayoutInflater().inflate(R.layout.pergunta_vendedor, null);

    nomeVendedorInput = (EditText) view.findViewById(R.id.nome_vendedor);
    
    builder.setView(view);
    // The positive button's listener is replaced in onResume
    builder.setPositiveButton(R.string.ep_botao_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
      }
    });
    
    return builder.create();
  }
 
  @Override
  public void onResume() {
    super.onResume();
    
    final AlertDialog dialog = (AlertDialog) getDialog();
    final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NotasActivity notasActivity = (NotasActivity) getActivity();
        
        // getInt returns 0 when the key is missing; 0 or any value other than 1 and 2 sends
        // nothing, but the dialog is still dismissed.
        if (tipoEnvioNota == 1) {
          notasActivity.enviarQrCodeComObservacao(nomeVendedorInput.getText().toString());  
        } else if (tipoEnvioNota == 2) {
          notasActivity.enviarFotoComObservacao(nomeVendedorInput.getText().toString());
        }
        
        getDialog().dismiss();
      }
    });
  }
  
}
