/*
 * Part of the stand-in mall API (see MallBackend): the pictures that the sample data names.
 *   GET  /imagens/{nome}.png                       a plain picture of one solid colour (no API key, as the app
 *                                                  loads it as a plain image URL); 404 for a name not listed
 * Each picture is a small rectangle in the proportions of the place that shows it (posters 2:3, banners
 * 16:9, photos square), in a colour of its own, so that the items of one screen can be told apart.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ImageRoutes implements MallBackend.Routes {

	/** Name -> {width, height, RGB colour}. */
	private static final Map<String, int[]> IMAGENS = new LinkedHashMap<String, int[]>();

	static {
		IMAGENS.put("filme1", new int[] {120, 180, 0xC62828});
		IMAGENS.put("filme2", new int[] {120, 180, 0x2E7D32});
		IMAGENS.put("peca1", new int[] {120, 180, 0x6A1B9A});
		IMAGENS.put("cupom1", new int[] {240, 160, 0xEF6C00});
		IMAGENS.put("cupom2", new int[] {240, 160, 0x00838F});
		IMAGENS.put("cupom3", new int[] {240, 160, 0xAD1457});
		IMAGENS.put("cupom4", new int[] {240, 160, 0x4E342E});
		IMAGENS.put("campanha1", new int[] {320, 120, 0x283593});
		IMAGENS.put("promocao_verao", new int[] {320, 180, 0xF9A825});
		IMAGENS.put("raspadinha", new int[] {320, 180, 0x00695C});
		IMAGENS.put("festival_descontos", new int[] {320, 180, 0x43A047});
		IMAGENS.put("liquidacao_loja1", new int[] {320, 180, 0x558B2F});
		IMAGENS.put("evento1", new int[] {320, 180, 0x8E24AA});
		IMAGENS.put("evento2", new int[] {320, 180, 0xD84315});
		IMAGENS.put("noticia1", new int[] {320, 180, 0x827717});
		IMAGENS.put("noticia2", new int[] {320, 180, 0x6D4C41});
		IMAGENS.put("loja1", new int[] {320, 180, 0x0277BD});
		IMAGENS.put("loja2", new int[] {320, 180, 0x5D4037});
		IMAGENS.put("restaurante1", new int[] {320, 180, 0xE64A19});
		IMAGENS.put("beneficio_sobremesa", new int[] {320, 180, 0xEC407A});
		IMAGENS.put("beneficio_estacionamento", new int[] {320, 180, 0x546E7A});
		IMAGENS.put("camisa", new int[] {200, 200, 0x1E88E5});
		IMAGENS.put("calca", new int[] {200, 200, 0x3949AB});
		IMAGENS.put("prato", new int[] {200, 200, 0xF4511E});
	}

	/** The path of a listed picture, as the sample data names it. */
	public static String caminho(String nome) {
		return "/imagens/" + nome + ".png";
	}

	/** The whole URL of a listed picture, for the fields that the app loads as given. */
	public static String url(String nome) {
		return "http://127.0.0.1:" + MallBackend.PORT + caminho(nome);
	}

	@Override
	public void register(MallBackend backend) {
		backend.route("GET", "/imagens/([a-z0-9_]+)\\.png", r -> imagem(r.params.get(0)));
	}

	private static MallBackend.Response imagem(String nome) throws IOException {
		int[] imagem = IMAGENS.get(nome);
		if (imagem == null) {
			return MallBackend.Response.error(404, "not found");
		}
		BufferedImage figura = new BufferedImage(imagem[0], imagem[1], BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < imagem[1]; y++) {
			for (int x = 0; x < imagem[0]; x++) {
				figura.setRGB(x, y, imagem[2]);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(figura, "png", png);
		return MallBackend.Response.binary(200, png.toByteArray(), "image/png");
	}
}
