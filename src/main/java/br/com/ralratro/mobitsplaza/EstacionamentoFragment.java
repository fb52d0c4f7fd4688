/*
 * Base for the parking fragments that read a ticket barcode. escanearCodigoBarras logs an
 * analytics event and starts BarcodeActivity through the host activity with request 1001, so the
 * result comes back only through the host's forwarding. onActivityResult stores the scanned code
 * in codBarraString and calls the subclass's pagarTicketLeitor.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;

import br.com.ralratro.mobitsplaza.pairs.BarcodeResult;

public abstract class EstacionamentoFragment extends RalratroPlazaFragment {

    /**
     * Last scanned code. Subclasses compare it with the typed text, and limparCampos resets it to
     * an empty string.
     */
    protected String codBarraString;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to request 1001 with result code 0 and non-null data; any other code or
        // missing data does nothing.
        if (requestCode == 1001) {
            if (resultCode == 0) {
                if (data != null) {
                    BarcodeResult obj = data.getParcelableExtra("Barcode");
                    codBarraString = obj.code;
                    pagarTicketLeitor();
                }
            }
        }
    }

    protected abstract void pagarTicketLeitor();

    /**
     * codigoCamera is passed as the barcode format extra without being checked.
     */
    public void escanearCodigoBarras(int codigoCamera) {

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("item_tipo", truncarFirebase(getString(R.string.ga_ticket)));
        getmFirebaseAnalytics().logEvent("escanear_item", params);

        Intent intent = new Intent(getActivity(), BarcodeActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("BarcodeFormat", codigoCamera);
        intent.putExtra("BarcodeMessage", getString(R.string.ep_aponte_camera_barcode));
        requireActivity().startActivityForResult(intent, 1001);
    }

    protected void limparCampos(){
        codBarraString = "";
    }
}
