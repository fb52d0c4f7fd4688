/*
 * Shows the loyalty-program introduction and signs the user into the program. Tapping enter opens
 * account registration when no account cookie is stored; otherwise, or after registration returns
 * RESULT_OK with no modality code, it starts a server request. The request is a guest invite or a
 * regular join, depending on this activity's manifest metadata. A blocking progress dialog stays
 * up until one of the ConnectionListener callbacks dismisses it. Success saves the returned
 * Cliente, opens the loyalty program and finishes; a -401 error clears the cookie and closes the
 * screen. The request kept in conexaoAtual is cancelled in onDestroy.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.FidelityJoinRequest;
import br.com.ralratro.mobitsplaza.conexao.GuestInviteRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;

public class LoginFidelidadeActivity extends BaseActivity implements ConnectionListener
{
        //--------------------------------------------------------------------------------------------------
        // Variaveis de Membro
        //--------------------------------------------------------------------------------------------------

        private HttpTask conexaoAtual;

        protected    ProgressDialog progressDialog;
        protected    Cliente cartaoFidelidade;


        //--------------------------------------------------------------------------------------------------
        // Metodos Privados
        //--------------------------------------------------------------------------------------------------

        private HttpTask criarConexao()
        {
                // Stays 0 when the metadata lookup fails, so the guest path is then taken only if
                // the resource integer also equals 0.
                int tipoparticipacao = 0;

                // The broad catch covers a missing activity (NameNotFoundException) and an
                // activity with no meta-data block (metaData null); Bundle.getInt returns 0 when
                // the key is absent.
                try
                {
                        // tenta ler o manifesto para saber qual o tipo de participacao na fidelidade
                        ComponentName c = getComponentName();
                        PackageManager pm = getPackageManager();
                        ActivityInfo info = pm.getActivityInfo(c, PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                        tipoparticipacao = info.metaData.getInt("TIPO_PARTICIPACAO_FIDELIDADE");
                }
                catch(Exception e)
                {
                        // se nao achou nada, mantem a participacao convencional
                        Log.e("LoginFidelidadeActivity", e.getMessage());
                }

                // The integer resource fidelidade_participar_convidado marks the guest mode; any
                // other metadata value, including the default 0 unless the resource is 0, falls
                // through to the regular join request.
                int participacaoconvidado = getResources().getInteger(R.integer.fidelidade_participar_convidado);
                if(tipoparticipacao == participacaoconvidado)
                {
                        // Both request types get this activity as listener and the current account
                        // cookie, so their results arrive in the callbacks below.
                        return new GuestInviteRequest(this, AccountStorage.getAccountCookie(this));
                }

                return new FidelityJoinRequest(this, AccountStorage.getAccountCookie(this));
        }

        private void carregarDadosFidelidade()
        {
                // Made non-cancelable, so the user cannot dismiss it while the request runs; only
                // the callbacks or onDestroy close it.
                progressDialog = ProgressDialog.show(this, null, getString(R.string.por_favor_aguarde), true);
                progressDialog.setCancelable(false);

                // faz requisicao ao servidor
                conexaoAtual = criarConexao();
                conexaoAtual.start();
        }


        private void abrirConheca()
        {
                // The target class is taken from the instance returned by the application's
                // createActivity, so the launched screen is whatever class that factory yields.
                Intent intent = new Intent(getApplicationContext(),	RalratroPlazaApplication.getAppServices().createActivity(ConhecaFidelidadeActivity.class).getClass());
                startActivity(intent);
        }


        //--------------------------------------------------------------------------------------------------
        // Metodos Protegidos
        //--------------------------------------------------------------------------------------------------

        protected void verificarFidelidade()
        {
                // An empty modality code means the client is not yet in the program and must be
                // fetched from the server; a null code would throw here.
                String codigoModalidade = cartaoFidelidade.getCodigoModalidade();
                if(codigoModalidade.equalsIgnoreCase(""))
                {
                        // faz requisicao ao servidor
                        carregarDadosFidelidade();
                }
                else
                {
                        // abre programa de fidelidade
                        abrirProgramaFidelidade();
                        // Finishing here keeps back navigation from returning to the introduction
                        // after the program is opened.
                        finish();	//encerra activity
                }
        }

        protected void abrirProgramaFidelidade()
        {
                Intent intent = new Intent(getApplicationContext(),	RalratroPlazaApplication.getAppServices().createActivity(ProgramaDeFidelidadeActivity.class).getClass());
                // Sends ATUALIZAR_CLIENTE as true to the program screen.
                intent.putExtra(MeusDadosFidelidadeFragment.ATUALIZAR_CLIENTE, true);
                startActivity(intent);
        }

        protected void abrirCadastroConta()
        {
                Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(CadastrarContaActivity.class).getClass());
                // index_tela 102 is passed to the registration screen; request code 101 must match
                // the check in onActivityResult.
                intent.putExtra("index_tela", 102);
                startActivityForResult(intent, 101);
        }

        protected void abrirRegulamento()
        {
                AnalyticsUtils.setCurrentScreen(this, getApplication().getString(R.string.ga_regulamento_fidelidade));
                // The regulation page is the base URL plus the regulamento endpoint with
                // plataforma=android, opened by openSite with the action bar title.
                openSite(RalratroPlazaApplication.getBaseUrl() + "/api/v1/fidelidade/regulamento?plataforma=android", getString(R.string.actionbar_fidelidade_regulamento));
        }


        //--------------------------------------------------------------------------------------------------
        // Implementacao da Interface Listener
        //--------------------------------------------------------------------------------------------------

        @Override
        public void conexaoRetornouComErro(HttpTask conexao)
        {
                // Both callbacks rely on carregarDadosFidelidade having run, since progressDialog is only
                // created there.
                if(progressDialog.isShowing())
                {
                        progressDialog.dismiss();
                }

                // The error code is read from the task's exception; -401 is treated as an expired
                // or missing login.
                int statusCode = conexao.getException().getErrorCode();
                if(statusCode == -401)		//nao logado
                {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.aviso);
                        builder.setMessage(R.string.erro_sessao_expirada);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                                @Override public void onClick(DialogInterface dialog, int which)
                                {
                                        finish();	//encerra a activity
                                }
                        });
                        builder.setCancelable(false);
                        builder.show();

                        // Clearing the cookie makes the next tap on enter take the registration
                        // path, because onClickEntrar tests for an empty cookie.
                        AccountStorage.clearAccountCookie(this);
                }
                else
                {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(conexao.getException().getErrorMessage());
                        // Other errors only show the message and leave the activity open, so the
                        // user can tap enter again.
                        builder.setPositiveButton(getString(R.string.ok), null);
                        builder.show();
                }
        }

        @Override
        public void conexaoRetornouComSucesso(HttpTask conexao)
        {
                if(progressDialog.isShowing())
                        progressDialog.dismiss();

                // The result is cast to Cliente and saved locally before the program screen opens.
                cartaoFidelidade = (Cliente)conexao.getResult();
                cartaoFidelidade.salvar(this);
                abrirProgramaFidelidade();
                finish();	//encerra a activity
        }


        //--------------------------------------------------------------------------------------------------
        // Metodos Protegidos
        //--------------------------------------------------------------------------------------------------

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
                super.onActivityResult(requestCode, resultCode, data);
                // Only the registration request (101) with RESULT_OK continues; a cancelled
                // registration leaves the intro screen as is.
                if(requestCode == 101)
                {
                        if(resultCode == RESULT_OK)
                        {
                                // A fresh Cliente built from this context replaces the field
                                // before the modality check, since the field may never have been
                                // set.
                                cartaoFidelidade = new Cliente(this);
                                verificarFidelidade();
                        }
                }
        }


        //--------------------------------------------------------------------------------------------------
        // Manipuladores de Eventos
        //--------------------------------------------------------------------------------------------------

        public void onClickConheca(View view)
        {
                abrirConheca();
        }

        public void onClickEntrar(View view)
        {
                // An empty cookie means no logged-in account, so registration comes first;
                // otherwise the join request starts at once.
                if(AccountStorage.getAccountCookie(this).equalsIgnoreCase(""))
                {
                        abrirCadastroConta();
                }
                else
                {
                        carregarDadosFidelidade();
                }
        }

        public void onClickRegulamento(View view)
        {
                abrirRegulamento();
        }


        //--------------------------------------------------------------------------------------------------
        // Metodos Herdados da Classe Activity
        //--------------------------------------------------------------------------------------------------

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.login_fidelidade);
        }

        @Override
        protected void onDestroy()
        {
                // Cancelling and clearing the reference stops a late result from reaching a
                // destroyed activity.
                if(conexaoAtual != null)
                {
                        conexaoAtual.cancelRequest();
                        conexaoAtual = null;
                }

                // Dismissing a dialog still showing avoids leaking its window when the activity
                // goes away.
                if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                }
                super.onDestroy();
        }

        @Override
        protected void onResume()
        {
                super.onResume();
                // Records the introduction screen for analytics on every resume, not just on
                // creation.
                AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_introducao_fidelidade));
        }
}
