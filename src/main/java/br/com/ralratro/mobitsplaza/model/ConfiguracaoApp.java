/*
 * Keeps the app configuration sent by the server as a JSON object, held in memory and persisted
 * under config_app_objeto in the private configuracao_app preferences. getInstance hands out one
 * shared instance, loaded from preferences when first created. atualizar replaces the object in
 * memory and on disk and stores the password hints. The getters read nested fields of versao and
 * fachada and return "" when anything is missing.
 */
package br.com.ralratro.mobitsplaza.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracaoApp {
	
	private SharedPreferences preferencias;
	/**
	 * Created lazily by getInstance; once it is set, the Context passed on later calls is not
	 * used.
	 */
	private static ConfiguracaoApp instancia;
	private JSONObject dados;
	
	public static ConfiguracaoApp getInstance(Context context) {
		if (instancia == null) {
			instancia = new ConfiguracaoApp(context);
		}
		
		return instancia;
	}
	
	public ConfiguracaoApp(Context context) {
		preferencias = context.getSharedPreferences("configuracao_app", Context.MODE_PRIVATE);
		dados = new JSONObject();
		
		try {
			dados = new JSONObject(preferencias.getString("config_app_objeto", ""));
		} catch (JSONException e1) {
			// No saved configuration, keep it empty
		}
	}
	
	/**
	 * If versao is missing or not an object, getJSONObject throws and the catch returns "", the
	 * same result as a null mensagem_recomendada.
	 */
	public String getMensagemRecomendada() {
		try {
			if (!dados.getJSONObject("versao").isNull("mensagem_recomendada")) {
				return dados.getJSONObject("versao").getString("mensagem_recomendada");
			} else {
				return "";
			}
		} catch (JSONException e) {
			return "";
		}
	}
	
	public String getUrl() {
		try {
			if (!dados.getJSONObject("versao").isNull("url")) {
				return dados.getJSONObject("versao").getString("url");	
			} else {
				return "";
			}
		} catch (JSONException e) {
			return "";
		}
	}
	
	public String getUrlSmartphone() {
		try {
			if (!dados.getJSONObject("fachada").isNull("url_smartphone")) {
				return dados.getJSONObject("fachada").getString("url_smartphone");
			} else {
				return "";
			}
		} catch (JSONException e) {
			return "";
		}
	}
	
	public String getObrigatoria() {
		try {
			if (!dados.getJSONObject("versao").isNull("obrigatoria")) {
				return dados.getJSONObject("versao").getString("obrigatoria");
			} else {
				return "";
			}
		} catch (JSONException e) {
			return "";
		}
	}
	
	public String getRecomendada() {
		try {
			if (!dados.getJSONObject("versao").isNull("recomendada")) {
				return dados.getJSONObject("versao").getString("recomendada");
			} else {
				return "";
			}
		} catch (JSONException e) {
			return "";
		}
	}
	
	/**
	 * Stores the two password hints from clientes under their own preference keys, writing "" when
	 * a hint is JSON null or absent, then makes obj the current configuration. A missing clientes
	 * object makes getJSONObject throw, so no hint is written, but the configuration is still
	 * replaced.
	 */
	public void atualizar(JSONObject obj) {
		String urlSPAntiga = "";
		
		try {
			if (!obj.getJSONObject("fachada").isNull("url_smartphone")) {
				urlSPAntiga = obj.getJSONObject("fachada").getString("url_smartphone");
			}	
		} catch (JSONException e) {
			urlSPAntiga = "";
		}
		
		try {
			if (obj.getJSONObject("clientes").isNull("hint_senha")) {
				SharedPreferences.Editor e = preferencias.edit();
				e.putString("config_app_hint_senha", "");
				e.apply();

			} else {
				String hint = obj.getJSONObject("clientes").getString("hint_senha"); 
				SharedPreferences.Editor e = preferencias.edit();
				e.putString("config_app_hint_senha", hint);
				e.apply();

			}

			if (obj.getJSONObject("clientes").isNull("hint_senha_en")) {
				SharedPreferences.Editor e = preferencias.edit();
				e.putString("config_app_hint_senha_en", "");
				e.apply();

			} else {
				String hint = obj.getJSONObject("clientes").getString("hint_senha_en");
				SharedPreferences.Editor e = preferencias.edit();
				e.putString("config_app_hint_senha_en", hint);
				e.apply();
			}
		} catch (JSONException e) {}
		
		getUrlSmartphone().equals(urlSPAntiga);
		
		this.dados = obj;
	    // apply writes to disk asynchronously, but dados has already been replaced, so the getters
	    // return the new values at once.
	    SharedPreferences.Editor e = preferencias.edit();
	    e.putString("config_app_objeto", this.dados.toString());
	    e.apply();
	}
	
	public String getMensagemObrigatoria() {
		try {
			if (!dados.getJSONObject("versao").isNull("mensagem_obrigatoria")) {
				return dados.getJSONObject("versao").getString("mensagem_obrigatoria");
			} else {
				return "";
			}
		} catch (JSONException e1) {
			return "";
		}
	}
	
}
