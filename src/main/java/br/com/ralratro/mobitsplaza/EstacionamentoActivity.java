/*
 * Screen that hosts a parking fragment in estacionamento_frag and wires up its payment options.
 * onCreate reads PAGAMENTO_DISPONIVEL from the application meta-data into pagamentoDisponivel, and
 * every menu and payment step hands that value to NeposPaymentHelper. onActivityResult passes each
 * result on to the hosted fragment and then handles the codes it knows: session expiry on 2000 and
 * 2001, and the payment setup result on 4000. When carregarDados runs, a parking-space code saved
 * in shared preferences is restored through the empty carregarVaga and semVagaSalva hooks, which
 * subclasses can fill in.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import br.com.ralratro.mobitsplaza.payment.NeposPaymentHelper;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class EstacionamentoActivity extends BaseActivity {

    public static String TAG = "EstacionamentoActivity";

    /**
     * Payment mode taken from the meta-data. It stays 0 if reading it throws, because the
     * exception is only logged.
     */
    protected int pagamentoDisponivel;
    private Activity activity;

    /**
     * Restores a saved space only when the "vaga" key exists. The date is read separately and is 0
     * when it was never stored.
     */
    private void restaurarVaga() {

        String codigoVaga = getVaga();
        if (codigoVaga != null)
            carregarVaga(codigoVaga, getDataVaga());
        else
            semVagaSalva();

    }


    private long getDataVaga() {

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_pref_prefix), MODE_PRIVATE);

        return sharedPreferences.getLong("dataVaga",0);


    }

    protected void carregarVaga(String codigoVaga, long dataVaga){

    }
    protected void semVagaSalva(){

    }

    private String getVaga() {

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_pref_prefix), MODE_PRIVATE);
        String codigoVaga = sharedPreferences.getString("vaga", null);


        return codigoVaga;
    }

    /**
     * Also called at the end of onCreate and again when request 4000 returns OK.
     */
    protected void configurarPagamento()
    {
        NeposPaymentHelper.onPaymentSelected(this, pagamentoDisponivel);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        NeposPaymentHelper.inflatePaymentMenu(this, menu, pagamentoDisponivel);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (NeposPaymentHelper.onMenuItemSelected(this, item, pagamentoDisponivel)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        NeposPaymentHelper.onMenuPrepared(this, menu, pagamentoDisponivel);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Repassa o resultado ao fragment contido em estacionamento_frag
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.estacionamento_frag);

        // Scans (1001) and ticket payment (2001) are started from this activity by
        // EstacionamentoFragment subclasses, so their results only reach the fragment through this
        // forwarding. With no fragment there only the forwarding is skipped, and the codes below
        // still run.
        try {
            EstacionamentoFragment f1 = (EstacionamentoFragment) getSupportFragmentManager().findFragmentById(frameLayout.getId());
            if (f1 != null) f1.onActivityResult(requestCode, resultCode, data);

        }catch (IllegalStateException ise)
        {

        }

        // Codes 2000 and 2001 close the screen only when the result is canceled and carries
        // sessaoExpirada set to true; any other cancellation keeps the screen. For 4000, OK
        // repeats the payment setup, a cancellation finishes the screen, and other result codes do
        // nothing. Unlisted request codes are ignored here.
        switch (requestCode) {
            case 2000:
                if (resultCode == RESULT_CANCELED) {
                    if (data != null) {
                        if (data.getBooleanExtra("sessaoExpirada", false)) {
                            finish();
                        }

                    }
                }

                break;
            case 2001:
                if (resultCode == RESULT_CANCELED) {
                    if (data != null) {
                        if (data.getBooleanExtra("sessaoExpirada", false)) {
                            finish();
                        }
                    }
                }
                break;
            case 4000: {
                if (resultCode == Activity.RESULT_OK) {
                    configurarPagamento();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estacionamento);

        activity = this;

        try {
            // Reads the app-wide meta-data, not this activity's entry. If there is no meta-data
            // bundle, getInt throws on null, which is caught and logged.
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            pagamentoDisponivel = metaData.getInt("PAGAMENTO_DISPONIVEL", getResources().getInteger(R.integer.sem_pagamento));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Runs even when the meta-data read failed, using whatever value pagamentoDisponivel
        // holds.
        configurarPagamento();
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBar();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_estacionamento));
    }

    /**
     * Restoring the space is tied to the base class's data-loading step, so it happens only when
     * the base class calls carregarDados.
     */
    @Override
    public void carregarDados() {
        super.carregarDados();
        restaurarVaga();
    }
}
