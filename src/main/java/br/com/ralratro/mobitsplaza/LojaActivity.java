/*
 * Shows the details of one store passed in the launching intent, inside a LojaFragment. A store
 * with a segment is treated as complete and shown at once. Otherwise the store is looked up in the
 * local database by id, and it is fetched from the server only when no saved copy exists. The
 * fragment's navigation callbacks open offers, promotions, coupons and the map. The veioDaPlanta
 * and veioDaPromo flags make the map and promotion actions finish this screen instead, to go back
 * to where the user came from. The options menu offers an email or SMS invite and a home button
 * that goes back to the store list for the store's area.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.LojaDetailRequest;
import br.com.ralratro.mobitsplaza.database.LojaDao;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Promotion2;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class LojaActivity extends BaseActivity implements ConnectionListener, LojaFragment.FuncoesLojaListener
{
        /**
         * Created only in carregarFragmentoLoja and also receives the activity results forwarded
         * from onActivityResult.
         */
        private LojaFragment			lojaFragment;


        //--------------------------------------------------------------------------------------------------
        // Variaveis de Membro
        //--------------------------------------------------------------------------------------------------

        private     LojaDetailRequest   conexaoLoja;
        /**
         * The store being shown; it is replaced by the database copy or the server result once
         * either is available.
         */
        protected   Establishment          loja;
        /**
         * Set from intent extras; they change how openPlanta and openPromocao behave and whether a
         * notification-open event is logged.
         */
        protected   boolean             veioDaPlanta;
        protected   boolean             veioDaPromo;
        protected   boolean				veioDePush;

        /**
         * Created only in carregarLoja; the connection callbacks call isShowing on it directly.
         */
        protected   ProgressDialog progressDialog;


        //--------------------------------------------------------------------------------------------------
        // Metodos Privados
        //--------------------------------------------------------------------------------------------------


        private void carregarLoja()
        {
                // Unlike the loyalty login, this dialog can be cancelled; cancelling stops the
                // request and clears conexaoLoja, so onDestroy has nothing left to cancel.
                progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override public void onCancel(DialogInterface dialog)
                        {
                                if(conexaoLoja != null)
                                {
                                        conexaoLoja.cancelRequest();
                                        conexaoLoja = null;
                                }
                        }
                });

                // faz requisicao ao servidor
                conexaoLoja = new LojaDetailRequest(this, loja, AccountStorage.getAccountCookie(this));
                conexaoLoja.start();
        }


        private void mostrarConvite()
        {
                // The chosen index maps to the array order: 0 sends an email invite and any other
                // index sends an SMS, so the array must list email first.
                String[] opcoes = getResources().getStringArray(R.array.escolher_convite);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.convidar);
                builder.setItems(opcoes, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int index)
                        {
                                if(index==0)
                                {
                                        Bundle bundle = new Bundle();
                                        // Every analytics value passes through truncarFirebase before
                                        // being logged.
                                        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                                        // Both branches log the same abrir_aplicativo event and
                                        // differ only in the aplicativo value (email or SMS).
                                        bundle.putString("item_nome", truncarFirebase(loja.getName()));
                                        bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_email)));
                                        getAnalytics().logEvent("abrir_aplicativo", bundle);
                                        // The recipient is left empty; only the subject, built
                                        // from the store name and the shopping name, and the body
                                        // are filled.
                                        String destinatario = "";
                                        String assunto = getString(R.string.assunto_email_convite, loja.getName(), getString(R.string.nome_extenso_shopping));
                                        String texto = getString(R.string.mensagem_email_convite);
                                        sendEmail(destinatario, assunto, texto);
                                }
                                else
                                {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
                                        bundle.putString("item_nome", truncarFirebase(loja.getName()));
                                        bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_sms)));
                                        getAnalytics().logEvent("abrir_aplicativo", bundle);
                                        String texto = getString(R.string.mensagem_sms_convite, loja.getName(), getString(R.string.nome_extenso_shopping));
                                        sendSms(texto);
                                }
                        }
                });
                AlertDialog alerta = builder.create();
                alerta.show();
        }


        private void buscarLojaLocal()
        {
                // Stays null when the lookup throws or finds nothing, which sends the flow to the
                // server request.
                Establishment lojaSalva = null;

                // A non-null segment is taken as proof of a fully loaded object, so both the
                // database and the server are skipped.
                if(loja.getSegment() != null)   //tem id do segmento, entao eh um objeto completo
                {
                        // entao so importa a loja em si
                        carregarFragmentoLoja();
                }
                else
                {
                        LojaDao dao = new LojaDao(getApplicationContext());

                        // tenta buscar a loja localmente
                        try
                        {
                                // A lookup failure is only printed; lojaSalva remains null and the
                                // server fetch runs instead.
                                lojaSalva = dao.findById(loja.getId());
                        }
                        catch(ErroAoBuscarEntidadeException e)
                        {
                                e.printStackTrace();
                        }

                        if(lojaSalva != null)
                        {
                                // se veio da planta atualiza avaliacao e distancia da loja
                                if(veioDaPlanta)
                                {
                                        // Only the coordinates from the incoming map object
                                        // overwrite the saved copy, which is then written back to
                                        // the database.
                                        lojaSalva.setLatitude(loja.getLatitude());
                                        lojaSalva.setLongitude(loja.getLongitude());
                                        dao.saveLoja(lojaSalva);	//retornou com dados, salva no banco
                                }
                                // From here on the database copy replaces the object that came in
                                // the intent.
                                loja = lojaSalva;

                                //carrega fragment
                                carregarFragmentoLoja();
                        }
                        else
                        {
                                // faz requisicao ao servidor
                                carregarLoja();
                        }
                }
        }


        //--------------------------------------------------------------------------------------------------
        // Metodos Protegidos
        //--------------------------------------------------------------------------------------------------

        protected void carregarFragmentoLoja()
        {
                // The fragment comes from the application's createFragment and receives the store
                // as the "loja" parcelable argument.
                lojaFragment = RalratroPlazaApplication.getAppServices().createFragment(LojaFragment.class);

                Bundle bundle = new Bundle();
                bundle.putParcelable("loja", loja);
                lojaFragment.setArguments(bundle);

                // Executa a transacao
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.lojas_detalhes_frag, lojaFragment);
                // Allowing state loss lets the replace go through even when a server result
                // arrives after the activity's state has been saved.
                transaction.commitAllowingStateLoss();
        }

        /**
         * Left empty; this screen does nothing when the fragment asks to restore a store.
         */
        @Override
        public void restoreLoja(int position, Establishment loja)
        {

        }

        /**
         * Left empty; favourite changes need no action at this level.
         */
        @Override
        public void onFavoritosChanged()
        {
        }

        @Override
        public void openPlanta(Establishment loja)
        {
                // se chegou dal planta encerra a activity
                if(veioDaPlanta)
                {
                        // Coming from the map, finishing returns to it instead of stacking a
                        // second map screen.
                        finish();
                }
                else
                {
                        Intent intent = new Intent(getApplicationContext(),	RalratroPlazaApplication.getAppServices().createActivity(PlantaActivity.class).getClass());
                        intent.putExtra("loja", loja);
                        // CLEAR_TOP brings an existing map instance in the task to the front and
                        // removes the screens above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        startActivity(intent);
                }
        }

        @Override
        public void openVitrine(Establishment loja, boolean todasLojas)
        {
                Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarOfertasActivity.class).getClass());
                intent.putExtra("loja", loja);
                // veioDaLoja tells the offer list that it was opened from a store.
                intent.putExtra("veioDaLoja", true);
                startActivity(intent);
        }

        @Override
        public void openPromocao(Promotion2 promocao, Establishment loja)
        {
                // eh a mesma promocao da tela anterior, entao retorna
                if(veioDaPromo)
                {
                        // Coming from this same promotion, finishing returns to it instead of
                        // opening it again.
                        finish();
                }
                else
                {
                        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(PromocaoActivity.class).getClass());
                        intent.putExtra("promocao", promocao);
                        intent.putExtra("veioDaLoja", true);
                        startActivity(intent);
                }
        }

        @Override
        public void openCupons(Establishment loja)
        {
                Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarCuponsTipoActivity.class).getClass());
                intent.putExtra("loja", loja);
                intent.putExtra("veioDaLoja", true);
                startActivity(intent);
        }



        //--------------------------------------------------------------------------------------------------
        // Implementacao da interface ConnectionListener
        //--------------------------------------------------------------------------------------------------

        @Override
        public void conexaoRetornouComErro(HttpTask conexao)
        {
                if(progressDialog.isShowing())
                {
                        progressDialog.dismiss();
                }

                // Any dismissal of the snackbar, timed out or swiped, finishes the activity, so a
                // failed load always closes the screen.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.loja_layout), R.string.erro_buscar_dados_lojas, Snackbar.LENGTH_LONG);
                snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        @Override public void onDismissed(Snackbar snackbar, int event)
                        {
                                finish();
                        }
                });
                snackbar.show();
        }

        @Override
        public void conexaoRetornouComSucesso(HttpTask conexao)
        {
                if(progressDialog.isShowing())
                        progressDialog.dismiss();

                // The server result replaces the store and the fragment is built with it.
                loja = (Establishment) conexao.getResult();
                carregarFragmentoLoja();
        }


        //--------------------------------------------------------------------------------------------------
        // Metodos Sobrescritos da Classe Activity
        //--------------------------------------------------------------------------------------------------

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
                // Results go to the fragment first; a store that never loaded leaves lojaFragment
                // null here.
                lojaFragment.onActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onBackPressed()
        {
                // The caller always receives RESULT_OK on back.
                setResult(RESULT_OK);
                super.onBackPressed();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.loja);

                Intent intent = getIntent();
                if(intent != null)
                {
                        // le os dados da intent
                        loja = intent.getParcelableExtra("loja");
                        veioDaPlanta = intent.getBooleanExtra("veioDaPlanta", false);
                        veioDaPromo = intent.getBooleanExtra("veioDaPromo", false);
                        veioDePush = intent.getBooleanExtra("veioDePush", false);
                        String textoNotificacao = intent.getStringExtra("textoNotificacao");

                        if(loja != null)
                        {
                                // procura a loja localmente, faz requisicao ao servidor local nao encontrar
                                buscarLojaLocal();
                        }

                        // A push-opened screen logs abrir_notificacao with the notification text,
                        // cut by truncarFirebase like every other analytics value.
                        if(veioDePush)
                        {
                                Bundle bundle = new Bundle();
                                bundle.putString("categoria", truncarFirebase(getString(R.string.ga_notificacao)));
                                bundle.putString("mensagem", truncarFirebase(textoNotificacao));
                                getAnalytics().logEvent("abrir_notificacao", bundle);
                        }
                }

        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu)
        {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_bt_opcoes_convidar, menu);
                return super.onCreateOptionsMenu(menu);
        }

        @Override
        protected void onDestroy()
        {
                if(progressDialog != null && progressDialog.isShowing())
                {
                        progressDialog.dismiss();
                }

                if(conexaoLoja != null)
                {
                        conexaoLoja.cancelRequest();
                        conexaoLoja = null;
                }

                super.onDestroy();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
                // botao <- da action bar
                if(item.getItemId() == android.R.id.home)
                {
                        // voltou para a lista final
                        if(!loja.isFood())
                        {
                                Intent intent = new Intent(getApplicationContext(),	RalratroPlazaApplication.getAppServices().createActivity(ListarLojasActivity.class).getClass());
                                // CLEAR_TOP with SINGLE_TOP reuses a list instance already in the
                                // task instead of creating a new one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("area", loja.getArea());		//envia area obrigatoriamente
                                startActivity(intent);
                        }
                        else
                        {
                                Intent intent = new Intent(getApplicationContext(),	RalratroPlazaApplication.getAppServices().createActivity(ListarLojasAlimentacaoActivity.class).getClass());
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("area", loja.getArea());		//envia area obrigatoriamente
                                startActivity(intent);
                        }
                        // Finished after the list starts, so this screen is not left underneath
                        // it.
                        finish();	//termina a activity
                        return true;
                }
                if(item.getItemId() == R.id.menu_bt_convidar)
                {
                        mostrarConvite();
                        return true;
                }

                return super.onOptionsItemSelected(item);
        }

        @Override
        public boolean onPrepareOptionsMenu(Menu menu)
        {
                MenuItem convidarItem = menu.findItem(R.id.menu_bt_convidar);
                // The invite button is shown only for food stores; this reads loja, so it assumes
                // a store came in the intent.
                convidarItem.setVisible(loja.isFood());
                return super.onPrepareOptionsMenu(menu);
        }
}
