package br.com.ralratro.mobitsplaza;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

/**
 * The drawer's "about" screen: the application name and its version.
 */
public class SobreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sobre);

		TextView nome = (TextView) findViewById(R.id.sobre_nome_app);
		nome.setText(getApplicationInfo().loadLabel(getPackageManager()));

		TextView versao = (TextView) findViewById(R.id.sobre_versao);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versao.setText(getString(R.string.sobre_versao, info.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_sobre));
	}
}
