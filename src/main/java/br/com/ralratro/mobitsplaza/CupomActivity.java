/*
 * Shows one issued voucher by hosting a single CupomFragment. It reads the voucher and the
 * "paraRestage" flag from the launching intent and passes both to the fragment as arguments. The
 * fragment calls back through CupomListener: the lifecycle and update callbacks do nothing here,
 * while openMyCoupons and the toolbar home button both go to the coupon list with the voucher and
 * finish this screen. Back navigation sets RESULT_OK so the caller sees a positive result.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.model.Voucher;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class CupomActivity extends BaseActivity
        implements CupomFragment.CupomListener {

    private Voucher cupomEmitido; // cupom exibido pelo fragment.

    private boolean paraRestage; // repassado ao fragment; exibe o botão de ver meus cupons.

    @Override
    public void onFragmentStarted() {

    }

    @Override
    public void onFragmentDestroyed() {

    }

    @Override
    public void onCupomUpdated(int position, Voucher cupom) {

    }

    /**
     * Called only from onCreate on first creation; the argument keys must match the ones
     * CupomFragment reads in its onCreate.
     */
    protected void showCupomFragment() {
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_cupom_emitido));
        CupomFragment fragment =
                RalratroPlazaApplication.getAppServices().createFragment(CupomFragment.class);
        Bundle args = new Bundle();
        args.putParcelable("cupomEmitido", cupomEmitido);
        args.putBoolean("paraRestage", paraRestage);
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.meus_cupons_detalhes_frag, fragment);
        // commitAllowingStateLoss does not throw if the activity's state was already saved; a
        // plain commit would throw IllegalStateException in that case.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void openMyCoupons() {
        // The target class comes from the instance that app services create, so any subclass they
        // supply is the one launched; the voucher goes out under the key "cupom", not
        // "cupomEmitido".
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarMeusCuponsActivity.class).getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        // Caso ListarMeusCuponsActivity esteja na pilha, volte para ela
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);       // Tente utilizar uma Activity que já existe, ao invés de criar uma do zero
        intent.putExtra("cupom", cupomEmitido);
        startActivity(intent);
        // Finishing removes this screen, so going back from the list does not return to this
        // voucher.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Must come before super, which finishes the activity; a result set after finishing would
        // not reach the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cupom);
        // busca o cupão que foi passado
        Intent intent = getIntent();
        if (intent != null) {
            // Without these extras the fields keep their defaults, null and false.
            cupomEmitido = intent.getParcelableExtra("cupomEmitido");
            paraRestage = intent.getBooleanExtra("paraRestage", false);
        }

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            showCupomFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // **************************************** MENU ********************************************

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Same navigation as openMyCoupons; returning true marks the home event as
                // handled.
                Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarMeusCuponsActivity.class).getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        // Caso ListarMeusCuponsActivity esteja na pilha, volte para ela
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);       // Tente utilizar uma Activity que já existe, ao invés de criar uma do zero
                intent.putExtra("cupom", cupomEmitido);
                startActivity(intent);
                finish();
                return true;
            }
        }
        // Any other menu item falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
