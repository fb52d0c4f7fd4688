/*
 * onCreateView only inflates the layout and binds the views. onActivityCreated draws the stored
 * client at once, then starts the optional balance request and the notice request, both with the
 * stored cookie and both reporting to this fragment. The callbacks tell the two apart with
 * instanceof ConsultarSaldoRequest, and each returns early once the activity is gone or finishing.
 * A -401 code from either request shows a non-cancelable dialog whose OK button calls
 * irParaInicio, and the cookie is cleared. onDestroyView cancels both requests.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.ConsultarSaldoRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.LoyaltyNoticeRequest;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.TitledMessage;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;

/**
 * "My data" tab of the loyalty programme: the member's name, CPF, modality and point balance
 * from the stored Cliente, and the programme's notice (LoyaltyNoticeRequest). When the host
 * activity was opened with ATUALIZAR_CLIENTE true, the balance is fetched first
 * (ConsultarSaldoRequest) and the returned client is saved.
 */
public class MeusDadosFidelidadeFragment extends RalratroPlazaFragment implements ConnectionListener {

	/**
	 * Name of a boolean extra read from the host activity's intent, not from the fragment's
	 * arguments.
	 */
	public static String ATUALIZAR_CLIENTE = "ATUALIZAR_CLIENTE";

	private TextView nomeView, cpfView, modalidadeView, saldoView, avisoTituloView, avisoMensagemView;
	private View avisoLayout;

	/**
	 * Both requests are kept so onDestroyView can cancel them.
	 */
	private HttpTask conexaoSaldo;
	private HttpTask conexaoAviso;

	private void mostrarCliente() {
		// Cliente is read through the activity; after salvar stores a fresh client, calling this
		// again redraws the saved values.
		Cliente cliente = new Cliente(getActivity());
		nomeView.setText(cliente.getNome());
		cpfView.setText(cliente.getCpf());
		modalidadeView.setText(cliente.getModalidade());
		Double saldo = cliente.getSaldoAtual();
		// "#,##0.##" groups thousands and keeps up to two decimals in the default locale; with
		// English symbols 1234.5 shows as 1,234.5 and 1000 as 1,000, and a null balance shows "-".
		saldoView.setText(saldo == null ? "-" : getString(R.string.meus_dados_fidelidade_pontos, new DecimalFormat("#,##0.##").format(saldo)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.meus_dados_fidelidade_frag, container, false);

		nomeView = (TextView) root.findViewById(R.id.meus_dados_fidelidade_nome);
		cpfView = (TextView) root.findViewById(R.id.meus_dados_fidelidade_cpf);
		modalidadeView = (TextView) root.findViewById(R.id.meus_dados_fidelidade_modalidade);
		saldoView = (TextView) root.findViewById(R.id.meus_dados_fidelidade_saldo);
		avisoLayout = root.findViewById(R.id.meus_dados_fidelidade_aviso_layout);
		avisoTituloView = (TextView) root.findViewById(R.id.meus_dados_fidelidade_aviso_titulo);
		avisoMensagemView = (TextView) root.findViewById(R.id.meus_dados_fidelidade_aviso_mensagem);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The stored values appear before any request returns.
		mostrarCliente();

		String cookie = AccountStorage.getAccountCookie(getActivity());
		if (getActivity().getIntent().getBooleanExtra(ATUALIZAR_CLIENTE, false)) {
			conexaoSaldo = new ConsultarSaldoRequest(this, cookie);
			conexaoSaldo.start();
		}
		// The notice is requested every time, whatever the extra says.
		conexaoAviso = new LoyaltyNoticeRequest(this, cookie);
		conexaoAviso.start();
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		// A reply that arrives after the activity is gone or finishing is dropped.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		// Any task that is not a ConsultarSaldoRequest is handled as the notice.
		if (task instanceof ConsultarSaldoRequest) {
			((Cliente) task.getResult()).salvar(getActivity());
			mostrarCliente();
		} else {
			TitledMessage aviso = (TitledMessage) task.getResult();
			// The notice layout is shown if either text is non-empty; equals("") needs both texts
			// to be non-null.
			boolean temAviso = !aviso.getTitle().equals("") || !aviso.getMessage().equals("");
			avisoTituloView.setText(aviso.getTitle());
			avisoMensagemView.setText(aviso.getMessage());
			avisoLayout.setVisibility(temAviso ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (task.getException().getErrorCode() == -401) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, (dialog, which) -> irParaInicio(getContext()));
			builder.setCancelable(false);
			builder.show();

			// The cookie is cleared right after the dialog is shown, without waiting for OK.
			AccountStorage.clearAccountCookie(getActivity());
		} else if (task instanceof ConsultarSaldoRequest) {
			// Only a balance failure shows a Snackbar; a notice failure other than -401 shows
			// nothing.
			Snackbar.make(getView(), R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.setCurrentScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_fidelidade));
	}

	@Override
	public void onDestroyView() {
		// Each request is cancelled and nulled so that no callback is tied to a view that is being
		// destroyed.
		if (conexaoSaldo != null) {
			conexaoSaldo.cancelRequest();
			conexaoSaldo = null;
		}
		if (conexaoAviso != null) {
			conexaoAviso.cancelRequest();
			conexaoAviso = null;
		}
		super.onDestroyView();
	}
}
