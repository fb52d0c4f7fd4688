/*
 * Lists stores by tag, replacing the parent's query string with "?tag=" plus the tag, unencoded,
 * so the food and area values are never sent.
 */
package br.com.ralratro.mobitsplaza.conexao;

public class LojasPorTagRequest extends LojasRequest {

  private String tag;

  public LojasPorTagRequest( ConnectionListener listener, String porFiltroTag, String xKey ) {
    super( listener, false, "", xKey );
    tag = porFiltroTag;
  }

  @Override
  protected String getQueryString() {
    return "?tag=" + tag;
  }

}
