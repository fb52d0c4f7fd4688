/*
 * Part of the stand-in mall API (see MallBackend): the mall account, the loyalty programme and the
 * partner consents. Every call carries the MP_API_KEY header; a signed-in client also sends the cookie
 * that sign-in, sign-up or completion handed out (Set-Cookie "_conta_session=...").
 *   POST /conta/sign_in.json (login = e-mail or CPF, senha)     401 on a wrong login or password
 *   POST /conta/recuperar_senha.json (login)                   messages array; 400 for an unknown login
 *   POST /conta/clientes.json                                  sign-up; 422 field errors, 423 CPF/e-mail taken
 *   GET  /conta/me.json, PUT /conta/clientes.json              profile; 422 field errors
 *   POST /conta/completar.json (JSON {"cliente":{...}})        completes cpf/nome/sexo/data_nascimento
 *   POST /conta/alterar_senha.json (senha, password, password_confirmation)
 *   POST /conta/solicitar_exclusao.json, /conta/sign_out.json
 *   POST /api/v1/contato.json                                  contact form (kept in State.contatos)
 *   POST /fidelidade/participar.json, /fidelidade/convidado.json, /fidelidade/aceitar.json
 *   GET  /fidelidade/saldo.json, /fidelidade/extrato.json, /fidelidade/aviso.json
 *   GET  /fidelidade/beneficios.json                           with or without a session (visitors see them too)
 *   GET|POST /fidelidade/recibos.json                          receipts (photo or recibo[url_nfe])
 *   GET  /api/v1/fidelidade/regulamento, /docs/termos_conta_shopping.html, /docs/termos_nepos.html
 *                                                              HTML pages for the app's web views (no API key)
 *   POST /api/v1/nepos.json (termo_aceito_em)                  NEPOS consent (the first one also hands out the
 *                                                              NEPOS user: codigo, token and card key "chave")
 *   POST /api/v1/nepos/revogar.json, /api/v2/integracao/redirecionamento/{parceiro}/revogar.json
 *                                                              revocation (termo_revogado_em); 208 when already revoked
 * Parking-partner sign-in providers (plain stand-ins, under their base_url_ntk / base_url_mobilicidade prefixes):
 *   POST /ntk/login, /ntk/esquecisenha                         NTK ({"mob2all":{"user":{...}}} JSON)
 *   POST /mobilicidade/token, /mobilicidade/AuthUser, /mobilicidade/RecoveryPassword
 *                                                              Mobilicidade (Bearer token; "container" = AES of the
 *                                                              form, key SHA-256 of the app key sent to /token)
 *   POST /conta/ntk.json (ntk_json), /conta/mobilicidade.json (mobilicidade_json)
 *                                                              links the partner user to a mall account: the linked
 *                                                              or signed-in account (with cookie), else a client with
 *                                                              id 0 carrying the partner identity for sign-up
 * Everything is kept in an AccountRoutes.State (forBackend(backend).state), which tests may read and change.
 * Receipts start pending; a test (standing in for the mall's review) sets "aprovado"/"data_avaliacao".
 */
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountRoutes implements MallBackend.Routes {

	private static final String COOKIE_NAME = "_conta_session";

	/** One mall account: the client object as the API sends it, its password and its receipts. */
	public static class Account {
		public Map<String, Object> cliente = new LinkedHashMap<String, Object>();
		public String senha = "";
		public List<Map<String, Object>> recibos = new ArrayList<Map<String, Object>>();

		public String cpf() {
			return String.valueOf(cliente.get("cpf"));
		}

		public String email() {
			return String.valueOf(cliente.get("email"));
		}
	}

	public static class State {
		/** Accounts in creation order. */
		public final List<Account> contas = new ArrayList<Account>();
		/** Cookie pair ("_conta_session=...") -> account. */
		public final Map<String, Account> sessoes = new HashMap<String, Account>();
		/** Contact messages received (form fields). */
		public final List<Map<String, String>> contatos = new ArrayList<Map<String, String>>();
		/** Password recoveries asked for (logins). */
		public final List<String> recuperacoes = new ArrayList<String>();
		/** Benefits by category, as GET /fidelidade/beneficios.json lists them. */
		public final List<Map<String, Object>> beneficios = new ArrayList<Map<String, Object>>();
		/** Loyalty notice; empty title and message for none. */
		public String avisoTitulo = "";
		public String avisoMensagem = "";
		public String modalidade = "Clássico";
		public String modalidadeConvidado = "Convidado";
		/** Points a new member starts with. */
		public double pontosIniciais = 100;
		public long proximoId = 1;
		/** NTK users by e-mail: {senha, codigo, token, chave, nome, cpf}. */
		public final Map<String, Map<String, Object>> usuariosNtk = new LinkedHashMap<String, Map<String, Object>>();
		/** Mobilicidade users by e-mail: {senha, codigo, token, refresh_token, nome, cpf}. */
		public final Map<String, Map<String, Object>> usuariosMobilicidade = new LinkedHashMap<String, Map<String, Object>>();
		/** Mobilicidade access tokens handed out by /token -> the app key they were asked with. */
		public final Map<String, String> tokensMobilicidade = new HashMap<String, String>();

		public State() {
			usuariosNtk.put("ntk@exemplo.com.br", MallState.obj("senha", "ntk123", "codigo", "NTK-1", "token", "ntk-token-1",
					"chave", "ntkchavecartao01", "nome", "Cliente NTK", "cpf", "11144477735"));
			usuariosMobilicidade.put("mobi@exemplo.com.br", MallState.obj("senha", "mobi123", "codigo", "MOB-1",
					"token", "mob-token-1", "refresh_token", "mob-refresh-1", "nome", "Cliente Mobilicidade", "cpf", "39053344705"));
			List<Object> gastronomia = new ArrayList<Object>();
			gastronomia.add(MallState.obj("id", 1, "titulo", "Sobremesa grátis", "texto", "Na compra de um prato principal.",
					"pontos", 50, "imagem", ImageRoutes.caminho("beneficio_sobremesa")));
			List<Object> servicos = new ArrayList<Object>();
			servicos.add(MallState.obj("id", 2, "titulo", "Estacionamento", "texto", "Duas horas grátis por mês.",
					"pontos", 120, "imagem", ImageRoutes.caminho("beneficio_estacionamento")));
			beneficios.add(MallState.obj("categoria", "Gastronomia", "beneficios", gastronomia));
			beneficios.add(MallState.obj("categoria", "Serviços", "beneficios", servicos));
		}
	}

	public final State state = new State();

	/** The routes registered on a backend, for tests to reach their state. */
	public static AccountRoutes forBackend(MallBackend backend) {
		return backend.routes(AccountRoutes.class);
	}

	@Override
	public void register(final MallBackend backend) {
		route(backend, "POST", "/conta/sign_in\\.json", r -> signIn(r));
		route(backend, "POST", "/conta/recuperar_senha\\.json", r -> recuperarSenha(r));
		route(backend, "POST", "/conta/clientes\\.json", r -> cadastrar(r));
		route(backend, "PUT", "/conta/clientes\\.json", r -> atualizar(r));
		route(backend, "GET", "/conta/me\\.json", r -> logado(r, conta -> clienteJson(200, conta)));
		route(backend, "POST", "/conta/completar\\.json", r -> completar(r));
		route(backend, "POST", "/conta/alterar_senha\\.json", r -> alterarSenha(r));
		route(backend, "POST", "/conta/solicitar_exclusao\\.json", r -> excluir(r));
		route(backend, "POST", "/conta/sign_out\\.json", r -> signOut(r));
		route(backend, "POST", "/api/v1/contato\\.json", r -> contato(r));
		route(backend, "POST", "/fidelidade/participar\\.json", r -> participar(r, state.modalidade));
		route(backend, "POST", "/fidelidade/convidado\\.json", r -> participar(r, state.modalidadeConvidado));
		route(backend, "POST", "/fidelidade/aceitar\\.json", r -> logado(r, conta -> {
			conta.cliente.put("regulamento_aceito", true);
			return clienteJson(200, conta);
		}));
		route(backend, "GET", "/fidelidade/saldo\\.json", r -> logado(r, conta -> clienteJson(200, conta)));
		route(backend, "GET", "/fidelidade/extrato\\.json", r -> logado(r, conta -> clienteJson(200, conta)));
		route(backend, "GET", "/fidelidade/beneficios\\.json", r -> MallBackend.Response.json(200, state.beneficios));
		route(backend, "GET", "/fidelidade/aviso\\.json", r -> logado(r, conta -> MallBackend.Response.json(200,
				MallState.obj("id", 1, "titulo", state.avisoTitulo, "mensagem", state.avisoMensagem))));
		route(backend, "GET", "/fidelidade/recibos\\.json", r -> logado(r, conta -> listarRecibos(conta)));
		route(backend, "POST", "/fidelidade/recibos\\.json", r -> logado(r, conta -> enviarRecibo(r, conta)));
		backend.route("GET", "/api/v1/fidelidade/regulamento", r -> pagina("Regulamento do programa de fidelidade",
				"Acumule pontos a cada nota cadastrada e troque-os pelos benefícios do programa."));
		backend.route("GET", "/docs/termos_conta_shopping\\.html", r -> pagina("Termos de uso da conta",
				"Ao criar a conta você concorda com o uso dos seus dados para os serviços do shopping."));
		backend.route("GET", "/docs/termos_nepos\\.html", r -> pagina("Termos de uso do NEPOS",
				"Ao autorizar o NEPOS você permite que ele use seus dados de cliente para o pagamento do estacionamento."));
		route(backend, "POST", "/api/v1/nepos\\.json", r -> logado(r, conta -> aceitarTermo(r, conta, "identidade_nepos",
				ParkingRoutes.forBackend(backend).state)));
		route(backend, "POST", "/api/v1/nepos/revogar\\.json", r -> logado(r, conta -> revogar(r, conta, "identidade_nepos")));
		route(backend, "POST", "/api/v2/integracao/redirecionamento/(onyo_web|scardlet|tagme)/revogar\\.json",
				r -> logado(r, conta -> revogar(r, conta, "identidade_" + r.params.get(0))));
		route(backend, "POST", "/conta/ntk\\.json", r -> vincular(r, "identidade_ntk",
				new org.json.JSONObject(r.form().get("ntk_json")).getJSONObject("user"), "chave"));
		route(backend, "POST", "/conta/mobilicidade\\.json", r -> vincular(r, "identidade_mobilicidade",
				new org.json.JSONObject(r.form().get("mobilicidade_json")).getJSONObject("UserResponseData"), "refresh_token"));
		// providers: no mall API key
		backend.route("POST", "/ntk/login", r -> ntkLogin(r, ParkingRoutes.forBackend(backend).state));
		backend.route("POST", "/ntk/esquecisenha", r -> ntkEsqueciSenha(r));
		backend.route("POST", "/mobilicidade/token", r -> mobilicidadeToken(r));
		backend.route("POST", "/mobilicidade/AuthUser", r -> mobilicidadeAuth(r, false));
		backend.route("POST", "/mobilicidade/RecoveryPassword", r -> mobilicidadeAuth(r, true));
	}

	/** Every call carries the API key; handlers run under the state's lock. */
	private void route(final MallBackend backend, String method, String path, final MallBackend.Handler handler) {
		backend.route(method, path, request -> {
			if (!backend.authorized(request)) {
				return MallBackend.Response.error(401, "chave de API inválida");
			}
			synchronized (state) {
				return handler.handle(request);
			}
		});
	}

	private interface ContaHandler {
		MallBackend.Response handle(Account conta) throws Exception;
	}

	// ---- sessions ----

	/** The account of the request's cookie (its first pair), or null when signed out. */
	public Account conta(MallBackend.Request request) {
		String cookie = request.header("Cookie");
		if (cookie == null || cookie.trim().isEmpty()) {
			return null;
		}
		return state.sessoes.get(cookie.split(";")[0].trim());
	}

	private MallBackend.Response logado(MallBackend.Request request, ContaHandler handler) throws Exception {
		Account conta = conta(request);
		if (conta == null) {
			return MallBackend.Response.error(401, "sessão expirada");
		}
		return handler.handle(conta);
	}

	private MallBackend.Response clienteJson(int status, Account conta) {
		return MallBackend.Response.json(status, MallState.obj("cliente", conta.cliente));
	}

	/** Opens a session for the account and sends its cookie. */
	private MallBackend.Response comCookie(MallBackend.Response response, Account conta) {
		String par = COOKIE_NAME + "=" + UUID.randomUUID();
		state.sessoes.put(par, conta);
		response.headers.put("Set-Cookie", par + "; path=/");
		return response;
	}

	private Account porLogin(String login) {
		if (login == null) {
			return null;
		}
		String digitos = login.replaceAll("\\D", "");
		for (Account conta : state.contas) {
			if (conta.email().equalsIgnoreCase(login.trim()) || (!digitos.isEmpty() && conta.cpf().equals(digitos)
					&& !login.contains("@"))) {
				return conta;
			}
		}
		return null;
	}

	// ---- account ----

	private MallBackend.Response signIn(MallBackend.Request request) {
		Map<String, String> form = request.form();
		Account conta = porLogin(form.get("login"));
		if (conta == null || !conta.senha.equals(form.get("senha"))) {
			return MallBackend.Response.error(401, "login ou senha inválidos");
		}
		return comCookie(clienteJson(200, conta), conta);
	}

	private MallBackend.Response recuperarSenha(MallBackend.Request request) {
		String login = request.form().get("login");
		Account conta = porLogin(login);
		if (conta == null) {
			return MallBackend.Response.error(400, "Não encontramos uma conta com esse login.");
		}
		state.recuperacoes.add(login);
		List<Object> mensagens = new ArrayList<Object>();
		mensagens.add("Enviamos as instruções para " + conta.email() + ".");
		return MallBackend.Response.json(200, mensagens);
	}

	private static List<Object> lista(String mensagem) {
		List<Object> l = new ArrayList<Object>();
		l.add(mensagem);
		return l;
	}

	/** Checks the fields a profile must hold; dates come as dd/MM/yyyy and are kept as yyyy-MM-dd. */
	private Map<String, Object> validar(Map<String, String> campos) {
		Map<String, Object> erros = new LinkedHashMap<String, Object>();
		String cpf = campos.get("cpf") == null ? "" : campos.get("cpf").replaceAll("\\D", "");
		if (!cpfValido(cpf)) {
			erros.put("cpf", lista("não é válido"));
		}
		if (campos.get("nome") == null || campos.get("nome").trim().isEmpty()) {
			erros.put("nome", lista("não pode ficar em branco"));
		}
		if (campos.containsKey("email") && (campos.get("email") == null || !campos.get("email").contains("@"))) {
			erros.put("email", lista("não é válido"));
		}
		try {
			LocalDate.parse(campos.get("data_nascimento"), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		} catch (RuntimeException e) {
			erros.put("data_nascimento", lista("não é válida"));
		}
		return erros;
	}

	private static boolean cpfValido(String cpf) {
		if (!cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
			return false;
		}
		for (int n = 9; n <= 10; n++) {
			int soma = 0;
			for (int i = 0; i < n; i++) {
				soma += (cpf.charAt(i) - '0') * (n + 1 - i);
			}
			int digito = (soma * 10) % 11 % 10;
			if (digito != cpf.charAt(n) - '0') {
				return false;
			}
		}
		return true;
	}

	private Account outraComCpfOuEmail(String cpf, String email, Account propria) {
		for (Account conta : state.contas) {
			if (conta != propria && (conta.cpf().equals(cpf) || (email != null && conta.email().equalsIgnoreCase(email)))) {
				return conta;
			}
		}
		return null;
	}

	private static final String[] CAMPOS_PERFIL = {"nome", "email", "sexo", "rg", "ddd", "telefone", "tipo_logradouro",
			"logradouro", "numero", "complemento", "bairro", "cidade", "estado", "cep"};

	private void aplicar(Account conta, Map<String, String> campos) {
		conta.cliente.put("cpf", campos.get("cpf").replaceAll("\\D", ""));
		for (String campo : CAMPOS_PERFIL) {
			if (campos.containsKey(campo)) {
				conta.cliente.put(campo, campos.get(campo));
			}
		}
		conta.cliente.put("data_nascimento",
				LocalDate.parse(campos.get("data_nascimento"), DateTimeFormatter.ofPattern("dd/MM/yyyy")).toString());
	}

	private MallBackend.Response cadastrar(MallBackend.Request request) {
		Map<String, String> form = request.form();
		boolean externa = form.containsKey("fb_id") || form.containsKey("ntk_codigo")
				|| form.containsKey("mobilicidade_codigo") || form.containsKey("nepos_codigo");
		Map<String, Object> erros = validar(form);
		if (!form.containsKey("email")) {
			erros.put("email", lista("não pode ficar em branco"));
		}
		if (!externa && (form.get("senha") == null || form.get("senha").length() < 6)) {
			erros.put("senha", lista("deve ter ao menos 6 caracteres"));
		}
		if (!erros.isEmpty()) {
			return MallBackend.Response.json(422, erros);
		}
		if (outraComCpfOuEmail(form.get("cpf").replaceAll("\\D", ""), form.get("email"), null) != null) {
			return MallBackend.Response.error(423, "conta já cadastrada");
		}

		Account conta = new Account();
		conta.cliente.put("id", state.proximoId++);
		aplicar(conta, form);
		conta.senha = form.get("senha") == null ? "" : form.get("senha");
		if (form.containsKey("ntk_codigo")) {
			conta.cliente.put("identidade_ntk", MallState.obj("codigo", form.get("ntk_codigo"),
					"token", form.get("ntk_token"), "chave", form.get("ntk_chave")));
		}
		if (form.containsKey("mobilicidade_codigo")) {
			conta.cliente.put("identidade_mobilicidade", MallState.obj("codigo", form.get("mobilicidade_codigo"),
					"token", form.get("mobilicidade_token"), "refresh_token", form.get("mobilicidade_refresh_token")));
		}
		state.contas.add(conta);
		return comCookie(clienteJson(201, conta), conta);
	}

	private MallBackend.Response atualizar(MallBackend.Request request) throws Exception {
		return logado(request, conta -> {
			Map<String, String> form = request.form();
			Map<String, Object> erros = validar(form);
			if (erros.isEmpty() && outraComCpfOuEmail(form.get("cpf").replaceAll("\\D", ""), form.get("email"), conta) != null) {
				erros.put("cpf", lista("já está em uso"));
			}
			if (!erros.isEmpty()) {
				return MallBackend.Response.json(422, erros);
			}
			aplicar(conta, form);
			return clienteJson(200, conta);
		});
	}

	private MallBackend.Response completar(MallBackend.Request request) throws Exception {
		return logado(request, conta -> {
			org.json.JSONObject cliente = new org.json.JSONObject(request.body).getJSONObject("cliente");
			Map<String, String> campos = new HashMap<String, String>();
			for (String campo : new String[] {"cpf", "nome", "sexo", "data_nascimento"}) {
				campos.put(campo, cliente.isNull(campo) ? null : cliente.getString(campo));
			}
			Map<String, Object> erros = validar(campos);
			if (!erros.isEmpty()) {
				return MallBackend.Response.json(422, erros);
			}
			if (outraComCpfOuEmail(campos.get("cpf").replaceAll("\\D", ""), null, conta) != null) {
				return MallBackend.Response.error(423, "conta já cadastrada");
			}
			aplicar(conta, campos);
			return comCookie(clienteJson(200, conta), conta);
		});
	}

	private MallBackend.Response alterarSenha(MallBackend.Request request) throws Exception {
		return logado(request, conta -> {
			Map<String, String> form = request.form();
			Map<String, Object> erros = new LinkedHashMap<String, Object>();
			if (!conta.senha.equals(form.get("senha"))) {
				erros.put("senha", lista("não confere"));
			}
			String nova = form.get("password") == null ? "" : form.get("password");
			if (nova.length() < 6) {
				erros.put("password", lista("deve ter ao menos 6 caracteres"));
			}
			if (!nova.equals(form.get("password_confirmation"))) {
				erros.put("password_confirmation", lista("não confere"));
			}
			if (!erros.isEmpty()) {
				return MallBackend.Response.json(422, erros);
			}
			conta.senha = nova;
			return MallBackend.Response.json(200, new LinkedHashMap<String, Object>());
		});
	}

	private MallBackend.Response excluir(MallBackend.Request request) throws Exception {
		return logado(request, conta -> {
			state.contas.remove(conta);
			state.sessoes.values().removeIf(c -> c == conta);
			return MallBackend.Response.json(200, new LinkedHashMap<String, Object>());
		});
	}

	private MallBackend.Response signOut(MallBackend.Request request) {
		String cookie = request.header("Cookie");
		if (cookie != null) {
			state.sessoes.remove(cookie.split(";")[0].trim());
		}
		return MallBackend.Response.json(200, new LinkedHashMap<String, Object>());
	}

	/** Success is an empty body, which the app reads as "sent". */
	private MallBackend.Response contato(MallBackend.Request request) {
		Map<String, String> form = request.form();
		for (String campo : new String[] {"nome", "email", "assunto", "mensagem"}) {
			if (form.get(campo) == null || form.get(campo).trim().isEmpty()) {
				return MallBackend.Response.error(400, campo + " não pode ficar em branco");
			}
		}
		state.contatos.add(form);
		return MallBackend.Response.text(200, "");
	}

	// ---- loyalty ----

	private MallBackend.Response participar(MallBackend.Request request, String modalidade) throws Exception {
		return logado(request, conta -> {
			if (conta.cliente.get("codigo_modalidade") != null && !"".equals(conta.cliente.get("codigo_modalidade"))) {
				return clienteJson(208, conta);
			}
			LocalDate hoje = LocalDate.now();
			conta.cliente.put("codigo_modalidade", modalidade.equals(state.modalidade) ? "1" : "2");
			conta.cliente.put("modalidade", modalidade);
			conta.cliente.put("validade", hoje.plusYears(1).toString());
			conta.cliente.put("regulamento_aceito", false);
			List<Object> extrato = new ArrayList<Object>();
			extrato.add(MallState.obj("data", hoje.toString(), "descricao", "Bônus de adesão",
					"expira_em", hoje.plusYears(1).toString(), "pontos", state.pontosIniciais, "total", state.pontosIniciais));
			conta.cliente.put("extrato_fidelidade", extrato);
			atualizarSaldo(conta);
			return clienteJson(200, conta);
		});
	}

	/** Balance fields computed from the statement items (points expire one year after they are earned). */
	@SuppressWarnings("unchecked")
	private void atualizarSaldo(Account conta) {
		List<Object> extrato = (List<Object>) conta.cliente.get("extrato_fidelidade");
		double acumulados = 0, utilizados = 0, expirados = 0, aExpirar = 0;
		String proximaExpiracao = null;
		LocalDate hoje = LocalDate.now();
		for (Object o : extrato) {
			Map<String, Object> item = (Map<String, Object>) o;
			double pontos = ((Number) item.get("pontos")).doubleValue();
			if (pontos < 0) {
				utilizados -= pontos;
				continue;
			}
			acumulados += pontos;
			LocalDate expira = LocalDate.parse(String.valueOf(item.get("expira_em")));
			if (expira.isBefore(hoje)) {
				expirados += pontos;
			} else if (proximaExpiracao == null || expira.toString().compareTo(proximaExpiracao) < 0) {
				proximaExpiracao = expira.toString();
				aExpirar = pontos;
			}
		}
		conta.cliente.put("pontos_acumulados", acumulados);
		conta.cliente.put("pontos_utilizados", utilizados);
		conta.cliente.put("pontos_expirados", expirados);
		conta.cliente.put("saldo_atual", acumulados - utilizados - expirados);
		conta.cliente.put("saldo_expirar", aExpirar);
		conta.cliente.put("data_expirar", proximaExpiracao == null ? "" : proximaExpiracao);
		conta.cliente.put("data_atualizacao_saldo", hoje.toString());
	}

	private MallBackend.Response listarRecibos(Account conta) {
		List<Object> lista = new ArrayList<Object>();
		for (Map<String, Object> recibo : conta.recibos) {
			lista.add(MallState.obj("recibo", recibo));
		}
		return MallBackend.Response.json(200, lista);
	}

	private MallBackend.Response enviarRecibo(MallBackend.Request request, Account conta) {
		String urlNfe = null;
		String contentType = request.header("Content-Type");
		if (contentType == null || !contentType.startsWith("multipart/form-data")) {
			urlNfe = request.form().get("recibo[url_nfe]");
			if (urlNfe == null || urlNfe.trim().isEmpty()) {
				return MallBackend.Response.error(400, "Informe o link da nota.");
			}
		} else if (!request.body.contains("name=\"recibo[imagem]\"")) {
			return MallBackend.Response.error(400, "Envie a foto da nota.");
		}
		long id = state.proximoId++;
		Map<String, Object> recibo = MallState.obj("id", id, "data_envio", LocalDate.now().toString(),
				"imagem", urlNfe == null ? "/fidelidade/recibos/" + id + ".jpg" : "", "url_nfe", urlNfe,
				"aprovado", false, "data_avaliacao", null, "motivo_reprovacao", null);
		conta.recibos.add(0, recibo);
		return MallBackend.Response.json(201, MallState.obj("recibo", recibo));
	}

	private static MallBackend.Response pagina(String titulo, String texto) {
		return new MallBackend.Response(200, "<html><head><meta charset=\"utf-8\"><title>" + titulo + "</title></head><body><h1>"
				+ titulo + "</h1><p>" + texto + "</p></body></html>", "text/html; charset=utf-8");
	}

	// ---- partner consents ----

	@SuppressWarnings("unchecked")
	private Map<String, Object> identidade(Account conta, String chave) {
		Map<String, Object> identidade = (Map<String, Object>) conta.cliente.get(chave);
		if (identidade == null) {
			identidade = new LinkedHashMap<String, Object>();
			conta.cliente.put(chave, identidade);
		}
		return identidade;
	}

	/** A new NEPOS user's card key goes into the table of keys that the parking payment reads (ParkingRoutes.State.chaves). */
	private MallBackend.Response aceitarTermo(MallBackend.Request request, Account conta, String chave, ParkingRoutes.State nepos) {
		String aceitoEm = request.form().get("termo_aceito_em");
		if (aceitoEm == null || aceitoEm.isEmpty()) {
			return MallBackend.Response.error(422, "Informe a data de aceite.");
		}
		Map<String, Object> identidade = identidade(conta, chave);
		if (identidade.get("codigo") == null) {
			// the first consent makes the client a NEPOS user: its code, token and 16-byte card key
			String codigo = "NEPOS-" + conta.cliente.get("id");
			String chaveCartao = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			identidade.put("codigo", codigo);
			identidade.put("token", UUID.randomUUID().toString());
			identidade.put("chave", chaveCartao);
			synchronized (nepos) {
				nepos.chaves.put(codigo, chaveCartao);
			}
		}
		identidade.put("termo_aceito_em", aceitoEm);
		identidade.put("termo_revogado_em", null);
		return clienteJson(200, conta);
	}

	private MallBackend.Response revogar(MallBackend.Request request, Account conta, String chave) {
		Map<String, Object> identidade = identidade(conta, chave);
		if (identidade.get("termo_revogado_em") != null) {
			return clienteJson(208, conta);
		}
		String revogadoEm = request.form().get("termo_revogado_em");
		identidade.put("termo_revogado_em", revogadoEm == null || revogadoEm.isEmpty()
				? java.time.OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")) : revogadoEm);
		return clienteJson(200, conta);
	}

	// ---- parking-partner sign-in providers ----

	/** The NTK user's 16-byte card key goes into the table of keys that the parking payment reads, as NEPOS's does. */
	private MallBackend.Response ntkLogin(MallBackend.Request request, ParkingRoutes.State ntk) throws Exception {
		org.json.JSONObject user = new org.json.JSONObject(request.body).getJSONObject("mob2all").getJSONObject("user");
		Map<String, Object> usuario;
		synchronized (state) {
			usuario = state.usuariosNtk.get(user.optString("email").toLowerCase());
			if (usuario == null || !usuario.get("senha").equals(user.optString("senha"))) {
				return MallBackend.Response.error(401, "usuário ou senha inválidos");
			}
		}
		synchronized (ntk) {
			ntk.chaves.put((String) usuario.get("codigo"), (String) usuario.get("chave"));
		}
		Map<String, Object> dados = MallState.obj("email", user.optString("email"), "nome", usuario.get("nome"),
				"cpf", usuario.get("cpf"), "codigo", usuario.get("codigo"), "token", usuario.get("token"), "chave", usuario.get("chave"));
		return MallBackend.Response.json(200, MallState.obj("mobile2all", MallState.obj("response", true, "user", dados)));
	}

	/** The app reads "response" beside "mobile2all". */
	private MallBackend.Response ntkEsqueciSenha(MallBackend.Request request) throws Exception {
		String email = new org.json.JSONObject(request.body).getJSONObject("mob2all").getJSONObject("user").optString("email");
		boolean existe;
		synchronized (state) {
			existe = state.usuariosNtk.containsKey(email.toLowerCase());
		}
		Map<String, Object> resposta = MallState.obj("response", existe);
		Map<String, Object> corpo = MallState.obj("mobile2all", resposta, "response", existe);
		if (!existe) {
			corpo.put("message", "E-mail não cadastrado.");
		}
		return MallBackend.Response.json(200, corpo);
	}

	private MallBackend.Response mobilicidadeToken(MallBackend.Request request) {
		String auth = request.header("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return MallBackend.Response.error(401, "credenciais ausentes");
		}
		String credenciais = new String(java.util.Base64.getMimeDecoder().decode(auth.substring(6).trim()),
				java.nio.charset.StandardCharsets.UTF_8);
		String token = UUID.randomUUID().toString();
		synchronized (state) {
			state.tokensMobilicidade.put(token, credenciais.split(":", 2)[0]);
		}
		return MallBackend.Response.json(200, MallState.obj("access_token", true, "token", token));
	}

	/** AuthUser (recuperacao false) or RecoveryPassword: the container is decrypted with the token's app key. */
	private MallBackend.Response mobilicidadeAuth(MallBackend.Request request, boolean recuperacao) throws Exception {
		String auth = request.header("Authorization");
		String chaveApp;
		synchronized (state) {
			chaveApp = auth == null || !auth.startsWith("Bearer ") ? null : state.tokensMobilicidade.get(auth.substring(7).trim());
		}
		if (chaveApp == null) {
			return mobilicidadeErro(recuperacao, 10034, "token de acesso inválido");
		}
		Map<String, String> dados;
		try {
			dados = MallBackend.parseQuery(decifrar(request.form().get("container"), chaveApp));
		} catch (Exception e) {
			return mobilicidadeErro(recuperacao, 10001, "dados inválidos");
		}
		if (!chaveApp.equals(dados.get("appKey"))) {
			return mobilicidadeErro(recuperacao, 10001, "aplicativo não autorizado");
		}
		Map<String, Object> usuario;
		synchronized (state) {
			usuario = dados.get("email") == null ? null : state.usuariosMobilicidade.get(dados.get("email").toLowerCase());
		}
		if (usuario == null) {
			return mobilicidadeErro(recuperacao, -404, "E-mail não cadastrado.");
		}
		if (recuperacao) {
			return MallBackend.Response.json(200, MallState.obj("error", false, "message", "Enviamos as instruções por e-mail."));
		}
		if (!usuario.get("senha").equals(dados.get("password"))) {
			return mobilicidadeErro(false, 401, "E-mail ou senha inválidos.");
		}
		return MallBackend.Response.json(200, MallState.obj("UserResponseData", MallState.obj("error", false,
				"nome", usuario.get("nome"), "cpf", usuario.get("cpf"), "codigo", usuario.get("codigo"),
				"token", usuario.get("token"), "refresh_token", usuario.get("refresh_token"))));
	}

	private static MallBackend.Response mobilicidadeErro(boolean recuperacao, int codigo, String mensagem) {
		Map<String, Object> erro = MallState.obj("error", true, "codeError", codigo, "message", mensagem);
		return MallBackend.Response.json(200, recuperacao ? erro : MallState.obj("UserResponseData", erro));
	}

	/** Inverse of the app's EncryptionUtils.encrypt: hex of AES/CBC cipher text followed by the 16-byte IV. */
	private static String decifrar(String hex, String chaveApp) throws Exception {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] chave = java.security.MessageDigest.getInstance("SHA-256").digest(chaveApp.getBytes("UTF-8"));
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(chave, "AES"),
				new javax.crypto.spec.IvParameterSpec(java.util.Arrays.copyOfRange(bytes, bytes.length - 16, bytes.length)));
		return new String(cipher.doFinal(java.util.Arrays.copyOfRange(bytes, 0, bytes.length - 16)), "UTF-8");
	}

	/**
	 * Links a partner user (its codigo, token and third field) to a mall account: the account already
	 * linked to it, else the signed-in one (both answered with a cookie); else a client with id 0 that
	 * carries the partner identity, for the app to sign up with.
	 */
	private MallBackend.Response vincular(MallBackend.Request request, String chave, org.json.JSONObject usuario, String terceiro) {
		Map<String, Object> identidade = MallState.obj("codigo", usuario.optString("codigo"), "token", usuario.optString("token"),
				terceiro, usuario.optString(terceiro));
		for (Account conta : state.contas) {
			Object atual = conta.cliente.get(chave);
			if (atual instanceof Map && usuario.optString("codigo").equals(((Map<?, ?>) atual).get("codigo"))) {
				conta.cliente.put(chave, identidade);
				return comCookie(clienteJson(200, conta), conta);
			}
		}
		Account logada = conta(request);
		if (logada != null) {
			logada.cliente.put(chave, identidade);
			return comCookie(clienteJson(200, logada), logada);
		}
		return MallBackend.Response.json(200, MallState.obj("cliente", MallState.obj("id", 0, "nome", usuario.optString("nome"),
				"email", usuario.optString("email"), "cpf", usuario.optString("cpf"), chave, identidade)));
	}
}
