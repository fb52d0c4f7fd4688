package br.com.ralratro.mobitsplaza;

/**
 * The mall account's terms of use: TermoDeUsoActivity opening the account terms page of the mall
 * API unless the caller passes "URL".
 */
public class TermoDeUsoRalratroPlazaActivity extends TermoDeUsoActivity {

	@Override
	protected String getDefaultUrl() {
		return RalratroPlazaApplication.getBaseUrl() + "/docs/termos_conta_shopping.html";
	}
}
