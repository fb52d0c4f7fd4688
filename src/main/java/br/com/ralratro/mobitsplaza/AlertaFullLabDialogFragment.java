/*
 * Asks the user whether to accept general offers, using a custom dialog with accept, decline and
 * later buttons. Accept and decline both set MOSTRAR_ALERTA_FULLLAB to false and store the choice
 * in aceitarOfertasGerais through FullLabHelper. Accept also asks the hosting DestaquesActivity to
 * check Bluetooth and location. Later writes the value of FullLabHelper.getCurrentDate() under
 * MAIS_TARDE_ALERTA in the app's shared preferences. Each button dismisses the dialog.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.ralratro.mobitsplaza.beacon.FullLabHelper;
import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class AlertaFullLabDialogFragment extends RalratroPlazaDialogFragment{

    /**
     * Held so the anonymous click listeners can dismiss this fragment.
     */
    DialogFragment thisDialog = this;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.ofertas_beacon_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        ButtonCustomFont buttonRecusar = (ButtonCustomFont) view.findViewById(R.id.fulllab_botao_nao);
        ButtonCustomFont buttonMaisTarde = (ButtonCustomFont) view.findViewById(R.id.fulllab_botao_mais_tarde);
        ButtonCustomFont buttonAceitar = (ButtonCustomFont) view.findViewById(R.id.fulllab_botao_proximo);

        buttonRecusar.setOnClickListener(recusar());
        buttonMaisTarde.setOnClickListener(maisTarde());
        buttonAceitar.setOnClickListener(aceitar());


        builder.setView(view);

        Dialog dialog = builder.create();
        // Outside taps do nothing, so only the buttons or Back close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;

    }


    private View.OnClickListener aceitar(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast below requires the host to be DestaquesActivity, otherwise it throws
                // ClassCastException.
                FullLabHelper.savePreference(getContext(), "MOSTRAR_ALERTA_FULLLAB", false);
                FullLabHelper.savePreference(getContext(),"aceitarOfertasGerais", true);
                ((DestaquesActivity)getActivity()).checkBluetoothAndLocation();
                thisDialog.dismiss();
            }
        };
    }

    private View.OnClickListener recusar(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullLabHelper.savePreference(getContext(),"MOSTRAR_ALERTA_FULLLAB", false);
                FullLabHelper.savePreference(getContext(),"aceitarOfertasGerais", false);
                thisDialog.dismiss();
            }
        };
    }

    private View.OnClickListener maisTarde(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Writes directly to shared preferences rather than through FullLabHelper, and
                // leaves MOSTRAR_ALERTA_FULLLAB unchanged.
                SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("MAIS_TARDE_ALERTA", FullLabHelper.getCurrentDate());
                // apply saves in the background, so the click does not wait on disk.
                editor.apply();

                thisDialog.dismiss();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(getActivity(), getString(R.string.ga_ofertas_gerais_beacon));
    }
}
