/*
 * Part of the stand-in mall API (see MallBackend): the home highlights.
 * GET /api/v1/destaques/exemplo.json answers {"filmes":[{"filme":{..}}],"cupons":[{"cupom":{..}}],
 * "promo":{..},"noticia":{..},"evento":{..}} from MallState, leaving out empty sections.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DestaquesRoutes implements MallBackend.Routes {

	@Override
	public void register(final MallBackend backend) {
		backend.route("GET", "/api/v1/destaques/exemplo\\.json", new MallBackend.Handler() {
			@Override
			public MallBackend.Response handle(MallBackend.Request request) {
				if (!backend.authorized(request)) {
					return MallBackend.Response.error(401, "chave de API inválida");
				}
				MallState state = backend.state();
				Map<String, Object> body = new LinkedHashMap<String, Object>();
				synchronized (state) {
					if (state.filmesDestaque != null && !state.filmesDestaque.isEmpty()) {
						body.put("filmes", wrap("filme", state.filmesDestaque));
					}
					if (state.cuponsDestaque != null && !state.cuponsDestaque.isEmpty()) {
						body.put("cupons", wrap("cupom", state.cuponsDestaque));
					}
					if (state.promoDestaque != null) {
						body.put("promo", state.promoDestaque);
					}
					if (state.noticiaDestaque != null) {
						body.put("noticia", state.noticiaDestaque);
					}
					if (state.eventoDestaque != null) {
						body.put("evento", state.eventoDestaque);
					}
					return MallBackend.Response.json(200, body);
				}
			}
		});
	}

	private static List<Object> wrap(String key, List<Map<String, Object>> items) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> item : items) {
			list.add(MallState.obj(key, item));
		}
		return list;
	}
}
