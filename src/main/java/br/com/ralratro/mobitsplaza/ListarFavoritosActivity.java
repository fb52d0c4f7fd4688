/*
 * Lists the user's favorite stores from local storage, grouped into sections, and opens a store
 * once its details are fetched. onResume calls loadFavoritos each time, which reads every
 * Favorito, turns each into an Establishment, groups them with ItemGroup.groupByInitial and puts
 * the sections in a new ListarFavoritosFragment. With no data it shows the empty view instead.
 * Tapping a favorite records it in both pendingLoja and selectedLoja and starts a
 * LojaDetailRequest with a progress dialog, and success opens the store screen. An error with code
 * -404 offers to delete the favorite. Any other error first tries the local copy through LojaDao
 * and falls back to a Snackbar.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.FavoriteStoreAdapter;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.LojaDetailRequest;
import br.com.ralratro.mobitsplaza.database.Favorito;
import br.com.ralratro.mobitsplaza.database.FavoritoProvider;
import br.com.ralratro.mobitsplaza.database.LojaDao;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.ItemGroup;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class ListarFavoritosActivity extends BaseActivity implements
        ListarFavoritosFragment.OnFavoritoSelecionadoListener, ConnectionListener {

    /**
     * Created anew by each loadFavoritos; the delete in the -404 dialog uses the instance from the
     * latest load.
     */
    private FavoritoProvider repository;

    private ArrayList<Establishment> lojas;
    private LojaDetailRequest lojaRequest;
    /**
     * The store whose details were last requested; its id is what the -404 dialog deletes.
     */
    private Establishment selectedLoja;

    /**
     * The result of the latest LojaDao lookup, reset to null before each search.
     */
    protected Establishment foundLoja;
    protected ProgressDialog progressDialog;
    /**
     * The tapped store, used as the local fallback when the detail request fails with any code
     * other than -404.
     */
    private Establishment pendingLoja;

    @Override
    protected int getEmptyImage() {
        return R.drawable.sem_lojas_favoritas;
    }

    /**
     * The hint shown with the empty view, telling the user to mark stores with the star.
     */
    @Override
    protected int getHintMessage() {
        return R.string.utilize_a_estrela_favoritos;
    }

    @Override
    protected int getEmptyMessage() {
        return R.string.nao_ha_favoritos;
    }

    protected void loadFavoritos() {
        repository = new FavoritoProvider(getApplicationContext());
        // Stays null when getAll throws, so an error is followed by the Snackbar and then the
        // empty view.
        List<Favorito> data = null;

        try {
            data = repository.getAll();
        } catch (ErroAoListarEntidadesException e) {
            e.printStackTrace();
            Log.e(ListarFavoritosActivity.class.getSimpleName(), getResources().getString(R.string.erro_listar_favoritos));

            Snackbar.make(findViewById(R.id.lista_favoritos_layout), R.string.erro_listar_favoritos_tente_novamente, Snackbar.LENGTH_LONG).show();
        }

        if (data == null || data.size() == 0) {
            showEmptyView(R.id.favoritos_wrapper_layout, null);
        } else {
            Establishment loja;

            lojas = new ArrayList<Establishment>();
            for (Favorito favorito : data) {
                loja = new Establishment();
                loja.setId(favorito.getStoreId());
                loja.setName(favorito.getName());
                loja.setThumb(favorito.getThumbUrl());
                // Only a store type of 1 marks the store as food; any other value gives false.
                loja.setFood(favorito.getStoreType() == 1);

                lojas.add(loja);
            }

            ArrayList<ItemGroup> secoes = new ArrayList<ItemGroup>();
            secoes = toSecoes(lojas);

            showFavoritos(secoes);
        }
    }

    @Override
    public void conexaoRetornouComErro(HttpTask request) {
        // The message is read before the dialog is dismissed and is used only by the last Snackbar
        // branch.
        String mensagemErro = request.getException().getErrorMessage();

        Log.e(ListarFavoritosActivity.class.getSimpleName(), getResources().getString(R.string.erro_conexao_loja) + request.getException());

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A -404 asks whether to delete the favorite. OK deletes it by selectedLoja's id and then
        // reloads the list even if the delete failed, and Cancel leaves it in place.
        if (request.getException().getErrorCode() == -404) {
            String msg = getResources().getString(R.string.erro_loja_indisponivel_excluir);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.ops));
            builder.setMessage(msg);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        repository.deleteByStoreId(selectedLoja.getId());
                    } catch (ErroAoExcluirEntidadeException e) {
                        Snackbar.make(findViewById(R.id.lista_favoritos_layout), R.string.erro_excluir_loja_tente_novamente, Snackbar.LENGTH_LONG).show();
                    }

                    loadFavoritos();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                // Do nothing
                }
            });
            builder.create().show();
        } else {
            // Any other code opens the store saved locally, if there is one, and shows no
            // Snackbar. Only when nothing is found does -1000 get the no-internet message; other
            // codes get the server message.
            if (!openLojaIfExists(pendingLoja)) {
                if (request.getException().getErrorCode() == -1000) {
                    Snackbar.make(findViewById(R.id.lista_favoritos_layout), R.string.sem_internet_lista, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(findViewById(R.id.lista_favoritos_layout), mensagemErro, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask httpTask) {
        // Unchecked cast of the result to Establishment; the store screen is opened before the
        // dialog is dismissed.
        Establishment loja = (Establishment) httpTask.getResult();
        openLoja(loja);

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void fetchLojaDetails(Establishment loja) {
        selectedLoja = loja;

        // The store and the account cookie go into the detail request, and the activity is passed
        // as the first argument.
        lojaRequest = new LojaDetailRequest(this, loja, AccountStorage.getAccountCookie(this));
        lojaRequest.start();

        // The dialog is cancelable; cancelling it aborts the request and drops the reference, so
        // onDestroy skips it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (lojaRequest != null) {
                    lojaRequest.cancelRequest();
                    lojaRequest = null;
                }
            }
        });
    }

    protected void openLoja(Establishment loja) {
        Intent intent = new Intent(this.getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(LojaActivity.class).getClass());
        intent.putExtra("loja", loja);
        startActivity(intent);
    }

    /**
     * Converts the store id to a long for the lookup. A lookup error is only printed and counts as
     * not found, and the method returns true only when it opened a store.
     */
    public boolean openLojaIfExists(Establishment loja) {
        LojaDao lojaDao = new LojaDao(this.getApplicationContext());

        foundLoja = null;

        try {
            foundLoja = lojaDao.findById(Integer.valueOf(loja.getId()).longValue());
        } catch (ErroAoBuscarEntidadeException e) {
            e.printStackTrace();
        }

        if (foundLoja != null) {
            openLoja(foundLoja);
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lista_favoritos);
        // Nothing is loaded here; onResume loads the favorites, so the list is rebuilt every time
        // the user comes back to this screen.
        this.resetViews();
    }

    @Override
    protected void onDestroy() {
        if (lojaRequest != null) {
            lojaRequest.cancelRequest();
            lojaRequest = null;
        }

        // Dismisses a dialog still showing at destruction so its window does not leak.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFavoritos();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_favoritos));
    }

    /**
     * Kept protected so a subclass can group the stores another way.
     */
    protected ArrayList<ItemGroup> toSecoes(ArrayList<Establishment> lojas) {
        return ItemGroup.groupByInitial(lojas);
    }

    @Override
    public void onFavoritoSelected(Establishment loja, int posicao, FavoriteStoreAdapter adapter) {
        pendingLoja = loja;
        fetchLojaDetails(loja);
    }

    /**
     * Passes the sections under "secoes", the key the fragment reads. commitAllowingStateLoss lets
     * this run after state has been saved without throwing.
     */
    protected void showFavoritos(ArrayList<ItemGroup> secoes) {
        ListarFavoritosFragment fragment = RalratroPlazaApplication.getAppServices().createFragment(ListarFavoritosFragment.class);

        Bundle args = new Bundle();
        args.putParcelableArrayList("secoes", secoes);

        fragment.setArguments(args);

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.favoritos_lista_frag, fragment);
        transaction.commitAllowingStateLoss();
    }
}
