package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Dialog that asks for a card security code. The host activity must implement
 * CodigoSegurancaListener, which receives the fragment once a non-empty code is confirmed.
 */
public class CodigoSegurancaDialogFragment extends RalratroPlazaDialogFragment{

	private EditText editTextCodigo;

	private CodigoSegurancaListener mListener;

	private String codigoSeguranca;

	private String erro;

	private View view;


	@Override
	public void onAttach (Context context){
		super.onAttach(context);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the CodigoSegurancaListener so we can send events to the host
			mListener = (CodigoSegurancaListener) context;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(context.toString()
					+ " must implement ValidadeCartaoDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.codigo_seguranca));

		view = getActivity().getLayoutInflater().inflate(R.layout.codigo_seguranca_cartao_dialog, null);
		editTextCodigo = (EditText) view.findViewById(R.id.numero_codigo_seguranca);
		builder.setView(view);
		// the click is handled in onResume so the dialog stays open on invalid input
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				CodigoSegurancaDialogFragment.this.getDialog().cancel();
			}
		});


		return builder.create();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		final AlertDialog d = (AlertDialog)getDialog();
		Button button = d.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean cancelar = codigoComErro();
				if(cancelar){
					TextInputLayout inputLayoutCodigo = (TextInputLayout) view.findViewById(R.id.codigo_seguranca_layout);
					inputLayoutCodigo.setErrorEnabled(true);
					inputLayoutCodigo.setError(erro);
				} else {
					// The code is stored before the listener is notified, so getCodigoSeguranca
					// returns it inside onCodigoInformado. Before that it is null.
					codigoSeguranca = editTextCodigo.getText().toString();
					mListener.onCodigoInformado(CodigoSegurancaDialogFragment.this);
					CodigoSegurancaDialogFragment.this.getDialog().dismiss();
				}

			}
		});

	}

	/**
	 * Returns true on error and leaves the message in erro. Only emptiness is checked; length and
	 * content are not.
	 */
	private boolean codigoComErro(){
		boolean error = false;
		erro = "";
		if (editTextCodigo.length() == 0) {
			error = true;
			erro = getString(R.string.cod_seguranca_vazio);
		}
		return error;
	}

	public String getCodigoSeguranca() {
		return codigoSeguranca;
	}

	/* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it. */
	public interface CodigoSegurancaListener {
		public void onCodigoInformado(CodigoSegurancaDialogFragment dialog);
	}
}
