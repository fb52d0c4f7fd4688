package br.com.ralratro.mobitsplaza.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

import backend.BackgroundRoutes;
import backend.MallState;
import br.com.ralratro.mobitsplaza.BackendTest;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.beacon.BeaconCampaignsTest;
import br.com.ralratro.mobitsplaza.beacon.FullLabHelper;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.services.GeofenceWorker;
import br.com.ralratro.mobitsplaza.support.GeofenceHelper;
import com.estimote.sdk.BeaconManager;

/** Entering the mall's geofence posts its alert; boot and update register the geofence again. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceAlertsTest extends BackendTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startWorkManager() {
		// Android starts WorkManager from the manifest's provider, Robolectric leaves that to the test. It is a process
		// singleton that would keep an earlier test's application, so each test gets its own, on an in-memory database.
		Configuration configuration = new Configuration.Builder().build();
		WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
	}

	@After
	public void forgetWorkManager() {
		WorkManagerImpl.setDelegate(null);
	}

	@Test
	public void enteringTheMallPostsTheAlert() {
		RalratroPlazaApplication.saveGcmToken("token-1");
		BackgroundRoutes routes = BackgroundRoutes.forBackend(backend);
		synchronized (routes) {
			routes.alertas.put("token-1", MallState.obj("id", 7, "texto", "Show hoje na praça", "tipo", "evento", "evento_id", 3, "evento_nome", "Show"));
		}

		// what Play services sends to the geofence's PendingIntent on entering
		app.sendBroadcast(new Intent(app, GeofenceBroadcastReceiver.class)
				.putExtra("com.google.android.location.intent.extra.transition", 1));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Show hoje na praça", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		assertTrue(stack[stack.length - 1].getComponent().getClassName().endsWith(".EventoActivity"));
		assertEquals(3, ((Evento) stack[stack.length - 1].getParcelableExtra("evento")).getId());
	}

	@Test
	public void leavingOrNoAlertWaitingPostsNothing() throws Exception {
		RalratroPlazaApplication.saveGcmToken("token-1");
		BackgroundRoutes routes = BackgroundRoutes.forBackend(backend);
		synchronized (routes) {
			routes.alertas.put("token-1", MallState.obj("id", 7, "texto", "Show hoje na praça"));
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// leaving the mall: the work runs and does not ask for the alert
		app.sendBroadcast(new Intent(app, GeofenceBroadcastReceiver.class)
				.putExtra("com.google.android.location.intent.extra.transition", 2));
		waitUntil(() -> finishedGeofenceWork() == 1);
		synchronized (routes) {
			assertTrue(routes.alertas.containsKey("token-1"));
		}

		// entering with no alert for this device: the server answers 404
		RalratroPlazaApplication.saveGcmToken("token-2");
		app.sendBroadcast(new Intent(app, GeofenceBroadcastReceiver.class)
				.putExtra("com.google.android.location.intent.extra.transition", 1));
		waitUntil(() -> finishedGeofenceWork() == 2);

		// requests run one after another: once a later alert is shown, the 404 has been answered, with nothing shown
		synchronized (routes) {
			routes.alertas.put("token-2", MallState.obj("id", 9, "texto", "Bem-vindo"));
		}
		app.sendBroadcast(new Intent(app, GeofenceBroadcastReceiver.class)
				.putExtra("com.google.android.location.intent.extra.transition", 1));
		waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		assertEquals("Bem-vindo", shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	private long finishedGeofenceWork() {
		try {
			return WorkManager.getInstance(app).getWorkInfosByTag(GeofenceWorker.class.getName()).get().stream()
					.filter(work -> work.getState() == WorkInfo.State.SUCCEEDED).count();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Keeps each GeofenceHelper that goes on to ask Play services for its client, to read the geofence it built. */
	@Implements(GeofenceHelper.class)
	public static class RegisteringGeofenceHelper {
		static final List<GeofenceHelper> helpers = new ArrayList<>();

		@RealObject
		private GeofenceHelper helper;

		@Implementation
		protected void buildGoogleApiClient() {
			helpers.add(helper);
			reflector(GeofenceHelperReflector.class, helper).buildGoogleApiClient();
		}
	}

	@ForType(GeofenceHelper.class)
	interface GeofenceHelperReflector {
		@Direct
		void buildGoogleApiClient();

		@Accessor("geofences")
		ArrayList<Geofence> getGeofences();
	}

	/** The mall's geofence: id "1", a circle of 500 m around the mall's coordinates, entering only, never expiring. */
	private static void assertMallGeofence(GeofenceHelper helper) {
		List<Geofence> geofences = reflector(GeofenceHelperReflector.class, helper).getGeofences();
		assertEquals(1, geofences.size());
		assertEquals("1", geofences.get(0).getRequestId());
		// Play services' geofence gives its shape, transitions, centre, radius and expiry only in its description
		String geofence = geofences.get(0).toString();
		assertTrue(geofence, geofence.startsWith("Geofence[CIRCLE id:1 transitions:" + Geofence.GEOFENCE_TRANSITION_ENTER
				+ " -23.561400, -46.655900 500m,"));
		assertTrue(geofence, geofence.endsWith(" @" + Geofence.NEVER_EXPIRE + "]"));
	}

	@Test
	@Config(shadows = RegisteringGeofenceHelper.class)
	public void bootAndUpdateRegisterTheGeofenceAgainAndStartBeacons() {
		RegisteringGeofenceHelper.helpers.clear();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		BackgroundRoutes routes = BackgroundRoutes.forBackend(backend);
		BeaconCampaignsTest.listBeacons(routes);
		BeaconCampaignsTest.startWithFullLab((RalratroPlazaApplication) app);
		// accepted after the app started, so only the boot starts the scanning
		FullLabHelper.savePreference(app, "aceitarOfertasGerais", true);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		BeaconCampaignsTest.waitWithDelays(() -> RegisteringGeofenceHelper.helpers.size() == 1);
		assertMallGeofence(RegisteringGeofenceHelper.helpers.get(0));
		BeaconManager.deliverBeacons(app, BeaconCampaignsTest.seenBeacons(app));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		BeaconCampaignsTest.waitWithDelays(() -> !shadowOf(manager).getAllNotifications().isEmpty());

		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		BeaconCampaignsTest.waitWithDelays(() -> RegisteringGeofenceHelper.helpers.size() == 2);
		assertMallGeofence(RegisteringGeofenceHelper.helpers.get(1));
	}
}
