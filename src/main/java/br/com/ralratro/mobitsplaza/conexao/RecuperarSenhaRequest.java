/*
 * Requests a password recovery by POSTing the form field container, in UTF-8, to
 * /RecoveryPassword. parseResponse reports failures through throwConexaoError, first for an error
 * already returned by getError (code 10502) and then for a reply whose error flag is true, using
 * the reply's codeError and message. It returns null on every path that completes.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Pedido de recuperação de senha
 */
public class RecuperarSenhaRequest extends MobilicidadeTask {

	private String container;

	public RecuperarSenhaRequest(ConnectionListener listener, Context context, String container) {
		super(listener,context);

	   this.container = container;
	}

	@Override
	protected Object parseResponse(String response){

		try {
            // The task's own error is checked before the body is parsed, so the body is not read
            // after such an error.
            if(getError()!= null){
                throwConexaoError(10502, getError());
                return null;
            }
            JSONObject jsonResponse = new JSONObject(response);
            // The reply must hold a boolean error key; a missing key or invalid JSON throws
            // JSONException.
            if (jsonResponse.getBoolean("error")) {
                throwConexaoError(jsonResponse.getInt("codeError"), jsonResponse.getString("message") );
                return null;
            }
		} catch (Throwable t) {
			// Anything thrown above, including from throwConexaoError, is rethrown as is without a
			// throws clause.
			throw sneakyThrow(t);
		}
		return null;
	}

	@Override
	protected HttpEntity getEntity(){
        List<BasicNameValuePair> formtoParams = new ArrayList<BasicNameValuePair>();
        // Encoded as container=<value> in UTF-8, e.g. "a b" is sent as container=a+b.
        formtoParams.add(new BasicNameValuePair("container", container));
        try {
            return new UrlEncodedFormEntity(formtoParams, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();  // Ocorrera este erro nunca
        }
		return null;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

    @Override
    protected String getPath() {
        return "/RecoveryPassword";
    }

    // Repassa a exceção sem precisar declará-la
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
