/*
 * Shows the user's loyalty benefits in a list fetched over HTTP with the stored account cookie.
 * When the feature flag is on, onActivityCreated starts the request behind a progress view. The
 * request reports back through the ConnectionListener callbacks, which either fill the list
 * through a BenefitListAdapter or hide it and report the error. An expired session clears the
 * cookie and sends the user to the start screen on OK, and onDestroyView cancels any pending
 * request.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.adapters.BenefitListAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.LoyaltyBenefitsRequest;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.NamedList;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class BeneficiosFidelidadeFragment extends RalratroPlazaFragment implements ConnectionListener {
	
	private ListView listView;
	private RelativeLayout progressBarLayout;
	private ArrayList<NamedList> listaDeBeneficios;
	
	/**
	 * Held so onDestroyView can cancel a request that is still pending.
	 */
	private LoyaltyBenefitsRequest conexao;
	
	/**
	 * Progress view and list are toggled together so only one of them shows at a time.
	 */
	private void mostrarCarregando(){
		progressBarLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	private void esconderCarregando(){
		progressBarLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	private void baixarBeneficios(){
		mostrarCarregando();
		
		// A new request object is built and started on each call; its callbacks come back to this
		// fragment.
		conexao = new LoyaltyBenefitsRequest(this, AccountStorage.getAccountCookie(getActivity()));
		conexao.start();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.lista_beneficios_frag, container, false);
		
		listView = (ListView) root.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);
		
		progressBarLayout = root.findViewById(R.id.beneficios_fidelidade_progressbar);
		
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		listaDeBeneficios = new ArrayList<>();
		
		// With the flag off no request is made, so the views keep the visibility set in the
		// layout.
		if (RalratroPlazaApplication.isLoyaltyBenefitsEnabled()) {
			baixarBeneficios();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		// Callbacks can arrive after the activity is gone or closing; in that case no view is
		// touched.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		esconderCarregando();
		
		// The result is cast to a list of NamedList without checking; an empty list hides the list
		// view but still gets an adapter.
		listaDeBeneficios = (ArrayList<NamedList>) task.getResult();
		if (listaDeBeneficios.size() > 0) {
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
		}
		
		BenefitListAdapter adapter = new BenefitListAdapter(getActivity(), listaDeBeneficios);
		listView.setAdapter(adapter);
		
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		esconderCarregando();
		listView.setVisibility(View.GONE);

		// Error code -401 counts as an expired session: a non-cancelable dialog, the cookie
		// cleared at once, and navigation to the start when OK is tapped.
		if (task.getException().getErrorCode() == -401) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, (dialog, which) -> irParaInicio(getContext()));

			builder.setCancelable(false);
			builder.show();

			AccountStorage.clearAccountCookie(requireContext());
		} else {
			// Any other error only shows a short snackbar.
			Snackbar.make(getView(), R.string.nao_possivel_obter_beneficios_fidelidade, Snackbar.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		AnalyticsUtils.setCurrentScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_beneficios_fidelidade));
	}

	@Override
	public void onDestroyView() {
		// Cancels the pending request and drops the reference before the views go away.
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}
		
		super.onDestroyView();
	}
}
