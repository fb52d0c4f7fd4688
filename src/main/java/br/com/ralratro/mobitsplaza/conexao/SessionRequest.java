package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;

/**
 * Task base que envia os headers de autenticação, idioma, cache e o cookie de sessão.
 */
public class SessionRequest extends HttpTask {

    protected String cookie;

    public SessionRequest(ConnectionListener listener) {
        super(listener);
    }

    public SessionRequest(ConnectionListener listener, String cookie) {
        super(listener);
        this.cookie = cookie;
    }

    /**
     * Envia o Header de autenticação de todos os requests
     */
    @Override
    protected Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put(getApiKeyHeaderName(), getApiKeyHeaderValue());
        headers.put("Accept-Language", Locale.getDefault().getLanguage());

        if(useCache()) {
            //fazer o cache apenas se não tiver sinal
            if(!RalratroPlazaApplication.isNetworkConnected()){
                headers.put("Cache-Control","only-if-cached");
                headers.put("Cache-Control","only-if-cached, max-stale=" + (60 * 60 * 24 * 28));// tolera 4 semanas de idade
            }
        }
        //Cookie para a apresentar o token
        if(!"".equalsIgnoreCase(cookie))
            headers.put("Cookie", cookie);

        return headers;
    }

    /**
     * Pega o nome do Header de autenticação da aplicação
     *
     * @return Nome do header de autenticação.
     */
    public String getApiKeyHeaderName() {
        return RalratroPlazaApplication.getApiKeyName();
    }


    /**
     * Pega o valor do Header de autenticação da aplicação.
     *
     * @return Valor do header de autenticação.
     */
    private String getApiKeyHeaderValue() {
        return RalratroPlazaApplication.getServerApiKey();
    }

    /**
     * Faz a parse dos dados recebidos pela classe {@link SessionRequest}.
     * <br/>
     *
     * @param response A string recebida para parse.
     * @return Sempre retorna <code>null</code>.
     * @throws ErroConexaoException Lança Exceção se houver erro de conexão.
     * @throws JSONException        Lança Exceção sobre parser de JSON.
     */
    @Override
    protected Object parseResponse(String response) throws ErroConexaoException, JSONException {
        return null;
    }

    @Override
    protected void checkStatus(int status, String response)
            throws ErroConexaoException, JSONException {
        super.checkStatus(status, response);
    }

    /**
     * Retorna o verbo REST do request, GET, POST, DELETE ou PUT
     *
     * @return Deve ser sobrescrito nas classes que herdam de {@link SessionRequest}
     */
    protected String getMethod() {
        throw new AbstractMethodError();
    }

    /**
     * Retorna o caminho da URL da requisição.
     *
     * @return Deve ser sobrescrito nas classes que herdam de {@link SessionRequest}
     */
    protected String getPath() {
        throw new AbstractMethodError();
    }

    /**
     * Corpo do request; nenhum por padrão.
     */
    @Override
    protected HttpEntity getEntity() {
        return null;
    }

    @Override
    protected boolean useCache(){
        return true;
    }


}
