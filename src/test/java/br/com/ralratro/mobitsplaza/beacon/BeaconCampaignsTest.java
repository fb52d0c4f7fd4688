package br.com.ralratro.mobitsplaza.beacon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackgroundRoutes;
import backend.MallBackend;
import backend.MallState;
import br.com.ralratro.mobitsplaza.BackendTest;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;

/** With Full Lab on, a listed beacon seen by the radio posts its campaign once per cooldown. */
@RunWith(RobolectricTestRunner.class)
public class BeaconCampaignsTest extends BackendTest {

	private final RalratroPlazaApplication app = (RalratroPlazaApplication) RuntimeEnvironment.getApplication();

	/**
	 * Starts the application again as a build with BEACON_FULLLAB_DISPONIVEL true would start: the app reads the flag
	 * from its manifest meta-data (FullLabHelper.isFullLabAvailable), which the shipped manifest sets to false.
	 */
	public static void startWithFullLab(RalratroPlazaApplication app) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putBoolean("BEACON_FULLLAB_DISPONIVEL", true);
		app.onCreate();
		waitUntil(() -> app.getSharedPreferences(app.getString(R.string.shared_pref_prefix), 0).contains("listaBeacons"));
	}

	/** The mall has beacon 10#3 with one campaign; beacon 11#1 has a campaign but is not the mall's. */
	public static void listBeacons(BackgroundRoutes routes) {
		synchronized (routes) {
			routes.beacons.add(MallState.obj("major", 10, "minor", 3));
			routes.campanhas.put("10#3", Arrays.asList(MallState.obj("id", 501, "title", "Oferta", "description", "10% na Loja 1",
					"url", "http://example.com/oferta", "image", "http://127.0.0.1:" + MallBackend.PORT + "/fulllab/oferta.png")));
			routes.campanhas.put("11#1", Arrays.asList(MallState.obj("id", 502, "title", "Outra", "description", "-",
					"url", "http://example.com/outra", "image", "")));
		}
	}

	/** The beacons 10#3 and 11#1, as the radio reports them. */
	public static List<Beacon> seenBeacons(Context context) {
		UUID uuid = UUID.fromString(context.getString(R.string.uuid_beacon_fulllab));
		return Arrays.asList(new Beacon(uuid, 10, 3, -59, -65), new Beacon(uuid, 11, 1, -59, -65));
	}

	/** Like waitUntil, also letting delayed main-thread messages (Picasso's batches) come due. */
	public static void waitWithDelays(BooleanSupplier condition) {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return condition.getAsBoolean();
		});
	}

	@Test
	public void listedBeaconPostsItsCampaignOncePerCooldown() {
		BackgroundRoutes routes = BackgroundRoutes.forBackend(backend);
		listBeacons(routes);
		FullLabHelper.savePreference(app, "aceitarOfertasGerais", true);
		startWithFullLab(app);

		BeaconManager.deliverBeacons(app, seenBeacons(app));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitWithDelays(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Oferta", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("10% na Loja 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("http://example.com/oferta", shadowOf(notification.contentIntent).getSavedIntent().getDataString());

		BeaconManager.deliverBeacons(app, seenBeacons(app));
		waitWithDelays(() -> true);
		synchronized (routes) {
			assertEquals(1, routes.pedidosCampanha.size());
			assertEquals("10", routes.pedidosCampanha.get(0).get("major"));
			assertEquals("3", routes.pedidosCampanha.get(0).get("minor"));
		}
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
	}
}
