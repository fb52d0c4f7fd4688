/*
 * Hosts the loyalty-program intro screen, hiding the benefits fragment when the app has loyalty
 * benefits turned off. A RESULT_OK from the screen started with request code 101 closes this one
 * and passes RESULT_OK back to its own caller.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class ConhecaFidelidadeActivity extends BaseActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conheca_fidelidade);
		
		// Fragments
		BeneficiosFidelidadeFragment beneficiosFrag = (BeneficiosFidelidadeFragment) getSupportFragmentManager().findFragmentById(R.id.fidelidade_conheca_beneficios_frag);
		
		if(!RalratroPlazaApplication.isLoyaltyBenefitsEnabled()) {
			FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
			fragTransaction.hide(beneficiosFrag);
			// commitAllowingStateLoss lets the hide go through even if the activity state has
			// already been saved.
			fragTransaction.commitAllowingStateLoss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.setCurrentScreen(this, getApplication().getString(R.string.ga_conheca_fidelidade));
	}
}
