/*
 * Shows a card expiry picker as an AlertDialog with a month spinner and a year spinner, optionally
 * preselected from the text passed under VALIDADE. The host activity must implement
 * ValidadeListener; onAttach keeps it, and the positive button, rewired in onResume, calls it only
 * after both spinners leave their placeholder entries, then closes the dialog. The host reads the
 * choice through getValidadeString during that callback. On a validation error the dialog stays
 * open and shows the message in its error text view.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.support.DateFormatter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class ValidadeCartaoDialogFragment extends RalratroPlazaDialogFragment {
	
	/* The host activity (which implements the ValidadeListener) */
    private ValidadeListener mListener;
    /**
     * Position 0 of each spinner holds a placeholder label rather than a value; validadeComErro
     * relies on that.
     */
    private Spinner comboMes, comboAno;
    private String erro;
    private View view;
    
    /**
     * Argument key under which the caller passes the expiry to preselect.
     */
    public static String VALIDADE = "validade";
    
    /* The host activity must implement this interface in order to receive event callbacks. 
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface ValidadeListener {
	       public void onValidadeConfirmed(ValidadeCartaoDialogFragment dialog);
		}
    
    /**
     * Splits the given expiry into month and year text with DateFormatter and selects the first
     * spinner item equal to each, ignoring case. An empty string returns at once; a part with no
     * matching item leaves that spinner on its placeholder, and a ParseException, thrown before
     * either loop runs, leaves both there. Example: month text "07" matches position 7, since the
     * list holds the placeholder and then "01" to "12".
     */
    private void popularCombos(String validade){ 
    	if(validade.equalsIgnoreCase("")) return;
    	try {
    	String mes = DateFormatter.toMonth(validade);
    	String ano = DateFormatter.toYear(validade);
    		for (int i = 0; i < comboMes.getCount(); i++) {
    			if (comboMes.getItemAtPosition(i).toString().equalsIgnoreCase(mes)) {
    				comboMes.setSelection(i);
    				break;
    			}
    		}
    		for (int i = 0; i < comboAno.getCount(); i++) {
    			if (comboAno.getItemAtPosition(i).toString().equalsIgnoreCase(ano)) {
    				comboAno.setSelection(i);
    				break;
    			}
    		}
		} catch (ParseException e) {
			e.printStackTrace();
		}  
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            mListener = (ValidadeListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ValidadeCartaoDialogListener");
        }
    }
    
    /**
     * Joins the two selected items with a slash, e.g. month "03" gives "03/" followed by the
     * selected year text. Before validation passes this can contain placeholder labels, so it is
     * meant to be read from onValidadeConfirmed.
     */
    public String getValidadeString(){
    	return comboMes.getSelectedItem()+"/"+comboAno.getSelectedItem();
    }
    
    /**
     * Position 0 means nothing chosen. Month alone sets mes_vazio, year alone ano_vazio, and both
     * together replace the month message with the single mes_ano_vazio message instead of joining
     * two lines.
     */
    private boolean validadeComErro(){
    	erro="";
    	boolean comErro = false;
    	if(comboMes.getSelectedItemPosition() == 0){
    		erro = getString(R.string.mes_vazio);
    		comErro = true;
    	}
    	
    	if(comboAno.getSelectedItemPosition() == 0){
    		if(!erro.equalsIgnoreCase("")){
    			erro = getString(R.string.mes_ano_vazio);
    		}else{
    			erro = getString(R.string.ano_vazio);
    		}
    		
    		comErro = true;
    	}
    	return comErro;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.validade));
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.validade_cartao_dialog,null);
        
        ArrayList<String> mesesArray = new ArrayList<String>();
        ArrayList<String> anosArray = new ArrayList<String>();
        
        mesesArray.add(getString(R.string.mes));
        
        // Two-digit pattern, so the months read "01" to "12".
        DecimalFormat df = new DecimalFormat("00");		
		for(int i = 1; i < 13; i++){
			mesesArray.add(df.format(i));
		}
        
		anosArray.add(getString(R.string.ano));
		
        // Years run from the current calendar year through ten years later, eleven entries after
        // the placeholder; an expiry from an earlier year finds no match and leaves the year
        // unselected.
        int anoInicial = Calendar.getInstance().get(Calendar.YEAR);
        for(int ano = anoInicial; ano <= (anoInicial+10); ano++){
        	anosArray.add(Integer.toString(ano));
        }
                
        comboMes = (Spinner)view.findViewById(R.id.validade_cartao_mes);
		ArrayAdapter<String> mesesAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, mesesArray);
		mesesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		comboMes.setAdapter(mesesAdapter);
		
		comboAno = (Spinner)view.findViewById(R.id.validade_cartao_ano);
		ArrayAdapter<String> anoAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, anosArray);
		anoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		comboAno.setAdapter(anoAdapter);
		
		// Without arguments the empty string makes popularCombos return at once, leaving both
		// placeholders selected.
		Bundle args = getArguments();
		String validade = "";
		if(args!=null){
			validade = args.getString(VALIDADE);
		}
		popularCombos(validade);
		
        builder.setView(view)
        // Add action buttons
               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       
                   }
               })
               .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   ValidadeCartaoDialogFragment.this.getDialog().cancel();
                   }
               });      
        return builder.create();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();    // the dialog is already shown at this point, so its positive button exists

       AlertDialog d = (AlertDialog)getDialog(); 
       Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
       // Setting the listener on the button itself replaces the AlertDialog handler that dismisses
       // the dialog on any click, so an invalid choice keeps it open.
       positiveButton.setOnClickListener(
        	   new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(validadeComErro()){
						// The message goes into the dialog's own inflated layout and stays until
						// the next click replaces it.
						TextView mensagemErro = (TextView)view.findViewById(R.id.validade_erro);
						mensagemErro.setText(erro);
					}else{
						 // The listener is notified before dismissal, so the host can still read
						 // the spinners through getValidadeString.
						 mListener.onValidadeConfirmed(ValidadeCartaoDialogFragment.this);
					     ValidadeCartaoDialogFragment.this.getDialog().dismiss();
					}	
				}
			}       		
           );
    }

}
