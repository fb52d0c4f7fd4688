/*
 * Fetches one page of coupons from /api/v3/cupons.json, filtered by store, campaign, category and
 * free-text search, and parses the reply into a Map of lists keyed by name. The setters must run
 * before the request does, because getPath and parseResponse read the same fields. The path sends
 * them as query parameters, and parseResponse uses them to decide which arrays the reply holds.
 * The result is a raw HashMap whose values are ArrayLists of Offer, CampaignCoupon, Establishment
 * or Place.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.CampaignCoupon;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.Place;

public class CuponsListRequest extends SessionRequest {

  /**
   * An empty filter string means the filter is not applied. pagina is a page number held as a
   * string and starts at "1". Null values would break the isEmpty checks in parseResponse.
   */
  private String loja = "";
  private String campanha = "";
  private String categoria = "";
  private String pagina = "1";
  private String busca = "";

  public CuponsListRequest( ConnectionListener listener, String xKey ) {
    super( listener, xKey );
  }

  @SuppressWarnings( "unchecked" )
  @Override
  public Object parseResponse( String response ) throws JSONException {
    JSONObject jOuter = new JSONObject( response );
    Map resp = new HashMap();

    // a primeira pagina sem filtros traz tambem destaques, campanhas e lojas
    if ( "1".equals( pagina ) && loja.isEmpty() && campanha.isEmpty() && categoria.isEmpty() && busca.isEmpty() ) {
      JSONArray jCupons = jOuter.getJSONArray( "cupons" );
      JSONArray jCategorias = jOuter.getJSONArray( "categorias" );
      JSONArray jCuponsDestacados = jOuter.getJSONArray( "cupons_destaque" );
      JSONArray jCampanhas = jOuter.getJSONArray( "campanhas" );
      JSONArray jLojas = jOuter.getJSONArray( "lojas" );
      JSONObject jCupom;
      Offer offer;
      JSONObject jLoja;
      Establishment store;
      JSONObject jCampanha;
      CampaignCoupon campaign;
      JSONObject jCategoria;
      Place category;
      ArrayList<Offer> cupons = new ArrayList<Offer>();
      ArrayList<CampaignCoupon> campanhas = new ArrayList<CampaignCoupon>();
      ArrayList<Offer> cuponsDestacados = new ArrayList<Offer>();
      ArrayList<Establishment> lojas = new ArrayList<Establishment>();
      ArrayList<Place> categorias = new ArrayList<Place>();
      for ( int i = 0; i < jCupons.length(); i++ ) {
        jCupom = jCupons.getJSONObject( i ).getJSONObject( "cupom" );
        offer = new Offer( jCupom );
        // A coupon's store is optional: when "loja" is missing or null, setStore is not called.
        if ( !jCupom.isNull( "loja" ) ) {
          jLoja = jCupom.getJSONObject( "loja" );
          offer.setStore( new Establishment( jLoja ) );
        }
        cupons.add( offer );
      }
      for ( int i = 0; i < jCuponsDestacados.length(); i++ ) {
        jCupom = jCuponsDestacados.getJSONObject( i ).getJSONObject( "cupom" );
        offer = new Offer( jCupom );
        if ( !jCupom.isNull( "loja" ) ) {
          jLoja = jCupom.getJSONObject( "loja" );
          offer.setStore( new Establishment( jLoja ) );
        }
        cuponsDestacados.add( offer );
      }
      for ( int i = 0; i < jCampanhas.length(); i++ ) {
        jCampanha = jCampanhas.getJSONObject( i ).getJSONObject( "campanha" );
        campaign = new CampaignCoupon( jCampanha );
        campanhas.add( campaign );
      }
      for ( int i = 0; i < jLojas.length(); i++ ) {
        jLoja = jLojas.getJSONObject( i ).getJSONObject( "loja" );
        store = new Establishment( jLoja );
        lojas.add( store );
      }
      for ( int i = 0; i < jCategorias.length(); i++ ) {
        jCategoria = jCategorias.getJSONObject( i ).getJSONObject( "categoria" );
        category = new Place( jCategoria );
        categorias.add( category );
      }
      resp.put( "categorias", categorias );
      resp.put( "cupons", cupons );
      resp.put( "cuponsDestaque", cuponsDestacados );
      resp.put( "campanhas", campanhas );
      resp.put( "lojas", lojas );
    }
    else if ( !"1".equals( pagina ) ) {
      JSONArray jCupons = jOuter.getJSONArray( "cupons" );
      JSONObject jCupom;
      Offer offer;
      JSONObject jLoja;
      ArrayList<Offer> cupons = new ArrayList<Offer>();
      for ( int i = 0; i < jCupons.length(); i++ ) {
        jCupom = jCupons.getJSONObject( i ).getJSONObject( "cupom" );
        offer = new Offer( jCupom );
        if ( !jCupom.isNull( "loja" ) ) {
          jLoja = jCupom.getJSONObject( "loja" );
          offer.setStore( new Establishment( jLoja ) );
        }
        cupons.add( offer );
      }
      resp.put( "cupons", cupons );
    }
    else {
      JSONArray jCupons = jOuter.getJSONArray( "cupons" );
      JSONArray jCategorias = jOuter.getJSONArray( "categorias" );
      JSONObject jCupom;
      Offer offer;
      JSONObject jLoja;
      JSONObject jCategoria;
      Place category;
      ArrayList<Offer> cupons = new ArrayList<Offer>();
      ArrayList<Place> categorias = new ArrayList<Place>();
      for ( int i = 0; i < jCupons.length(); i++ ) {
        jCupom = jCupons.getJSONObject( i ).getJSONObject( "cupom" );
        offer = new Offer( jCupom );
        if ( !jCupom.isNull( "loja" ) ) {
          jLoja = jCupom.getJSONObject( "loja" );
          offer.setStore( new Establishment( jLoja ) );
        }
        cupons.add( offer );
      }
      for ( int i = 0; i < jCategorias.length(); i++ ) {
        jCategoria = jCategorias.getJSONObject( i ).getJSONObject( "categoria" );
        category = new Place( jCategoria );
        categorias.add( category );
      }
      resp.put( "categorias", categorias );
      resp.put( "cupons", cupons );
    }
    return resp;
  }

  /**
   * The search text is the only filter that getPath URL-encodes, so it may contain spaces or
   * accents.
   */
  public void setBusca( String busca ) {
    this.busca = busca;
  }

  public void setCampanha( String campanha ) {
    this.campanha = campanha;
  }

  public void setCategoria( String categValue ) {
    this.categoria = categValue;
  }

  public void setLoja( String loja ) {
    this.loja = loja;
  }

  /**
   * Any value other than "1" switches parseResponse to the coupons-only branch.
   */
  public void setPagina( String pagina ) {
    this.pagina = pagina;
  }

  @Override
  protected String getPath() {
    // Example: pagina "2", categoria "5" and busca "tênis bar" give
    // "/api/v3/cupons.json?pagina=2&categoria=5&busca=t%C3%AAnis+bar". Parameters are appended in
    // the fixed order campanha, categoria, loja, busca, each only when non-empty. Only busca is
    // URL-encoded; the others go in as given.
    String param = "/api/v3/cupons.json?pagina=" + pagina;
    String campanhaParam = "";
    if ( !"".equals( campanha ) )
      campanhaParam = "&campanha=" + campanha;
    String categParam = campanhaParam;
    if ( !"".equals( categoria ) )
      categParam = campanhaParam + "&categoria=" + categoria;
    String lojaParam = categParam;
    if ( !"".equals( loja ) )
      lojaParam = categParam + "&loja=" + loja;
    String buscaParam;
    if ( !"".equals( busca ) )
      buscaParam = lojaParam + "&busca=" + encodeParam( busca );
    else
      buscaParam = lojaParam;
    param += buscaParam;
    return param;
  }

  /**
   * Every Java platform must support UTF-8, so the checked exception is rethrown unchecked rather
   * than handled.
   */
  private static String encodeParam( String value ) {
    try {
      return URLEncoder.encode( value, "UTF-8" );
    }
    catch ( UnsupportedEncodingException e ) {
      throw new RuntimeException( e );
    }
  }

  public String getBusca() {
    return  busca ;
  }

  public String getCampanha() {
    return campanha;
  }

  public String getCategoria() {
    return categoria;
  }

  public String getLoja() {
    return loja;
  }

  public String getPagina() {
    return pagina;
  }

  @Override
  protected String getMethod() {
    return "GET";
  }

  @Override
  protected HttpEntity getEntity() {
    return null;
  }

  @Override
  protected boolean useCache() {
    return false;
  }
}
