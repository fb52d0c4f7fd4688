/*
 * Column names of the store table, meant for use as a query projection.
 */
package br.com.ralratro.mobitsplaza.database;

public class StoreColumns {
    /**
     * Holds 25 names; when the array is passed as the projection, cursor column indexes follow
     * this order.
     */
    public static String[] COLUMNS =
            {"_id", "nome", "segmento", "descricao", "url", "email", "imagem_url", "latitude", "longitude",
                    "localizacao_piso_id", "is_alimentacao", "tem_vitrine", "tem_promocao", "telefones",
                    "whatsapps", "contatos_especiais", "pisos", "onyo_ativo", "localizacao_piso_url",
                    "tem_cupom", "area", "reserva_mesa_tipo", "reserva_mesa_url", "vitrine_parceiro_tipo" ,
                    "vitrine_parceiro_url"
            };
}
