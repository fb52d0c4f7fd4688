/*
 * Part of the stand-in mall API (see MallBackend): the app's general configuration.
 * GET /api/v1/conf/gerais.json?plataforma=android answers the JSON the app reads into ConfiguracaoApp
 * ({"versao":{...},"fachada":{...},"clientes":{...}}), encrypted as the protocol requires: hex of
 * AES/CBC/NoPadding ciphertext (plaintext padded with trailing spaces) followed by hex of the 16-byte
 * IV, key = SHA-256 of the shared API key.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ConfigRoutes implements MallBackend.Routes {

	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public void register(final MallBackend backend) {
		backend.route("GET", "/api/v1/conf/gerais\\.json", new MallBackend.Handler() {
			@Override
			public MallBackend.Response handle(MallBackend.Request request) throws Exception {
				if (!backend.authorized(request)) {
					return MallBackend.Response.error(401, "chave de API inválida");
				}
				String plataforma = request.query.get("plataforma");
				if (plataforma == null || plataforma.isEmpty()) {
					return MallBackend.Response.error(400, "plataforma obrigatória");
				}
				MallState state = backend.state();
				String json;
				synchronized (state) {
					json = Json.write(configuracao(state));
				}
				return MallBackend.Response.text(200, encrypt(json, backend.apiKey(request)));
			}
		});
	}

	static Map<String, Object> configuracao(MallState state) {
		return MallState.obj(
				"versao", MallState.obj(
						"obrigatoria", state.versaoObrigatoria,
						"mensagem_obrigatoria", state.mensagemObrigatoria,
						"recomendada", state.versaoRecomendada,
						"mensagem_recomendada", state.mensagemRecomendada,
						"url", state.urlLoja),
				"fachada", MallState.obj("url_smartphone", state.urlSmartphone),
				"clientes", MallState.obj("hint_senha", state.hintSenha, "hint_senha_en", state.hintSenhaEn));
	}

	public static String encrypt(String plain, String apiKey) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(apiKey.getBytes(StandardCharsets.UTF_8));
		byte[] data = plain.getBytes(StandardCharsets.UTF_8);
		int padded = (data.length + 15) / 16 * 16;
		byte[] block = Arrays.copyOf(data, padded);
		Arrays.fill(block, data.length, padded, (byte) ' ');
		byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return hex(cipher.doFinal(block)) + hex(iv);
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
