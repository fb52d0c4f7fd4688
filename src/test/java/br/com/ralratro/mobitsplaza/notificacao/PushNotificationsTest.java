/*
 * Robolectric tests that FCM token changes and push messages reach the app's backend and
 * notifications, run against the BackendTest backend. A new token is sent to the backend together
 * with the stored favourite store ids, replacing the old token; a refused registration leaves no
 * token stored. Each kind of push data, sent as the platform's RECEIVE broadcast, posts one
 * notification whose content intent opens the expected screen, or a URL for a mandatory update.
 */
package br.com.ralratro.mobitsplaza.notificacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ContentRoutes;
import backend.MallBackend;
import br.com.ralratro.mobitsplaza.BackendTest;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.database.Favorito;
import br.com.ralratro.mobitsplaza.database.FavoritoProvider;

/** The push token registers the device; push messages become notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest extends BackendTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void bindNoRealServices() {
		// The last test sets this property; clearing it keeps later tests from binding real
		// services.
		System.clearProperty("robolectric.bindRealServices");
	}

	@Test
	public void newTokenRegistersTheDeviceWithTheFavourites() {
		// An old token is stored first, so the test can check that only the new one ends up
		// registered.
		RalratroPlazaApplication.saveGcmToken("token-antigo");
		Favorito favorito = new Favorito();
		favorito.setStoreId(7);
		favorito.setName("Loja 7");
		favorito.setThumbUrl("");
		// Store id 7 is the favourite that the registration is expected to carry, hence List.of(7)
		// below.
		new FavoritoProvider(app).insertFavorito(favorito);

		// Calls the service's callback directly, as Firebase would on a token refresh.
		Robolectric.setupService(RalratroPlazaFirebaseMessagingService.class).onNewToken("token-novo");

		Map<String, List<Integer>> aparelhos = ContentRoutes.forBackend(backend).state.aparelhos;
		// The backend fills this map from its own thread, so it is read under the same state lock.
		waitUntil(() -> { synchronized (ContentRoutes.forBackend(backend).state) { return aparelhos.containsKey("token-novo"); } });
		assertFalse(aparelhos.containsKey("token-antigo"));
		assertEquals(List.of(7), aparelhos.get("token-novo"));
		waitUntil(() -> "token-novo".equals(RalratroPlazaApplication.getGcmToken(app)));
	}

	@Test
	public void refusedRegistrationClearsTheStoredToken() {
		RalratroPlazaApplication.saveGcmToken("token-antigo");
		synchronized (backend.state()) {
			// With the backend expecting another key, the registration request is refused; the app
			// is then expected to drop its stored token and register nothing.
			backend.state().serverApiKey = "outra-chave";
		}
		Robolectric.setupService(RalratroPlazaFirebaseMessagingService.class).onNewToken("token-novo");

		waitUntil(() -> RalratroPlazaApplication.getGcmToken(app) == null);
		assertTrue(ContentRoutes.forBackend(backend).state.aparelhos.isEmpty());
	}

	@Test
	public void eachKindOfMessageOpensItsScreen() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x4 PNG served as the promo image; only the promo row has promo_imagem, so only its
		// notification should carry a big picture.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// as octet-stream: on the JVM, URL.getContent() turns image/png into an ImageProducer, not the stream Android gives
		backend.route("GET", "/uploads/promo\\.png", r -> MallBackend.Response.binary(200, png.toByteArray(), "application/octet-stream"));
		// as on a device: the sender holds the permission that FirebaseInstanceIdReceiver asks for, and binding
		// to the app's messaging service creates it
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		System.setProperty("robolectric.bindRealServices", "true");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// Each row holds the expected activity's simple name, the extra that the opened intent
		// must carry, and the message data as flat key/value pairs; the null row is a
		// mandatory-update message, which opens a URL instead of a screen.
		Object[][] messages = {
				{"LojaActivity", "loja", new String[] {"tipo", "loja", "loja_id", "1", "loja_nome", "Loja 1", "loja_alimentacao", "false", "loja_area", "lojas"}},
				{"PromocaoActivity", "promocao", new String[] {"tipo", "promo", "promo_id", "2", "promo_nome", "Verão", "promo_imagem", "/uploads/promo.png"}},
				{"EventoActivity", "evento", new String[] {"tipo", "evento", "evento_id", "3", "evento_nome", "Show"}},
				{"VerCupomActivity", "cupom", new String[] {"tipo", "cupom", "cupom_id", "4", "cupom_funcionamento", "padrao"}},
				{"ExibirSiteActivity", "url", new String[] {"tipo", "site", "modo", "webview", "url", "http://example.com/"}},
				{null, null, new String[] {"versao_obrigatoria", "{\"versao\":\"9.0\",\"texto\":\"Atualize\",\"url\":\"http://example.com/app\"}"}},
		};
		for (Object[] message : messages) {
			Map<String, String> data = new HashMap<String, String>();
			// Every message gets this text, which is the expected notification text except for the
			// update row.
			data.put("message_text", "Mensagem");
			String[] pairs = (String[]) message[2];
			// The pairs are read two at a time: key at i, value at i + 1.
			for (int i = 0; i < pairs.length; i += 2) {
				data.put(pairs[i], pairs[i + 1]);
			}
			// Built as the platform delivers an FCM message: the RECEIVE action, the app's package
			// and the sender id in "from".
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
			push.putExtra("from", app.getString(R.string.fcm_sender_id));
			for (Map.Entry<String, String> entry : data.entrySet()) {
				push.putExtra(entry.getKey(), entry.getValue());
			}
			// Counting first means the new notification sits at index before, whatever earlier
			// rows posted.
			int before = shadowOf(manager).getAllNotifications().size();
			app.sendBroadcast(push);
			waitUntil(() -> shadowOf(manager).getAllNotifications().size() > before);

			Notification notification = shadowOf(manager).getAllNotifications().get(before);
			Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
			// The content intent may carry a back stack; the last intent is the screen that opens.
			Intent opened = stack[stack.length - 1];
			if (message[0] == null) {
				assertEquals("Atualize", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
				assertEquals("http://example.com/app", opened.getDataString());
			} else {
				assertEquals("Mensagem", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
				assertTrue(opened.getComponent().getClassName().endsWith("." + message[0]));
				assertNotNull(opened.getExtras().get((String) message[1]));
			}
			// The data map as the failure message names the row that failed.
			assertEquals(data.toString(), data.containsKey("promo_imagem"), notification.extras.get(Notification.EXTRA_PICTURE) != null);
		}
	}
}
