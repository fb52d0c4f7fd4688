/*
 * Routes payment-screen actions for a hosting BaseActivity, passing in the current payment method
 * code and comparing it with integer resources. Only the NEPOS code triggers menus, navigation or
 * card display, and the no-payment code returns early where it is checked. Selecting a payment
 * method sends a user without an account cookie to registration, sends a user whose NEPOS terms
 * are not current to the terms screen, or otherwise swaps the parking fragment into the activity.
 * Card details come from the stored Cliente and CardUtils, and are shown or hidden through views
 * the layout may not contain.
 */
package br.com.ralratro.mobitsplaza.payment;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.BaseActivity;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.ExtratoNEPOSActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.IntervencaoNEPOSActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.CardUtils;

public class NeposPaymentHelper {
    public static void inflatePaymentMenu(BaseActivity baseActivity, Menu menu, int formaPagamento) {

        // The no-payment code returns before any menu is inflated; any code other than NEPOS also
        // inflates nothing, through the check in inflateNeposMenu.
        if (formaPagamento == baseActivity.getResources().getInteger(R.integer.sem_pagamento))
            return;


        inflateNeposMenu(baseActivity, menu, formaPagamento);
    }

    private static void inflateNeposMenu(BaseActivity baseActivity, Menu menu, int formaPagamento) {
        if (formaPagamento == baseActivity.getResources().getInteger(R.integer.pagamento_nepos)) {
            baseActivity.getMenuInflater().inflate(R.menu.menu_bt_nepos_opcoes, menu);
        }
    }


    public static void onMenuPrepared(BaseActivity baseActivity, Menu menu, int formaPagamento) {
    }

    public static void showDeleteConfirmation(BaseActivity baseActivity, int formaPagamento) {
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
        builder.setTitle(R.string.titulo_confirmar_apagar);
        builder.setMessage(R.string.mensagem_confirmar_apagar);
        // Only the positive button acts: confirming clears the stored card and hides its view
        // through onCardPaymentChanged.
        builder.setPositiveButton(R.string.sim, (dialog, which) -> {
            NeposPaymentHelper.onCardPaymentChanged(baseActivity, formaPagamento);
        });
        builder.setNegativeButton(R.string.nao, (dialog, which) -> {

        });
        builder.show();

    }

    public static void showNeposInfo(BaseActivity baseActivity, int formaPagamento) {
        showParkingPaymentInfo(baseActivity, formaPagamento);
    }

    public static void onPaymentSelected(BaseActivity baseActivity, int formaPagamento) {
        if (formaPagamento == baseActivity.getResources().getInteger(R.integer.sem_pagamento))
            return;

        // An empty account cookie counts as no account, so registration comes before any payment
        // flow.
        if (AccountStorage.getAccountCookie(baseActivity).equalsIgnoreCase("")) {
            openRegisterAccount(baseActivity);
        } else {
            startNeposParking(baseActivity, formaPagamento);
        }
    }

    public static void openStatement(BaseActivity baseActivity, int formaPagamento) {
        openNeposStatement(baseActivity, formaPagamento);
    }

    private static void resetCardView(BaseActivity baseActivity, int formaPagamento) {
        if (formaPagamento == baseActivity.getResources().getInteger(R.integer.pagamento_nepos)) {
            String oldSuffix = new Cliente(baseActivity.getApplicationContext()).getCodigoNepos();
            CardUtils.clearEposCard(baseActivity, oldSuffix);
            // findViewById returns null when the current layout lacks this container, and the
            // hiding is then skipped.
            View cardContainer = baseActivity.findViewById(R.id.informacao_numero_cartao_container);
            if (cardContainer != null) {
                cardContainer.setVisibility(View.GONE);
            }
        }
    }

    private static void startNeposParking(BaseActivity baseActivity, int formaPagamento) {
        if (formaPagamento == baseActivity.getResources().getInteger(R.integer.pagamento_nepos)) {
            Cliente cliente = new Cliente(baseActivity);
            // If the terms are not current, opens the intervention screen with request code 4000,
            // the same code openRegisterAccount uses, so onActivityResult sees both results under
            // one code.
            if (!cliente.isTermoNeposVigente()) {
                Intent intervencaoNeposIntent = new Intent(baseActivity.getApplicationContext(),
                        RalratroPlazaApplication.getAppServices().createActivity(IntervencaoNEPOSActivity.class).getClass());
                baseActivity.startActivityForResult(intervencaoNeposIntent, 4000);
            } else {
                baseActivity.prepareFragmentContainer();
                EstacionamentoNEPOSFragment estacionamentoNeposFragment = RalratroPlazaApplication.getAppServices()
                        .createFragment(EstacionamentoNEPOSFragment.class);
                FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace removes any fragment already in estacionamento_frag, so selecting again
                // does not stack fragments. commit only schedules the change, and it throws if the
                // activity state was already saved.
                fragmentTransaction.replace(R.id.estacionamento_frag, estacionamentoNeposFragment);
                fragmentTransaction.commit();
            }
        }
    }

    private static void showCardNumber(BaseActivity baseActivity, int formaPagamento) {
        if (formaPagamento == baseActivity.getResources().getInteger(R.integer.pagamento_nepos)) {
            Cliente cliente = new Cliente(baseActivity.getApplicationContext());
            String numeroCartao = cliente.getCodigoNepos();
            String eposMaskedCard = CardUtils.getEposMaskedCard(baseActivity.getApplicationContext(), numeroCartao);
            // If masking gives an empty string, the card number is not shown and the container
            // keeps its current visibility.
            if (!eposMaskedCard.equalsIgnoreCase("")) {
                View cardContainer = baseActivity.findViewById(R.id.informacao_numero_cartao_container);
                if (cardContainer != null) {
                    cardContainer.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) baseActivity.findViewById(R.id.informacao_numero_cartao_texto);
                    if (textView != null) {
                        textView.setText(eposMaskedCard);
                    }
                }
            }
        }
    }

    private static void showParkingPaymentInfo(BaseActivity baseActivity, int formaPagamento) {
        if (formaPagamento == baseActivity.getResources().getInteger(R.integer.pagamento_nepos)) {
            Cliente cliente = new Cliente(baseActivity.getApplicationContext());
            String numeroCartao = cliente.getCodigoNepos();
            // The info container appears only when a NEPOS card code is stored; otherwise the
            // views keep their current visibility.
            if (!numeroCartao.equalsIgnoreCase("")) {
                View container = baseActivity.findViewById(R.id.informcoes_pagamento_estacionamento_container);
                // Returns early if the layout lacks the container, which also skips showing the
                // card number.
                if (container == null)
                    return;
                container.setVisibility(View.VISIBLE);

                showCardNumber(baseActivity, formaPagamento);
            }
        }
    }

    private static void openNeposStatement(BaseActivity baseActivity, int formaPagamento) {
        if (formaPagamento == baseActivity.getResources().getInteger(R.integer.pagamento_nepos)) {
            Intent extratoActivity = new Intent(baseActivity.getApplicationContext(),
                    RalratroPlazaApplication.getAppServices().createActivity(ExtratoNEPOSActivity.class).getClass());
            // Opens the statement with request code 2001; its result comes back to baseActivity.
            baseActivity.startActivityForResult(extratoActivity, 2001);
        }
    }

    public static boolean onMenuItemSelected(BaseActivity baseActivity, MenuItem item, int formaPagamento) {
        // Returning true marks an item as consumed, so the activity does not handle it further. Of
        // these receipt items only the NEPOS one opens anything here, and unknown items return
        // false so other handlers can take them.
        if (item.getItemId() == R.id.menu_bt_comprovantes) {
            return true;
        } else if (item.getItemId() == R.id.menu_bt_comprovantes_ntk) {
            return true;
        } else if (item.getItemId() == R.id.menu_bt_sobre_mobilicidade) {
            return true;
        } else if (item.getItemId() == R.id.menu_bt_comprovantes_mobilicidade) {
            return true;
        } else if (item.getItemId() == R.id.menu_bt_comprovantes_nepos) {
            openNeposStatement(baseActivity, formaPagamento);
            return true;
        } else if (item.getItemId() == R.id.menu_bt_comprovantes_linkc) {
            return true;
        } else {
            return false;
        }
    }

    public static void onCardPaymentChanged(BaseActivity baseActivity, int formaPagamento) {
        resetCardView(baseActivity, formaPagamento);
    }

    public static void onPaymentIgnored(BaseActivity baseActivity, int formaPagamento) {
    }

    private static void openRegisterAccount(BaseActivity baseActivity) {
        Intent cadastrarContaActivity = new Intent(baseActivity.getApplicationContext(),
                RalratroPlazaApplication.getAppServices().createActivity(CadastrarContaActivity.class).getClass());
        // Passes index_tela 101 to the registration screen and reuses request code 4000, shared
        // with the terms screen started in startNeposParking.
        cadastrarContaActivity.putExtra("index_tela", 101);
        baseActivity.startActivityForResult(cadastrarContaActivity, 4000);
    }

    public static void onNeposResultIgnored(BaseActivity baseActivity, int formaPagamento, int rc) {
    }
}
