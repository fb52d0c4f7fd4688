/*
 * Loads the shopping center's details from the server and shows them through a ShoppingFragment.
 * carregarTela clears any message view and calls buscarShoppings, which opens a cancellable
 * progress dialog and starts a ListarShoppingsRequest with this activity as its
 * ConnectionListener. A non-null result is handed to the fragment through its arguments. An error
 * shows either a connection-error view or a snackbar. The request and the dialog are shared
 * fields: cancelling the dialog or destroying the activity cancels the request and clears conexao.
 * Menu items share, reload or go back, and the public View handlers log an analytics event and
 * then act on the value held in the tapped view's tag.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.ListarShoppingsRequest;
import br.com.ralratro.mobitsplaza.model.StoreInfo;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ShoppingActivity extends BaseActivity implements ConnectionListener {

    /**
     * Filled from the last successful request and passed on as the fragment's "shopping" argument.
     */
    private ArrayList<StoreInfo> listaShopping = null;

    /**
     * The request in flight, or null after it is cancelled. conexaoRetornouComSucesso reads its
     * result, so it must still refer to the request that just completed.
     */
    ListarShoppingsRequest conexao;

    /**
     * A new dialog is created on every load and replaces the previous reference.
     */
    protected ProgressDialog progressDialog;

    /**
     * Called from onCreate and from the reload menu item; each call shows a new dialog and starts
     * a new request.
     */
    private void carregarTela() {
        hideMessageView(R.id.shopping_principal_frag);
        buscarShoppings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shopping);

        carregarTela();
    }

    @Override
    protected void onDestroy() {
        // Any pending request is cancelled and its reference dropped, and any open dialog is
        // dismissed, before super.onDestroy runs.
        if (conexao != null) {
            conexao.cancelRequest();
            conexao = null;
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    private void buscarShoppings() {

        // The dialog has no title, shows the "carregando" message and is indeterminate.
        progressDialog = ProgressDialog.show(ShoppingActivity.this, null, getString(R.string.carregando), true);
        // A user cancel (back key or touching outside) runs the listener below, which cancels the
        // request and clears conexao.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (conexao != null) {
                    conexao.cancelRequest();
                    conexao = null;
                }
            }
        });
        // The request is built with this activity as listener and the stored account cookie.
        conexao = new ListarShoppingsRequest(this, AccountStorage.getAccountCookie(this));
        conexao.start();
    }

    protected void compartilhar() {
        enviarCompartilhamento();
    }

    /**
     * Logs a share event with category and medium, then appends the Play Store link filled with
     * this app's package name to the share message, and passes the shopping's full name as
     * shareText's first argument.
     */
    private void enviarCompartilhamento() {
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_shopping)));
        params.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
        getAnalytics().logEvent("compartilhar", params);

        final Resources resources = getResources();
        String mensagem = resources.getString(R.string.mensagem_compartilhar_shopping);

        mensagem = mensagem + "\n" + getString(R.string.url_google_play, getPackageName());

        shareText(getResources().getString(R.string.nome_extenso_shopping), mensagem);
    }

    public void enviarEmail(final View v) {

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_shopping)));
        params.putString("aplicativo", truncarFirebase(getString(R.string.ga_email)));
        getAnalytics().logEvent("abrir_aplicativo", params);

        // The tag holds the email address; subject and body are sent as empty strings.
        sendEmail(v.getTag().toString(), "", "");

    }

    public void ligar(final View v) {

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_shopping)));
        params.putString("aplicativo", truncarFirebase(getString(R.string.ga_telefone)));
        getAnalytics().logEvent("abrir_aplicativo", params);

        // The tag holds the phone number to dial.
        dialPhone(v.getTag().toString());

    }

    public void irParaSite(final View v) {

        // Only a String tag opens the browser; any other tag does nothing, not even the analytics
        // event.
        if (v.getTag() instanceof String) {

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_shopping)));
            params.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            getAnalytics().logEvent("abrir_navegador", params);

            openCustomTab((String) v.getTag());

        }

    }

    public void irParaDetalheServicos(final View v) {

        // The target class comes from the object createActivity returns, not from the class literal
        // passed in.
        final Intent intent = new Intent(this, RalratroPlazaApplication
                .getAppServices().createActivity(ListarServicosDoShoppingActivity.class)
                .getClass());
        startActivity(intent);
    }

    public void irParaMapa(final View v) {

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_shopping)));
        params.putString("aplicativo", truncarFirebase(getString(R.string.ga_mapa)));
        getAnalytics().logEvent("abrir_aplicativo", params);

        // Carrega as coordenadas
        final Resources resources = getResources();
        // The coordinates come from string resources and are parsed as doubles; a non-numeric
        // resource makes parseDouble throw NumberFormatException.
        final double latitude = Double.parseDouble(resources
                .getString(R.string.latitude_shopping));
        final double longitude = Double.parseDouble(resources
                .getString(R.string.longitude_shopping));

        final String tag = (String) v.getTag();

        // The tapped view's tag goes to openMap as the third argument together with the
        // coordinates.
        openMap(Double.valueOf(latitude), Double.valueOf(longitude), tag);
    }

    @Override
    public void conexaoRetornouComErro(final HttpTask task) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Error codes -1000 and -1002 replace the fragment container with the connection-error
        // view; any other code shows a long snackbar and keeps the current content.
        if (task.getException().getErrorCode() == -1000
                || task.getException().getErrorCode() == -1002) {
            showConnectionErrorView(R.id.shopping_principal_frag);
        }
        else {
            Snackbar.make(findViewById(R.id.shopping_layout),
                    R.string.erro_carregar_shopping,
                    Snackbar.LENGTH_LONG).show();
        }

    }

    @Override
    public void conexaoRetornouComSucesso(final HttpTask task) {

        // recuperar resultados
        listaShopping = (ArrayList<StoreInfo>) conexao.getResult();

        if (listaShopping == null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A short snackbar reports the unexpected answer; the callback below closes the screen
            // when it is dismissed.
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.shopping_layout),
                            R.string.erro_conexao_inesperado,
                            Snackbar.LENGTH_SHORT);
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(final Snackbar transientBottomBar,
                                        final int event) {
                    // Verifica o comportamento padrão ao fechar o snackbar
                    // e impede que a activity seja destruida ao apertar o
                    // botão de ação.
                    if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                        finish();
                    }
                }
            });

            snackbar.show();

        }
        else {
            // Only a non-null list reaches the fragment. The fragment itself shows nothing for an
            // empty list.
            mostrarFragment();
        }

        // Runs on both branches. The isShowing guard makes this a no-op after the null branch has
        // already dismissed the dialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void mostrarFragment() {

        // The fragment comes from the application's createFragment. It reads the list back from the
        // "shopping" argument.
        final ShoppingFragment shoppingFragment = RalratroPlazaApplication.getAppServices().createFragment(
                ShoppingFragment.class);

        final Bundle args = new Bundle();
        // The list travels as a Parcelable ArrayList, so StoreInfo has to be Parcelable.
        args.putParcelableArrayList("shopping", listaShopping);

        shoppingFragment.setArguments(args);

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.shopping_principal_frag,
                shoppingFragment);
        // commitAllowingStateLoss lets the replace go through even if the response arrives after
        // the activity has saved its state; in that case the change may not survive a state
        // restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Both menu files are inflated into the same menu, share first and reload second.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_compartilhar, menu);
        inflater.inflate(R.menu.menu_bt_atualizar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each handled item returns true; any other item goes to the superclass.
        if (item.getItemId() == R.id.menu_bt_compartilhar) {
            compartilhar();
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_shopping)));
            getAnalytics().logEvent("recarregar_dados", params);

            // Reload logs an event and reruns carregarTela. The current fragment stays until a new
            // success replaces it.
            carregarTela();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(
                ShoppingActivity.this,
                getApplication().getString(R.string.ga_shopping)

        );

    }


}
