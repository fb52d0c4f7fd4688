/*
 * Sends a POST to a caller-supplied path, optionally with the terms-acceptance time as a form
 * field, and turns the JSON reply into a Cliente. SessionRequest drives the call through getPath,
 * getMethod and getEntity, then passes the status to checkStatus and the body to parseResponse.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

public class ClienteRequest extends SessionRequest {

  private final String url;
  /**
   * Terms-acceptance timestamp. Zero or a negative value leaves the field out, so the form body is
   * sent empty.
   */
  private final long termoAceitoEm;

  public ClienteRequest( ConnectionListener listener, String xKey, String enderecoUrl, long termAccept ) {
    super( listener, xKey );
    url = enderecoUrl;
    termoAceitoEm = termAccept;
  }

  @Override
  protected Object parseResponse( String response ) throws ErroConexaoException, JSONException {
    String str = "cliente";
    // isNull is true both when "cliente" is missing and when it holds JSON null. Either case
    // becomes ErroConexaoException -1001 rather than a JSONException from getJSONObject.
    if ( new JSONObject( response ).isNull( str ) )
      throw new ErroConexaoException( -1001 );
    JSONObject jOuter = new JSONObject( response ).getJSONObject( str );
    Cliente cliente = new Cliente( jOuter );
    return cliente;
  }

  @Override
  protected HttpEntity getEntity() {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    if ( termoAceitoEm > 0 )
      params.add( new BasicNameValuePair( "termo_aceito_em", DateFormatter.formatTimestamp( termoAceitoEm ) ) );
    // If the UTF-8 form entity can't be built, the exception is only printed and null is returned
    // as the entity.
    HttpEntity result = null;
    try {
      UrlEncodedFormEntity entity = new UrlEncodedFormEntity( params, "UTF-8" );
      result = entity;
    } catch ( UnsupportedEncodingException e ) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  protected String getPath() {
    return url;
  }

  @Override
  protected void checkStatus( int statusCode, String responseBody ) throws ErroConexaoException, JSONException {
    // erros de validacao chegam como lista e sao unidos em uma mensagem
    if ( statusCode == 400 ) {
      JSONObject jOuter = new JSONObject( responseBody );
      final StringBuilder erros = new StringBuilder();
      JSONArray jErrors = jOuter.getJSONArray( "errors" );
      for ( int i = 0; i < ( jErrors.length() - 1 ); i++ ) {
        erros.append( jErrors.getString( i ) );
        erros.append( '\n' );
      }
      erros.append( jErrors.getString( jErrors.length() - 1 ) );
      throw new ErroConexaoException( -400, erros.toString() );
    }
    super.checkStatus( statusCode, responseBody );
  }

  @Override
  protected String getMethod() {
    return "POST";
  }
}
