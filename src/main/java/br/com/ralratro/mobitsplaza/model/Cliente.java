/*
 * Wraps one customer's record as a JSON object and exposes its fields through typed getters. Each
 * getter checks its key, reads it, and on a missing key, JSON null, wrong type or unparseable date
 * returns a fixed fallback instead of throwing a JSONException. The record comes either from the
 * constructor argument or from the "cliente_objeto" string in the private "cliente" preferences,
 * and salvar writes it back to that same entry. Nested objects named identidade_* hold per-service
 * tokens, codes, keys and term timestamps, read with the same null-checked pattern. Dates go
 * through DateFormatter, and the Nepos term date getters feed isTermoNeposVigente.
 */
package br.com.ralratro.mobitsplaza.model;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.marketing.MarketCloudBridge;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cliente {
	
	/**
	 * Holds the whole customer record; it starts as an empty object, so a client built without
	 * data returns the fallback from every getter.
	 */
	private JSONObject dados = new JSONObject();
	/**
	 * Set by the Context constructor and again by salvar; it stays null after the other two
	 * constructors until salvar runs.
	 */
	private SharedPreferences preferencias;
	
	/**
	 * Leaves dados empty and preferencias null; such a client can still be saved, because salvar
	 * fetches the preferences itself.
	 */
	public Cliente() {
		
	}
	
	public Cliente(Context context) {
		preferencias = context.getSharedPreferences("cliente", Context.MODE_PRIVATE);
		
		if (dados == null || dados.length() == 0) {
			try {
				// Reads the entry last written by salvar; if the stored text fails to parse, the
				// catch falls back to an empty record so every getter returns its fallback.
				dados = new JSONObject(preferencias.getString("cliente_objeto", ""));
			} catch (JSONException e) {
				dados = new JSONObject();
			}	
		}		
	}
	
	/**
	 * Keeps the caller's JSONObject itself rather than a copy, so later changes to that object are
	 * seen by the getters and by salvar.
	 */
	public Cliente(JSONObject dados) {
		this.dados = dados;
	}
	
	/**
	 * isNull is true both for an absent key and for JSON null, so either gives 0.0; a numeric
	 * string such as "12.5" is coerced to 12.5 by getDouble, while text like "abc" throws and also
	 * gives 0.0.
	 */
	public Double getPontosExpirados() {
		try {
			if (!this.dados.isNull("pontos_expirados")) {
				return this.dados.getDouble("pontos_expirados");
			}
		} catch (JSONException e) {
			return 0.0;
		}
		return 0.0;
	}
	
	/**
	 * Same 0.0 fallback as getPontosExpirados.
	 */
	public Double getPontosUtilizados() {
		try {
			if (!this.dados.isNull("pontos_utilizados")) {
				return this.dados.getDouble("pontos_utilizados");
			}
		} catch (JSONException e) {
			return 0.0;
		}
		return 0.0;
	}
	
	/**
	 * getString turns any present JSON value into text, so a number stored under rg still comes
	 * back as a string; "" only when absent, null or unreadable.
	 */
	public String getRg() {
		try {
			if (!this.dados.isNull("rg")) {
				return this.dados.getString("rg");	
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Both identidade_mobilicidade and its refresh_token must be present and non-null; if
	 * identidade_mobilicidade is not a JSON object, getJSONObject throws and the catch returns "".
	 */
	public String getRefreshToken() {
		try {
			if (!this.dados.isNull("identidade_mobilicidade") && !this.dados.getJSONObject("identidade_mobilicidade").isNull("refresh_token")) {
				if (!this.dados.getJSONObject("identidade_mobilicidade").getString("refresh_token").equalsIgnoreCase("")) {
					return this.dados.getJSONObject("identidade_mobilicidade").getString("refresh_token");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Unlike the point getters, returns null rather than 0.0 when the balance is absent or not
	 * numeric, so callers can tell a missing balance from a zero one and must handle null.
	 */
	public Double getSaldoAtual() {
		try {
			if (!this.dados.isNull("saldo_atual")) {
				return this.dados.getDouble("saldo_atual");	
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Same null fallback as getSaldoAtual.
	 */
	public Double getSaldoExpirar() {
		try {
			if (!this.dados.isNull("saldo_expirar")) {
				return this.dados.getDouble("saldo_expirar");
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}

	/**
	 * Returns a string resource id, not the raw code: "F" or "f" gives cadastro_feminino, "M" or
	 * "m" gives cadastro_masculino, an empty string gives cadastro_prefiro_nao_informar, and any
	 * other text, an absent key or JSON null keeps cadastro_sexo.
	 */
	public Integer getSexo() {
		try {
			Integer sexo = R.string.cadastro_sexo;
			if (!this.dados.isNull("sexo")) {
				String sexoStr = this.dados.getString("sexo");
				if (sexoStr.equalsIgnoreCase("F")) {
					sexo = R.string.cadastro_feminino;
				} else if (sexoStr.equalsIgnoreCase("M")) {
					sexo = R.string.cadastro_masculino;
				} else if (sexoStr.equalsIgnoreCase("")) {
					sexo = R.string.cadastro_prefiro_nao_informar;
				}
			}
			
			return sexo;
		} catch (JSONException e) {
			return R.string.cadastro_sexo;
		}
	}
	
	/**
	 * Contact and address getters like this one return the stored text, or "" when the key is
	 * absent, JSON null or unreadable.
	 */
	public String getTelefone() {
		try {
			if (!this.dados.isNull("telefone")) {
				if (!this.dados.getString("telefone").equalsIgnoreCase("")) {
					return this.dados.getString("telefone");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Parses identidade_nepos.termo_aceito_em with DateFormatter.parseTimestamp; an absent object
	 * or key, a non-object identidade_nepos, or text the parser rejects all give new Date(0), the
	 * epoch, which isTermoNeposVigente treats as the earliest possible time.
	 */
	public Date getTermoAceitoNepos() {
		try {
			if (!this.dados.isNull("identidade_nepos")) {
				if (!this.dados.getJSONObject("identidade_nepos").isNull("termo_aceito_em")) {
					return DateFormatter.parseTimestamp(this.dados.getJSONObject("identidade_nepos").getString("termo_aceito_em"));
				}
			}
		} catch (JSONException e) {
			return new Date(0);
		} catch (ParseException e) {
			return new Date(0);
		}
		return new Date(0);
	}
	
	/**
	 * Same epoch fallback as getTermoAceitoNepos, read from identidade_onyo_web.
	 */
	public Date getTermoAceitoOnyoWeb() {
		try {
			if (!this.dados.isNull("identidade_onyo_web")) {
				if (!this.dados.getJSONObject("identidade_onyo_web").isNull("termo_aceito_em")) {
					return DateFormatter.parseTimestamp(this.dados.getJSONObject("identidade_onyo_web").getString("termo_aceito_em"));
				}
			}
		} catch (JSONException e) {
			return new Date(0);
		} catch (ParseException e) {
			return new Date(0);
		}
		return new Date(0);
	}
	
	/**
	 * Same epoch fallback, read from identidade_scardlet.
	 */
	public Date getTermoAceitoScardlet() {
		try {
			if (!this.dados.isNull("identidade_scardlet")) {
				if (!this.dados.getJSONObject("identidade_scardlet").isNull("termo_aceito_em")) {
					return DateFormatter.parseTimestamp(this.dados.getJSONObject("identidade_scardlet").getString("termo_aceito_em"));
				}
			}
		} catch (JSONException e) {
			return new Date(0);
		} catch (ParseException e) {
			return new Date(0);
		}
		return new Date(0);
	}
	
	/**
	 * Same epoch fallback, read from identidade_tagme.
	 */
	public Date getTermoAceitoTagme() {
		try {
			if (!this.dados.isNull("identidade_tagme")) {
				if (!this.dados.getJSONObject("identidade_tagme").isNull("termo_aceito_em")) {
					return DateFormatter.parseTimestamp(this.dados.getJSONObject("identidade_tagme").getString("termo_aceito_em"));
				}
			}
		} catch (JSONException e) {
			return new Date(0);
		} catch (ParseException e) {
			return new Date(0);
		}
		return new Date(0);
	}
	
	/**
	 * Gives the epoch when no revocation is stored, so it compares as earlier than any real
	 * acceptance date in isTermoNeposVigente.
	 */
	public Date getTermoRevogadoNepos() {
		try {
			if (!this.dados.isNull("identidade_nepos")) {
				if (!this.dados.getJSONObject("identidade_nepos").isNull("termo_revogado_em")) {
					return DateFormatter.parseTimestamp(this.dados.getJSONObject("identidade_nepos").getString("termo_revogado_em"));
				}
			}
		} catch (JSONException e) {
			return new Date(0);
		} catch (ParseException e) {
			return new Date(0);
		}
		return new Date(0);
	}
	
	/**
	 * Revocation date for identidade_onyo_web, with the same epoch fallback.
	 */
	public Date getTermoRevogadoOnyoWeb() {
		try {
			if (!this.dados.isNull("identidade_onyo_web")) {
				if (!this.dados.getJSONObject("identidade_onyo_web").isNull("termo_revogado_em")) {
					return DateFormatter.parseTimestamp(this.dados.getJSONObject("identidade_onyo_web").getString("termo_revogado_em"));
				}
			}
		} catch (JSONException e) {
			return new Date(0);
		} catch (ParseException e) {
			return new Date(0);
		}
		return new Date(0);
	}
	
	/**
	 * Revocation date for identidade_scardlet, with the same epoch fallback.
	 */
	public Date getTermoRevogadoScardlet() {
		try {
			if (!this.dados.isNull("identidade_scardlet")) {
				if (!this.dados.getJSONObject("identidade_scardlet").isNull("termo_revogado_em")) {
					return DateFormatter.parseTimestamp(this.dados.getJSONObject("identidade_scardlet").getString("termo_revogado_em"));
				}
			}
		} catch (JSONException e) {
			return new Date(0);
		} catch (ParseException e) {
			return new Date(0);
		}
		return new Date(0);
	}
	
	/**
	 * Revocation date for identidade_tagme, with the same epoch fallback.
	 */
	public Date getTermoRevogadoTagme() {
		try {
			if (!this.dados.isNull("identidade_tagme")) {
				if (!this.dados.getJSONObject("identidade_tagme").isNull("termo_revogado_em")) {
					return DateFormatter.parseTimestamp(this.dados.getJSONObject("identidade_tagme").getString("termo_revogado_em"));
				}
			}
		} catch (JSONException e) {
			return new Date(0);
		} catch (ParseException e) {
			return new Date(0);
		}
		return new Date(0);
	}
	
	public String getTipoLogradouro() {
		try {
			if (!this.dados.isNull("tipo_logradouro")) {
				if (!this.dados.getString("tipo_logradouro").equalsIgnoreCase("")) {
					return this.dados.getString("tipo_logradouro");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Reads identidade_mobilicidade.token under the same checks as getRefreshToken, returning ""
	 * on any absence or type mismatch.
	 */
	public String getTokenMobilicidade() {
		try {
			if (!this.dados.isNull("identidade_mobilicidade") && !this.dados.getJSONObject("identidade_mobilicidade").isNull("token")) {
				if (!this.dados.getJSONObject("identidade_mobilicidade").getString("token").equalsIgnoreCase("")) {
					return this.dados.getJSONObject("identidade_mobilicidade").getString("token");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Same nested lookup, for identidade_nepos.token.
	 */
	public String getTokenNepos() {
		try {
			if (!this.dados.isNull("identidade_nepos") && !this.dados.getJSONObject("identidade_nepos").isNull("token")) {
				if (!this.dados.getJSONObject("identidade_nepos").getString("token").equalsIgnoreCase("")) {
					return this.dados.getJSONObject("identidade_nepos").getString("token");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Same nested lookup, for identidade_ntk.token.
	 */
	public String getTokenNtk() {
		try {
			if (!this.dados.isNull("identidade_ntk") && !this.dados.getJSONObject("identidade_ntk").isNull("token")) {
				if (!this.dados.getJSONObject("identidade_ntk").getString("token").equalsIgnoreCase("")) {
					return this.dados.getJSONObject("identidade_ntk").getString("token");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Reads uuid without an isNull check; an absent key makes getString throw, and the catch
	 * returns "".
	 */
	public String getUuid() {
		try {
			return this.dados.getString("uuid");
		} catch (JSONException e) {
			return "";
		}
	}
	
	/**
	 * Passes validade through DateFormatter.formatIsoDate; an empty value is returned as ""
	 * without calling the formatter, and a ParseException from the formatter also gives "".
	 */
	public String getValidade() {
		try {
			if (!this.dados.isNull("validade")) {
				if (!this.dados.getString("validade").equalsIgnoreCase("")) {
					return DateFormatter.formatIsoDate(this.dados.getString("validade"));
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		} catch (ParseException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Unlike most text getters, returns null when codigo_integracao is absent, JSON null or
	 * unreadable, so callers must check for null.
	 */
	public String getCodigoIntegracao() {
		try {
			if (!this.dados.isNull("codigo_integracao")) {
				return this.dados.getString("codigo_integracao");	
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}
	
	/**
	 * True when identidade_nepos has either termo_aceito_em or termo_revogado_em set, so a client
	 * who accepted and later revoked still gets true; isTermoNeposVigente compares the two dates
	 * instead.
	 */
	public boolean isAceitoNepos() {
		try {
			if (!this.dados.isNull("identidade_nepos")) {
				if (!this.dados.getJSONObject("identidade_nepos").isNull("termo_aceito_em")) {
					return true;
				}
				
				if (!this.dados.getJSONObject("identidade_nepos").isNull("termo_revogado_em")) {
					return true;
				}
			}
		} catch (JSONException e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Same either-timestamp rule as isAceitoNepos, for identidade_onyo_web.
	 */
	public boolean isAceitoOnyoWeb() {
		try {
			if (!this.dados.isNull("identidade_onyo_web")) {
				if (!this.dados.getJSONObject("identidade_onyo_web").isNull("termo_aceito_em")) {
					return true;
				}
				
				if (!this.dados.getJSONObject("identidade_onyo_web").isNull("termo_revogado_em")) {
					return true;
				}
			}
		} catch (JSONException e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Same either-timestamp rule, for identidade_scardlet.
	 */
	public boolean isAceitoScardlet() {
		try {
			if (!this.dados.isNull("identidade_scardlet")) {
				if (!this.dados.getJSONObject("identidade_scardlet").isNull("termo_aceito_em")) {
					return true;
				}
				
				if (!this.dados.getJSONObject("identidade_scardlet").isNull("termo_revogado_em")) {
					return true;
				}
			}
		} catch (JSONException e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Same either-timestamp rule, for identidade_tagme.
	 */
	public boolean isAceitoTagme() {
		try {
			if (!this.dados.isNull("identidade_tagme")) {
				if (!this.dados.getJSONObject("identidade_tagme").isNull("termo_aceito_em")) {
					return true;
				}
				
				if (!this.dados.getJSONObject("identidade_tagme").isNull("termo_revogado_em")) {
					return true;
				}
			}
		} catch (JSONException e) {
			return false;
		}
		return false;
	}
	
	public String getBairro() {
		try {
			if (!this.dados.isNull("bairro")) {
				if (!this.dados.getString("bairro").equalsIgnoreCase("")) {
					return this.dados.getString("bairro");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * getBoolean accepts a JSON boolean or the strings "true" and "false" in any case; a missing
	 * key or any other value throws, and the catch reports false.
	 */
	public boolean isRegulamentoAceito() {
		try {
			return this.dados.getBoolean("regulamento_aceito");
		} catch (JSONException e) {
			return false;
		}
	}
	
	public String getCep() {
		try {
			if (!this.dados.isNull("cep")) {
				if (!this.dados.getString("cep").equalsIgnoreCase("")) {
					return this.dados.getString("cep");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Same false fallback as isRegulamentoAceito.
	 */
	public boolean isTermoAceito() {
		try {
			return this.dados.getBoolean("termo_aceito");
		} catch (JSONException e) {
			return false;
		}
	}
	
	/**
	 * Any present value comes back as text through getString; absent or JSON null gives "".
	 */
	public String getCpf() {
		try {
			if (!this.dados.isNull("cpf")) {
				return this.dados.getString("cpf");	
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Same false fallback as isRegulamentoAceito.
	 */
	public boolean isTrocaSenha() {
		try {
			return this.dados.getBoolean("troca_senha");
		} catch (JSONException e) {
			return false;
		}	
	}
	
	/**
	 * Reads identidade_nepos.chave with the nested null checks used for the tokens.
	 */
	public String getChaveNepos() {
		try {
			if (!this.dados.isNull("identidade_nepos") && !this.dados.getJSONObject("identidade_nepos").isNull("chave")) {
				if (!this.dados.getJSONObject("identidade_nepos").getString("chave").equalsIgnoreCase("")) {
					return this.dados.getJSONObject("identidade_nepos").getString("chave");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Same nested lookup, for identidade_ntk.chave.
	 */
	public String getChaveNtk() {
		try {
			if (!this.dados.isNull("identidade_ntk") && !this.dados.getJSONObject("identidade_ntk").isNull("chave")) {
				if (!this.dados.getJSONObject("identidade_ntk").getString("chave").equalsIgnoreCase("")) {
					return this.dados.getJSONObject("identidade_ntk").getString("chave");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	public String getCidade() {
		try {
			if (!this.dados.isNull("cidade")) {
				if (!this.dados.getString("cidade").equalsIgnoreCase("")) {
					return this.dados.getString("cidade");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Reads identidade_mobilicidade.codigo; "" when the object or key is missing, null or not
	 * readable.
	 */
	public String getCodigoMobilicidade() {
		try {
			if (!this.dados.isNull("identidade_mobilicidade") && !this.dados.getJSONObject("identidade_mobilicidade").isNull("codigo")) {
				if (!this.dados.getJSONObject("identidade_mobilicidade").getString("codigo").equalsIgnoreCase("")) {
					return this.dados.getJSONObject("identidade_mobilicidade").getString("codigo");
				} else {
					return "";
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Returns "" as the fallback, unlike getCodigoIntegracao, which returns null.
	 */
	public String getCodigoModalidade() {
		try {
			if (!this.dados.isNull("codigo_modalidade")) {
				return this.dados.getString("codigo_modalidade");	
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Same nested lookup, for identidade_nepos.codigo.
	 */
	public String getCodigoNepos() {
		try {
			if (!this.dados.isNull("identidade_nepos") && !this.dados.getJSONObject("identidade_nepos").isNull("codigo")) {
				if (!this.dados.getJSONObject("identidade_nepos").getString("codigo").equalsIgnoreCase("")) {
					return this.dados.getJSONObject("identidade_nepos").getString("codigo");
				} else {
					return "";
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}

	/**
	 * Same nested lookup, for identidade_ntk.codigo.
	 */
	public String getCodigoNtk() {
		try {
			if (!this.dados.isNull("identidade_ntk") && !this.dados.getJSONObject("identidade_ntk").isNull("codigo")) {
				if (!this.dados.getJSONObject("identidade_ntk").getString("codigo").equalsIgnoreCase("")) {
					return this.dados.getJSONObject("identidade_ntk").getString("codigo");
				} else {
					return "";
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}

	public String getComplemento() {
		try {
			if (!this.dados.isNull("complemento")) {
				if (!this.dados.getString("complemento").equalsIgnoreCase("")) {
					return this.dados.getString("complemento");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	public String getDdd() {
		try {
			if (!this.dados.isNull("ddd")) {
				if (!this.dados.getString("ddd").equalsIgnoreCase("")) {
					return this.dados.getString("ddd");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Returns null, not "", when the value is absent, empty or rejected by
	 * DateFormatter.reformatDateTime; otherwise returns the text that method produces.
	 */
	public String getDataAtualizacaoSaldo() {
		try {
			if (!this.dados.isNull("data_atualizacao_saldo")) {
				if (!this.dados.getString("data_atualizacao_saldo").equalsIgnoreCase("")) {
					return DateFormatter.reformatDateTime(this.dados.getString("data_atualizacao_saldo"));
				} else {
					return null;
				}
			}
		} catch (JSONException e) {
			return null;
		} catch (ParseException e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Same formatting and "" fallbacks as getValidade, applied to data_expirar.
	 */
	public String getDataExpirar() {
		try {
			if (!this.dados.isNull("data_expirar")) {
				if (!this.dados.getString("data_expirar").equalsIgnoreCase("")) {
                    return DateFormatter.formatIsoDate(this.dados.getString("data_expirar"));
				} else {
					return "";
				}
			}
		} catch (JSONException e) {
			return "";
		} catch (ParseException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Passes the stored text and the pattern dd/MM/yyyy to DateFormatter.reformatDate; empty text
	 * returns "" without parsing, and a ParseException also gives "".
	 */
	public String getDataNascimento() {
		try {
			if (!this.dados.isNull("data_nascimento")) {
				if (!this.dados.getString("data_nascimento").equalsIgnoreCase("")) {
					return DateFormatter.reformatDate(this.dados.getString("data_nascimento"), "dd/MM/yyyy");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		} catch (ParseException e) {
			return "";
		}
		return "";
	}
	
	public String getEmail() {
		try {
			if (!this.dados.isNull("email")) {
				if (!this.dados.getString("email").equalsIgnoreCase("")) {
					return this.dados.getString("email");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	public String getEstado() {
		try {
			if (!this.dados.isNull("estado")) {
				if (!this.dados.getString("estado").equalsIgnoreCase("")) {
					return this.dados.getString("estado");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Builds one Location2 per element of extrato_fidelidade, setting only the fields present and
	 * non-null in that element and passing dates through formatIsoDate. Returns null when the
	 * array is absent, JSON null or not an array, and an empty list for an empty array; for
	 * example, a three-element array whose second date fails to parse returns a list holding only
	 * the first item.
	 */
	public ArrayList<Location2> getExtratoFidelidade() {
		// On a parse error the items read so far are kept
		ArrayList<Location2> extratoArr = null;
		try {
			if (this.dados.isNull("extrato_fidelidade")) {
				return null;
			}
			
			JSONArray extrato = this.dados.getJSONArray("extrato_fidelidade");
			extratoArr = new ArrayList<Location2>();
			for (int i = 0; i < extrato.length(); i++) {
				JSONObject j = extrato.getJSONObject(i);
				Location2 e = new Location2();
				
				if (!j.isNull("data"))
					e.setDate(DateFormatter.formatIsoDate(j.getString("data")));
				
				if (!j.isNull("descricao"))
					e.setDescription(j.getString("descricao"));
				
				if (!j.isNull("expira_em"))
					e.setExpiresAt(DateFormatter.formatIsoDate(j.getString("expira_em")));
					
				if (!j.isNull("pontos"))
					e.setPoints(j.getDouble("pontos"));
				
				if (!j.isNull("total"))
					e.setTotal(j.getDouble("total"));
				
				
				extratoArr.add(e);
			}
			
			return extratoArr;
		} catch (JSONException e) {
			return extratoArr;
		} catch (ParseException e) {
			return extratoArr;
		}
	}
	
	/**
	 * getInt coerces a numeric string such as "42" to 42; an absent, JSON null or non-numeric id
	 * gives 0.
	 */
	public int getId() {
		try {
			return this.dados.getInt("id");
		} catch (JSONException e) {
			return 0;
		}
	}
	
	/**
	 * Like getId, but checks for JSON null and an empty id string first and returns 0 for both
	 * before calling getInt.
	 */
	public int getIdNumerico() {
		try {
			if (this.dados.isNull("id")) {
				return 0;
			}
            if (this.dados.getString("id").equalsIgnoreCase("")) {
                return 0;
            }
            return this.dados.getInt("id");
		} catch (JSONException e) {
			return 0;
		}
	}
	
	public String getLogradouro() {
		try {
			if (!this.dados.isNull("logradouro")) {
				if (!this.dados.getString("logradouro").equalsIgnoreCase("")) {
					return this.dados.getString("logradouro");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	public String getModalidade() {
		try {
			if (!this.dados.isNull("modalidade")) {
				if (!this.dados.getString("modalidade").equalsIgnoreCase("")) {
					return this.dados.getString("modalidade");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Returns the name as text, or "" when absent, JSON null or unreadable.
	 */
	public String getNome() {
		try {
			if (!this.dados.isNull("nome")) {
				return this.dados.getString("nome");	
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	public String getNumero() {
		try {
			if (!this.dados.isNull("numero")) {
				if (!this.dados.getString("numero").equalsIgnoreCase("")) {
					return this.dados.getString("numero");
				} else {
					return "";	
				}
			}
		} catch (JSONException e) {
			return "";
		}
		return "";
	}
	
	/**
	 * Same 0.0 fallback as the other point getters.
	 */
	public Double getPontosAcumulados() {
		try {
			if (!this.dados.isNull("pontos_acumulados")) {
				return this.dados.getDouble("pontos_acumulados");
			}
		} catch (JSONException e) {
			return 0.0;
		}
		return 0.0;
	}
	
	/**
	 * Serialises the current record under cliente_objeto in the "cliente" preferences, the entry
	 * the Context constructor reads. commit writes synchronously before returning, so the saved
	 * copy is in place before MarketCloudBridge.syncPushSettings is called with this client.
	 */
	public void salvar(Context context) {
		preferencias = context.getSharedPreferences("cliente", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = preferencias.edit();

		e.putString("cliente_objeto", dados.toString());
		
		e.commit();

		MarketCloudBridge.syncPushSettings(this, context);
	}
	
	/**
	 * True only when the Nepos acceptance time is strictly later than the revocation time. Both
	 * getters fall back to the epoch, so a client who accepted and never revoked gets true, and a
	 * client with nothing recorded gets false, because the epoch is not after itself. A client who
	 * accepted and later revoked gets false until a newer acceptance is stored.
	 */
	public boolean isTermoNeposVigente() {
		Date aceito = this.getTermoAceitoNepos();
		Date revogado = this.getTermoRevogadoNepos();
		
		return aceito.after(revogado);
	}
	
}
