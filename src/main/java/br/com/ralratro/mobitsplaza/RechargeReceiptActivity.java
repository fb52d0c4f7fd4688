/*
 * Shows the receipt for a completed prepaid card recharge, reading the CardResult from the
 * "cartao_pre_pago" extra that RechargeCardActivity sends. onCreate binds the three views and then
 * fills them; onResume reports the recharge-receipt analytics screen.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.CardResult;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class RechargeReceiptActivity extends BaseActivity {

    private CardResult rechargeCard;
    private TextView numeroCartaoText;
    private TextView titularText;
    private TextView textoComprovante;

    /**
     * The receipt text is shown exactly as the card result provides it; a null or empty holder
     * falls back to the "not informed" string.
     */
    private void fillReceipt() {
        numeroCartaoText.setText(rechargeCard.getCardNumber());
        textoComprovante.setText(rechargeCard.getReceipt());

        if (rechargeCard.getCardholder() != null && !rechargeCard.getCardholder().isEmpty()) {
            titularText.setText(rechargeCard.getCardholder());
        } else {
            titularText.setText(getString(R.string.nao_informado));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comprovante_recarga_cartao_wps);

        // Reading the extra, binding and filling happen only when an intent is present.
        if (getIntent() != null) {
            rechargeCard = getIntent().getExtras().getParcelable("cartao_pre_pago");

            numeroCartaoText = (TextView) findViewById(R.id.comprovante_numero_cartao_pre_pago);
            titularText = (TextView) findViewById(R.id.comprovante_titular_cartao_pre_pago);
            textoComprovante = (TextView) findViewById(R.id.comprovante_texto);

            fillReceipt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(
                this,
                getApplication().getString(R.string.ga_comprovante_recarga_cartao_estacionamento)
        );
    }
}
