/*
 * Sends a session id and an access code, plus an optional token, as a form-encoded POST. On
 * success it copies the returned cliente fields into the UserData object from UserData.getInstance
 * and returns that object as the result. The token kept on that object is the first response
 * cookie, which is what NotasPromoRequest and PromoDetailsRequest send in their Cookie header. A
 * 400 response becomes an ErroConexaoException carrying the server's error messages, and other
 * codes go to the ApiTask check.
 */
package br.com.ralratro.easypromo.conexao;

import android.content.Context;
import android.net.Uri;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.easypromo.util.DateUtils2;

public class AccessCodeRequest extends ApiTask {

    private final String accessCode;
    private final String sessionId;
    private final String token;
    UserData session;

    public AccessCodeRequest(Context context, Listener listener, String sessionId, String accessCode, String token) {
        super(context, listener);

        this.sessionId = sessionId;
        this.accessCode = accessCode;
        // A null token becomes empty, so getBody can test it with isEmpty and leave the token
        // parameter out.
        this.token = token == null ? "" : token;

        this.session = UserData.getInstance(context);
    }

    @Override
    protected String getPath() {
        return "/easy_promo/v2/clientes/codigo_de_acesso.json";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getBody() {

        String body;

        if(token.isEmpty()) {
            // Values are URL encoded before they are inserted.
            body = String.format("sessao=%s&codigo=%s", Uri.encode(sessionId), Uri.encode(accessCode));
        } else {
            // Example: session "a b", code "12" and token "t" give
            // "sessao=a%20b&codigo=12&token=t".
            body = String.format("sessao=%s&codigo=%s&token=%s", Uri.encode(sessionId), Uri.encode(accessCode), Uri.encode(token));
        }

        return body;
    }

    @Override
    protected Object parseResponse(String content) throws ParseException, JSONException {

        // Fill the user session with the data of the cliente object.
        JSONObject cliente = new JSONObject(content).getJSONObject("cliente");

        // cpf and email are required, because getString throws JSONException when either is
        // missing. Every other field is copied only when present and non-null, since isNull is
        // true in both cases, so an absent key keeps whatever the session already held.
        session.setCpf(cliente.getString("cpf"));
        session.setEmail(cliente.getString("email"));

        if (!cliente.isNull("nome")) {
            session.setName(cliente.getString("nome"));
        }

        if (!cliente.isNull("data_nascimento")) {
            session.setBirthDate(DateUtils2.toDayMonthYear(cliente.getString("data_nascimento")));
        }

        if (!cliente.isNull("sexo")) {
            session.setGender(cliente.getString("sexo"));
        }

        if (!cliente.isNull("rg")) {
            session.setRg(cliente.getString("rg"));
        }

        if (!cliente.isNull("ddd")) {
            session.setAreaCode(cliente.getString("ddd"));
        }

        if (!cliente.isNull("telefone")) {
            session.setPhone(cliente.getString("telefone"));
        }

        if (!cliente.isNull("tipo_logradouro")) {
            session.setStreetType(cliente.getString("tipo_logradouro"));
        }

        if (!cliente.isNull("logradouro")) {
            session.setStreet(cliente.getString("logradouro"));
        }

        if (!cliente.isNull("numero")) {
            session.setNumber(cliente.getString("numero"));
        }

        if (!cliente.isNull("complemento")) {
            session.setComplement(cliente.getString("complemento"));
        }

        if (!cliente.isNull("bairro")) {
            session.setNeighborhood(cliente.getString("bairro"));
        }

        if (!cliente.isNull("cidade")) {
            session.setCity(cliente.getString("cidade"));
        }

        if (!cliente.isNull("estado")) {
            session.setState(cliente.getString("estado"));
        }

        if (!cliente.isNull("cep")) {
            session.setZipCode(cliente.getString("cep"));
        }

        // Only the first cookie is kept as the token; with no cookie list the previous token
        // stays.
        List<String> cookies = getCookies();
        if (cookies != null) {
            session.setToken(cookies.get(0));
        }

        return session;
    }

    @Override
    public UserData getResult() {
        return (UserData) super.getResult();
    }

    @Override
    protected void checkResponseCode(int responseCode, String content) throws ErroConexaoException, JSONException {

        // Handled here, before the ApiTask check, so the server's error texts reach the exception.
        if(responseCode == 400) {

            JSONObject response = new JSONObject(content);

            StringBuilder details = new StringBuilder();

            if(response.has("errors") && !response.isNull("errors")) {
                JSONArray errors = response.getJSONArray("errors");
                // Null entries are skipped and the rest are joined with newlines, so ["a","b"]
                // gives a and b on two lines; with no errors key the detail is empty.
                for(int i = 0; i < errors.length(); ++i) {
                    if(errors.isNull(i)) continue;
                    details.append(errors.getString(i));
                    if(i < errors.length() - 1) details.append('\n');
                }
            }

            throw new ErroConexaoException(-400, details.toString());
        }

        super.checkResponseCode(responseCode, content);
    }
}
