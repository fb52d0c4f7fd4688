/*
 * Part of the stand-in mall API (see MallBackend): the endpoints of the app's background jobs (the
 * device registration, POST /aparelhos.json, is in ContentRoutes).
 * GET /alertas/{token}.json answers the alert waiting for that push token (the geofence entry), in the
 * shape ConsultarAlertaRequest reads ({"alerta":{"id","texto"},"tipo":..., the type's fields});
 * under /fulllab, the beacon host: POST /devices/list lists the mall's beacons and
 * POST /campaigns/get answers the campaigns of the beacon in the form (major, minor).
 * The data lives in the public fields below; a test changes them under synchronized (routes).
 *
 * MallBackend registers one; a test finds it with BackgroundRoutes.forBackend(backend).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackgroundRoutes implements MallBackend.Routes {


	/**
	 * Alerts waiting for a device, by push token: "id" and "texto", "tipo" (loja, promo, cupom,
	 * evento, or absent) with the type's fields (loja_id, promo_id, ...), and optionally
	 * "versao_obrigatoria" ({"versao","texto","url"}). An alert is answered once.
	 */
	public final Map<String, Map<String, Object>> alertas = new LinkedHashMap<String, Map<String, Object>>();

	/** The mall's beacons: maps with "major" and "minor". */
	public final List<Map<String, Object>> beacons = new ArrayList<Map<String, Object>>();

	/** Campaigns by beacon key "major#minor": maps with id, title, description, url, image. */
	public final Map<String, List<Map<String, Object>>> campanhas = new LinkedHashMap<String, List<Map<String, Object>>>();

	/** Forms of the campaign requests received, in order. */
	public final List<Map<String, String>> pedidosCampanha = new ArrayList<Map<String, String>>();

	public static BackgroundRoutes forBackend(MallBackend backend) {
		return backend.routes(BackgroundRoutes.class);
	}

	@Override
	public void register(final MallBackend backend) {
		backend.route("GET", "/alertas/([^/]+)\\.json", new MallBackend.Handler() {
			@Override
			public MallBackend.Response handle(MallBackend.Request request) {
				if (!backend.authorized(request)) {
					return MallBackend.Response.error(401, "chave de API inválida");
				}
				String token = request.params.get(0);
				Map<String, Object> alerta;
				synchronized (BackgroundRoutes.this) {
					alerta = alertas.remove(token);
				}
				if (alerta == null) {
					return MallBackend.Response.error(404, "nenhum alerta");
				}
				Map<String, Object> body = new LinkedHashMap<String, Object>();
				body.put("alerta", MallState.obj("id", alerta.get("id"), "texto", alerta.get("texto")));
				for (Map.Entry<String, Object> e : alerta.entrySet()) {
					if (!e.getKey().equals("id") && !e.getKey().equals("texto")) {
						body.put(e.getKey(), e.getValue());
					}
				}
				return MallBackend.Response.json(200, body);
			}
		});

		backend.route("POST", "/fulllab/devices/list", new MallBackend.Handler() {
			@Override
			public MallBackend.Response handle(MallBackend.Request request) {
				synchronized (BackgroundRoutes.this) {
					return MallBackend.Response.json(200, MallState.obj("result", new ArrayList<Object>(beacons)));
				}
			}
		});

		backend.route("POST", "/fulllab/campaigns/get", new MallBackend.Handler() {
			@Override
			public MallBackend.Response handle(MallBackend.Request request) {
				Map<String, String> form = request.form();
				if (form.get("major") == null || form.get("minor") == null) {
					return MallBackend.Response.json(200, MallState.obj("success", false));
				}
				List<Map<String, Object>> found;
				synchronized (BackgroundRoutes.this) {
					pedidosCampanha.add(form);
					found = campanhas.get(form.get("major") + "#" + form.get("minor"));
				}
				if (found == null || found.isEmpty()) {
					return MallBackend.Response.json(200, MallState.obj("success", false));
				}
				return MallBackend.Response.json(200, MallState.obj("success", true, "campaign", new ArrayList<Object>(found)));
			}
		});
	}
}
