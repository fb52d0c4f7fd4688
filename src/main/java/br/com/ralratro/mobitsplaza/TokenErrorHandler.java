/*
 * Decides how to react to error codes from token-related requests, keeping retry counts and
 * reporting outcomes to a TokenErrorCallback. tratarErroToken clears the saved access token on
 * 10034 and grants one retry through onRetry before reporting failure, and it reports 10502 as a
 * failure at once. tratarErroUsuario grants up to two retries on 10031 and treats any other error
 * from a MobilicidadeRequest as a failure, opening MobilicidadeLoginActivity on -409. Both return
 * -1 for codes they don't handle, so the caller can treat those itself. As a ConnectionListener,
 * the handler routes request errors back into tratarErroUsuario and, on a MobilicidadeRequest
 * success, saves the Cliente and replays the last failed response.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.MobilicidadeRequest;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.RatingPrompt;

public class TokenErrorHandler implements ConnectionListener {

    /**
     * The last response given to either tratar method; onRetry hands it back so the caller can
     * repeat that request.
     */
    private HttpTask ultimaResposta;
    private Context contexto;
    private TokenErrorCallback callback;
    private MobilicidadeRequest requisicaoAtual;
    /**
     * Token remembered by tratarErroUsuario when it grants a retry, reused when an error arrives
     * through conexaoRetornouComErro.
     */
    private String tokenPendente;

    /**
     * Retries used per error kind; reaching the limit reports failure and resets the matching
     * counter to 0, so the next error starts a fresh cycle.
     */
    private int tentativasToken = 0;
    private int tentativasUsuario = 0;

    public interface TokenErrorCallback {
        void onRetry(HttpTask resultado);
        void onError(String mensagem);
        void onFailure(String itemConcluido, String categoria, String sucesso, String msgError);
    }

    public TokenErrorHandler(Context contexto, TokenErrorCallback callback) {
        this.contexto = contexto;
        this.callback = callback;
    }

    private void removerTokenSalvo() {
        SharedPreferences.Editor edit = contexto.getSharedPreferences(
                contexto.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
        edit.remove(contexto.getString(R.string.mobilicidade_access_token));
        edit.apply();
    }

    public int tratarErroToken(HttpTask conexaoHttp, String token) {
        this.ultimaResposta = conexaoHttp;
        int tipoErro = conexaoHttp.getException().getErrorCode();
        // 5 stays the result whenever the code is handled without a retry; -1 marks a code this
        // method does not handle.
        int resultado = 5;
        if (tipoErro == 10034) {
            // The stored access token is removed on every 10034, whether a retry follows or not.
            removerTokenSalvo();
            // Example: a first 10034 raises the counter to 1, calls onRetry and returns 4; a
            // second 10034 before any reset calls onFailure and onError, sets the counter back to
            // 0 and returns 5.
            if (tentativasToken < 1) {
                tentativasToken++;
                callback.onRetry(ultimaResposta);
                resultado = 4;
            } else {
                RatingPrompt.saveErrorTimestamp(contexto);
                tentativasToken = 0;
                callback.onFailure("recuperar_senha_concluido",
                        contexto.getString(R.string.ga_parceiro_estacionamento),
                        contexto.getString(R.string.ga_sucesso_nao),
                        contexto.getString(R.string.ga_accesstoken_invalido));
                callback.onError(contexto.getString(R.string.mobilicidade_erro_acessar_servico, 10501));
            }
        } else if (conexaoHttp.getException().getErrorCode() == 10502) {
            RatingPrompt.saveErrorTimestamp(contexto);
            tentativasToken = 0;
            callback.onFailure("recuperar_senha_concluido",
                    contexto.getString(R.string.ga_parceiro_estacionamento),
                    contexto.getString(R.string.ga_sucesso_nao),
                    conexaoHttp.getException().getErrorMessage());
            callback.onError(contexto.getString(R.string.mobilicidade_erro_acessar_servico, 10502));
        } else {
           resultado =  -1;
        }
        return resultado;
    }

    public int tratarErroUsuario(HttpTask conexaoHttp, String token) {
        this.ultimaResposta = conexaoHttp;
        int tipoErro = conexaoHttp.getException().getErrorCode();
        int resultado = 5;
        if (tipoErro == 10031) {
            // Example: the first and second 10031 each return 3 and remember the token without
            // calling the callback; the third reports failure, resets the counter and returns 5.
            if (tentativasUsuario < 2) {
                tentativasUsuario++;
                tokenPendente = token;
                resultado = 3;
            } else {
                RatingPrompt.saveErrorTimestamp(contexto);
                tentativasUsuario = 0;
                callback.onFailure("consultar_item_concluido",
                        contexto.getString(R.string.ga_estacionamento),
                        contexto.getString(R.string.ga_sucesso_nao),
                        contexto.getString(R.string.ga_usertoken_invalido));
                callback.onError(contexto.getString(R.string.mobilicidade_erro_acessar_servico, 10503));
            }
        } else if (conexaoHttp instanceof MobilicidadeRequest) {
            RatingPrompt.saveErrorTimestamp(contexto);
            tentativasUsuario = 0;
            // On -409 the handler logs the failure and starts MobilicidadeLoginActivity with the
            // stored Mobilicidade code instead of calling onError.
            if (conexaoHttp.getException().getErrorCode() == -409) {
                callback.onFailure("consultar_item_concluido",
                        contexto.getString(R.string.ga_estacionamento),
                        contexto.getString(R.string.ga_sucesso_nao),
                        contexto.getString(R.string.ga_refreshtoken_expirado_usertoken));
                Intent intent = new Intent(contexto, RalratroPlazaApplication.getAppServices().createActivity(MobilicidadeLoginActivity.class).getClass());
                intent.putExtra("emailmobilicidade", new Cliente(contexto).getCodigoMobilicidade());
                contexto.startActivity(intent);
            } else {
                callback.onFailure("consultar_item_concluido",
                        contexto.getString(R.string.ga_estacionamento),
                        contexto.getString(R.string.ga_sucesso_nao),
                        contexto.getString(R.string.ga_nao_foi_possivel_atualizar_usertoken,
                                conexaoHttp.getException().getErrorCode()));
                callback.onError(contexto.getString(R.string.mobilicidade_erro_acessar_servico, 10504));
            }
        } else {
            resultado = -1;
        }

        return resultado;
    }

    @Override
    public void conexaoRetornouComErro(HttpTask conexaoHttp) {
        // Errors reported to this listener go through the user-token rules and count against the
        // same retry budget as direct calls.
        tratarErroUsuario(conexaoHttp, tokenPendente);
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask response) {
        // Only a MobilicidadeRequest success is acted on; the new Cliente is saved before onRetry
        // replays the last failed response, so that retry sees the stored client.
        if (response instanceof MobilicidadeRequest) {
            Cliente cliente = (Cliente) response.getResult();
            cliente.salvar(contexto);
            callback.onRetry(ultimaResposta);
        }
    }

    public void cancelarRequisicao() {
        if (requisicaoAtual != null) {
            requisicaoAtual.cancelRequest();
            requisicaoAtual = null;
        }
    }

    /**
     * Resets both retry budgets, so the next 10034 or 10031 gets its full retry allowance again.
     */
    public void resetarContadores() {
        tentativasUsuario = 0;
        tentativasToken = 0;
    }
}
