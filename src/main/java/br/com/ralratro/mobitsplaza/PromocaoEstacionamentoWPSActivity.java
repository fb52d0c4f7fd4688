/*
 * Shows a parking promotion in a PromocaoEstacionamentoWPSFragment, built from the promotion and
 * an optional ParkingTicket3 in the intent. The ticket is returned to the caller when the fragment
 * calls enviarTicket. Back yields RESULT_CANCELED, enviarTicket yields RESULT_OK with the ticket,
 * and Up returns to the parking promotions list.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.model.ParkingTicket3;
import br.com.ralratro.mobitsplaza.model.Promotion;

public class PromocaoEstacionamentoWPSActivity extends BaseActivity implements
		PromocaoEstacionamentoWPSFragment.FuncoesPromocaoListener {

	private Promotion promocao;

	private ParkingTicket3 ticket;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.promocao_estacionamento);

		final Intent intent = getIntent();
		if (intent != null) {
			promocao = intent.getParcelableExtra("promocaoEstacionamento");
			ticket = intent.getParcelableExtra("ticket");
			// The promotion is attached to the ticket before both go to the fragment, so the
			// ticket it receives already refers to this promotion.
			if (ticket != null) {
				ticket.setPromotion(promocao);
			}

			// Skipped when restoring, because the fragment manager brings the fragment back
			// itself.
			if (promocao != null && savedInstanceState == null) {
				exibirDetalhes();
			}

			final String textoNotificacao = intent
					.getStringExtra("textoNotificacao");
			// Only a launch carrying non-empty notification text reaches tratarTextoNotificacao.
			if (textoNotificacao != null
					&& !TextUtils.isEmpty(textoNotificacao)) {
				tratarTextoNotificacao(textoNotificacao);
			}
		}
	}

	@Override
	public void onBackPressed() {
		this.setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private void exibirDetalhes() {
		final PromocaoEstacionamentoWPSFragment promocaoFragment = RalratroPlazaApplication.getAppServices()
				.createFragment(PromocaoEstacionamentoWPSFragment.class);
		final Bundle bundle = new Bundle();
		bundle.putParcelable("promocaoEstacionamento", promocao);
		bundle.putParcelable("ticket", ticket);
		promocaoFragment.setArguments(bundle);

		final FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction
				.add(R.id.promocoes_estacionamento_detalhes_frag, promocaoFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void restaurarPosicao(final int position) {
	}

	@Override
	public void enviarTicket(final ParkingTicket3 ticket) {
		final Intent intent = new Intent();
		intent.putExtra("ticket", ticket);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void desvincular() {
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			final Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices()
					.createActivity(ListarPromocoesEstacionamentoWPSActivity.class).getClass());
			// CLEAR_TOP with SINGLE_TOP returns to an existing list instance instead of stacking a
			// new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
