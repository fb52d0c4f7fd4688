/*
 * Runs an instant-prize draw for a submitted entry ("nota") of a promotion and shows the outcome.
 * onCreate reads the "promocao" and "nota" extras, starts a dice animation and calls startDraw.
 * startDraw logs a start event and launches an InstantPrizeTask that reports back to onSuccess or
 * onFailure. A win opens GanhadorActivity with request code 2, and a loss replaces the dice layout
 * with the loser layout. A -401 failure opens login with request code 1, and onActivityResult then
 * restarts the draw; other failures hand an error message back to the caller.
 */
package br.com.ralratro.easypromo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.easypromo.conexao.ApiTask;
import br.com.ralratro.easypromo.conexao.ErroConexaoException;
import br.com.ralratro.easypromo.conexao.InstantPrizeTask;
import br.com.ralratro.easypromo.model.Event;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.Photo;
import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.easypromo.util.BundleBuilder;

public class SorteioActivity extends BaseActivity implements ApiTask.Listener {

    /**
     * Replaced by each startDraw, including the retry after login; onDestroy cancels the latest
     * one.
     */
    private InstantPrizeTask sorteioTask;
    private Participation promocao;
    /**
     * Its type selects the analytics medium: 0 is logged as manual, and any other value as QR
     * code.
     */
    private Event nota;

    /**
     * Request code 1 routes the login result to onActivityResult. With the standalone flag the
     * app's own LoginActivity opens. Otherwise the registration screen is found by class name at
     * run time, and if that class is missing only a stack trace is printed, nothing opens, and the
     * screen stays on the dice.
     */
    private void openRegistration() {
        if (getResources().getBoolean(BoolResources.standalone)) {
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
        } else {
            try {
                Class<?> clazz = Class.forName("br.com.ralratro.mobitsplaza.CadastrarContaActivity");
                startActivityForResult(new Intent(this, clazz), 1);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets RESULT_OK with an int string resource id under "mensagem". A caller can tell this apart
     * from novaNota's plain RESULT_OK only by that extra.
     */
    private void returnError() {
        Intent data = new Intent();
        data.putExtra("mensagem", R.string.ep_erro_conexao_envio_nota);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Can run more than once: from onCreate and again after each successful login. It logs
     * "enviar_item_iniciado" and then starts a new task with this activity as the listener.
     */
    private void startDraw() {
        if (nota.getType() == 0) {
            BundleBuilder bundleBuilder = BundleBuilder.create(this);
            bundleBuilder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep_instantaneo);
            bundleBuilder.putString("item_nome", promocao.getName());
            bundleBuilder.putStringResource("meio", R.string.ep_ga_meio_manual);
            getFirebaseAnalytics().logEvent("enviar_item_iniciado", bundleBuilder.getBundle());
        } else {
            BundleBuilder bundleBuilder = BundleBuilder.create(this);
            bundleBuilder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep_instantaneo);
            bundleBuilder.putString("item_nome", promocao.getName());
            bundleBuilder.putStringResource("meio", R.string.ep_ga_meio_qr_code);
            getFirebaseAnalytics().logEvent("enviar_item_iniciado", bundleBuilder.getBundle());
        }

        sorteioTask = new InstantPrizeTask(this, this, promocao, nota);
        sorteioTask.start();
    }

    /**
     * The token is stored and persisted only when the login result carries "tokenUsuario".
     */
    private void saveUserToken(Intent data) {
        if (data.hasExtra("tokenUsuario")) {
            String token = data.getStringExtra("tokenUsuario");
            UserData.getInstance(this).setToken(token);
            UserData.getInstance(this).save();
        }
    }

    @Override
    public void onFailure(ApiTask task) {
        // Three cases. A -400 code shows the server's detail text in the loser layout under an
        // error title, which also lets back work again. A -401 code goes to login. Any other code,
        // and any exception that is not an ErroConexaoException, returns an error to the caller.
        if (task.getException() instanceof ErroConexaoException) {
            ErroConexaoException erroConexao = (ErroConexaoException) task.getException();
            if(erroConexao.getCode() == -400){
                ((TextView) findViewById(R.id.tituloPerdedorTextView)).setText(getString(R.string.ep_erro));
                findViewById(R.id.dadosLayout).setVisibility(View.GONE);
                findViewById(R.id.perdedorLayout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.perdedorTextView)).setText(erroConexao.getDetail());
            }else if(erroConexao.getCode() == -401){
                // Session expired: log in again, the draw restarts in onActivityResult
                Toast.makeText(this, R.string.ep_erro_conexao_sessao_expirada, Toast.LENGTH_SHORT).show();
                openRegistration();
            }else{
                returnError();
            }
        } else {
            returnError();
        }
    }

    @Override
    public void onSuccess(ApiTask task) {

        if (nota.getType() == 0) {
            BundleBuilder bundleBuilder = BundleBuilder.create(this);
            bundleBuilder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep_instantaneo);
            bundleBuilder.putString("item_nome", promocao.getName());
            bundleBuilder.putStringResource("meio", R.string.ep_ga_meio_manual);
            getFirebaseAnalytics().logEvent("enviar_item_concluido", bundleBuilder.getBundle());
        } else {
            BundleBuilder bundleBuilder = BundleBuilder.create(this);
            bundleBuilder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep_instantaneo);
            bundleBuilder.putString("item_nome", promocao.getName());
            bundleBuilder.putStringResource("meio", R.string.ep_ga_meio_qr_code);
            getFirebaseAnalytics().logEvent("enviar_item_concluido", bundleBuilder.getBundle());
        }

        // The task result is cast to Photo, and its winner flag chooses between the winner screen
        // and the loser layout.
        Photo resultado = (Photo) task.getResult();
        if (resultado.isWinner()) {
            BundleBuilder bundleBuilder = BundleBuilder.create(this);
            bundleBuilder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep_instantaneo);
            bundleBuilder.putString("item_nome", promocao.getName());
            bundleBuilder.putStringResource("sucesso", R.string.ep_ga_com_sucesso);
            getFirebaseAnalytics().logEvent("sorteio_concluido", bundleBuilder.getBundle());
            Intent i = new Intent(this, GanhadorActivity.class);
            i.putExtra("resultado", resultado);
            // Request code 2: the winner screen's result decides in onActivityResult whether
            // RESULT_OK is passed on to this screen's caller.
            startActivityForResult(i, 2);
        } else {
            BundleBuilder bundleBuilder = BundleBuilder.create(this);
            bundleBuilder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep_instantaneo);
            bundleBuilder.putString("item_nome", promocao.getName());
            bundleBuilder.putStringResource("sucesso", R.string.ep_ga_sem_sucesso);
            getFirebaseAnalytics().logEvent("sorteio_concluido", bundleBuilder.getBundle());
            // Showing perdedorLayout also unlocks the back key, see onBackPressed.
            findViewById(R.id.dadosLayout).setVisibility(View.GONE);
            findViewById(R.id.perdedorLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns plain RESULT_OK with no extras, so the caller can take a new entry.
     */
    public void novaNota(View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login saves any token and restarts the draw; any other login result closes
        // without setting a result. From the winner screen, RESULT_OK is passed on,
        // RESULT_CANCELED just closes, and any other code leaves this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                saveUserToken(data);
            }
            startDraw();
        }else if(requestCode == 1){
            finish();
        }else if(requestCode == 2){
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }else if(resultCode == Activity.RESULT_CANCELED){
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the dice layout is showing, so the draw cannot be left midway; it
        // works only once perdedorLayout is visible.
        if (findViewById(R.id.perdedorLayout).getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sorteio);

        if (getIntent() != null) {
            // startDraw calls nota.getType(), so a missing "nota" extra fails there, and a missing
            // "promocao" fails when the start event is logged.
            promocao = getIntent().getParcelableExtra("promocao");
            nota = getIntent().getParcelableExtra("nota");

            ImageView dadosImageView = (ImageView) findViewById(R.id.dadosImageView);
            dadosImageView.setBackgroundResource(R.drawable.dados_animation);
            final AnimationDrawable animation = (AnimationDrawable) dadosImageView.getBackground();
            // Started through post so it runs once the view is attached; an AnimationDrawable
            // started directly in onCreate may show only its first frame.
            dadosImageView.post(new Runnable() {
                @Override
                public void run() {
                    animation.start();
                }
            });

            startDraw();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request and drops the reference, so a late result is not delivered
        // through this destroyed screen.
        if (sorteioTask != null) {
            sorteioTask.cancelRequest();
            sorteioTask = null;
        }
        super.onDestroy();
    }
}
