/*
 * Loads the logged-in account's loyalty coupons from the server into the list inherited from
 * ListarCuponsFragment. It uses its own layout with a progress area. onActivityCreated starts the
 * request after onCreateView has found the views. Both callbacks do nothing once the host activity
 * is finishing. Success builds an adapter from the result and binds it through listar. Error -401
 * clears the cookie and sends the user back to the start, and any other error shows a Snackbar.
 * onDestroyView cancels a pending request.
 */
package br.com.ralratro.mobitsplaza;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.FidelidadeCuponsRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ListarCuponsFidelidadeFragment extends ListarCuponsFragment implements ConnectionListener {

    /**
     * Non-null from the start of a download until onDestroyView cancels and clears it.
     */
    private FidelidadeCuponsRequest conexao;

    /**
     * Reset to an empty list in onActivityCreated and replaced by the server result on success.
     */
    private ArrayList<Offer> listaDeCupons;

    private RelativeLayout progressBarLayout;

    /**
     * Shows the progress area before starting, so the list stays hidden while waiting.
     */
    private void baixarCuponsFidelidade() {
        mostrarCarregando();

        conexao = new FidelidadeCuponsRequest(this, AccountStorage.getAccountCookie(getActivity()));
        conexao.start();
    }

    private void esconderCarregando() {
        progressBarLayout.setVisibility(View.GONE);
        lista.setVisibility(View.VISIBLE);
    }

    private void mostrarCarregando() {
        progressBarLayout.setVisibility(View.VISIBLE);
        lista.setVisibility(View.GONE);
    }

    @Override
    public void conexaoRetornouComErro(HttpTask conexao) {
        // Skips all view updates when the host activity is finishing.
        if (!getActivity().isFinishing()) {
            esconderCarregando();
            // esconderCarregando has just made the list visible, so it is hidden again and an
            // error leaves neither the list nor the progress area on screen.
            lista.setVisibility(View.GONE);

            // -401: sessão expirada
            if (conexao.getException().getErrorCode() == -401) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                alertBuilder.setTitle(R.string.aviso);
                alertBuilder.setMessage(R.string.erro_sessao_expirada);
                alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        irParaInicio(getContext());
                    }
                });
                alertBuilder.setCancelable(false);
                alertBuilder.show();

                // The cookie is removed after the alert is shown; the OK button then calls
                // irParaInicio.
                AccountStorage.clearAccountCookie(requireContext());
            } else {
                Snackbar.make(getView(), R.string.nao_possivel_obter_cupons_fidelidade, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask conexao) {
        if (!getActivity().isFinishing()) {
            esconderCarregando();

            // Unchecked cast: the request's result is taken to be an ArrayList of Offer.
            listaDeCupons = (ArrayList<Offer>) conexao.getResult();

            // For example, 0 coupons leave the list GONE and 3 coupons make it VISIBLE.
            if (listaDeCupons.size() > 0) {
                lista.setVisibility(View.VISIBLE);
            } else {
                lista.setVisibility(View.GONE);
            }

            // Replaces any adapter built by the parent; listar then attaches it and the item click
            // listener.
            adapter = getCuponsAdapter(listaDeCupons);

            listar();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listaDeCupons = new ArrayList<>();

        // Runs here rather than in onCreate because mostrarCarregando needs progressBarLayout and
        // lista, which onCreateView sets.
        baixarCuponsFidelidade();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lista_cupons_fidelidade_frag, container, false);

        lista = view.findViewById(android.R.id.list);
        lista.setScrollingCacheEnabled(false);

        progressBarLayout = view.findViewById(R.id.cupons_fidelidade_progressbar);

        String nomeTela = getActivity().getApplication().getString(R.string.ga_cupons_fidelidade);

        AnalyticsUtils.setCurrentScreen(getActivity(), nomeTela);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (conexao != null) {
            conexao.cancelRequest();
            // Nulled so that a later onDestroyView does not cancel the same request again.
            conexao = null;
        }

        super.onDestroyView();
    }
}
