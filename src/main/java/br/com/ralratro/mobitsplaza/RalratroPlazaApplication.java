/*
 * Holds process-wide configuration as static state that onCreate fills in: the application
 * context, package name, Navigator and feature flags. Every static getter here relies on onCreate
 * having run. Server settings and feature switches come from resources or manifest meta-data, with
 * the base URL and API key read once and cached. onCreate also starts Facebook app events, records
 * the device id and installs an HTTP response cache. When FullLab is available it starts beacon
 * monitoring, which ranges beacons while inside the region and passes them to
 * BeaconCampaignManager.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import br.com.ralratro.mobitsplaza.beacon.BeaconCampaignManager;
import br.com.ralratro.mobitsplaza.beacon.FullLabHelper;
import br.com.ralratro.mobitsplaza.support.IntentHelper;
import br.com.ralratro.mobitsplaza.support.NavigationMenu;
import br.com.ralratro.mobitsplaza.support.Navigator;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class RalratroPlazaApplication extends Application {

    public static String packageName;
    private static String baseUrl;
    private static String serverApiKey;
    private static Context context;
    protected static Navigator appServices;
    private static HashMap<String, Boolean> featureFlags;
    private BeaconManager beaconManager;
    /**
     * Static region monitored and ranged by startBeaconScanning; onCreate sets it before making
     * that call.
     */
    private static Region beaconRegion;

    private static void setContext(Context mContext){
        context = mContext;
    }

    /**
     * Installs the platform HttpResponseCache by reflection into an "http" folder under the cache
     * directory, with a 15 MB limit; any failure is swallowed and requests go uncached.
     */
    @SuppressLint("NewApi")
    private void configureHttpCache() {
        // Habilita o cache de requisicoes HTTP
        final int API_LEVEL_ICE_CREAM = 14;
        if (Build.VERSION.SDK_INT >= API_LEVEL_ICE_CREAM) {
            try {
                File http_cache_dir = new File(getCacheDir(), "http");
                Class.forName("android.net.http.HttpResponseCache")
                        .getMethod("install", File.class, long.class)
                        .invoke(null, http_cache_dir, 15L * 1024 * 1024); //15MB
            } catch (Exception ignored) {}
        }
    }

    /**
     * Read from resources while still null and then cached; it needs the context set by onCreate.
     */
    public static String getServerApiKey() {
        if (serverApiKey == null)
            serverApiKey = getContext().getResources().getString(R.string.server_api_key);
        return serverApiKey;
    }

    public static Context getContext() {
        return context;
    }

    public static String getBaseUrl() {
        if (baseUrl == null) {
            baseUrl = getContext().getResources().getString(R.string.base_url);
        }
        return baseUrl;
    }


    public static Navigator getAppServices() {
        return appServices;
    }

    public static String getApiKeyName(){
        return "MP_API_KEY";
    }

    /**
     * Retorna true se o beneficios de fidelidade devem estar habilitados no app
     */
    public static boolean isLoyaltyBenefitsEnabled(){
        return getContext().getResources().getBoolean(R.bool.beneficios_fidelidade_habilitado);
    }

    public static boolean isReceiptCardRequired(){
        return getContext().getResources().getBoolean(R.bool.fidelidade_comprovante_cartao_exigido);
    }

    public static boolean isCouponEnabled(){
        return getContext().getResources().getBoolean(R.bool.cupom_habilitado);
    }

    public static boolean isLoyaltyCouponsEnabled() {
        return getContext().getResources().getBoolean(R.bool.cupons_fidelidade_habilitado);
    }

    /**
     * Reads the "POSSUI_FIDELIDADE" boolean from the application's manifest meta-data, defaulting
     * to false; a lookup failure is printed and also yields false.
     */
    public static boolean hasLoyaltyProgram() {
        try {
            return getContext().getPackageManager().getApplicationInfo(
                    getContext().getPackageName(), PackageManager.GET_META_DATA
            ).metaData.getBoolean("POSSUI_FIDELIDADE", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isLoginCpfOnly() {
        return getContext().getResources().getBoolean(R.bool.login_somente_cpf);
    }

    public static boolean isLoginEmailOnly() {
        return getContext().getResources().getBoolean(R.bool.login_somente_email);
    }

    /**
     * True only when there is an active network and it reports being connected.
     */
    public static boolean isNetworkConnected(){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK is initialised by its FacebookInitProvider when the manifest gives the app id.
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.activateApp(this);
        }

        // Set before the steps below, because the Navigator construction and the beacon region
        // read this context through getContext.
        setContext(getApplicationContext());
        IntentHelper.saveDeviceId(this);

        try {
            // Loading AsyncTask here initialises its static state on the main thread, where
            // Application.onCreate runs.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Package.toString() gives "package br.com.ralratro.mobitsplaza", which becomes
        // "br.com.ralratro.mobitsplaza". Every occurrence of "package" is removed, not only the
        // prefix.
        packageName = RalratroPlazaApplication.class.getPackage().toString().replace("package", "").trim();
        appServices = new Navigator(getContext(), packageName);
        featureFlags = createFeatureFlags();

        // Beacon work runs only when FullLab is available. The beacon list is fetched and a region
        // is built from the name and UUID resources, with null major and minor so any beacon
        // carrying that UUID matches.
        if (FullLabHelper.isFullLabAvailable(this)) {
            FullLabHelper.fetchBeaconList(this);

            beaconRegion = new Region(
                    getContext().getString(R.string.region_beacon_fulllab),
                    UUID.fromString(getContext().getString(R.string.uuid_beacon_fulllab)),
                    null,
                    null);

            startBeaconScanning();
        }
        configureHttpCache();
    }

    /**
     * An empty token is stored as null, which SharedPreferences treats as removing the key, so
     * getGcmToken then returns null. commit writes synchronously and returns whether it succeeded.
     */
    public static boolean saveGcmToken(String token) {
        if (token != null && token.isEmpty()) {
            token = null;
        }
        SharedPreferences.Editor editor = getContext().getSharedPreferences(getContext().getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
        editor.putString("gcmToken", token);
        return editor.commit();
    }

    /**
     * Builds the NavigationMenu for a given activity; the method is not static, so callers reach
     * it through the Application instance.
     */
    public NavigationMenu createScreenFactory(BaseActivity parent, Class<?> listagemActivity) {
        return new NavigationMenu(parent, listagemActivity);
    }

    /**
     * Retorna o mapa de recursos habilitados ou desabilitados na aplicacao
     */
    protected HashMap<String, Boolean> createFeatureFlags(){
        // Subclasses can override this method to add flags; the default map enables only
        // "favoritos".
        HashMap<String, Boolean> flags = new HashMap<String, Boolean>();
        flags.put("favoritos", true);
        return flags;
    }

    /**
     * Names missing from the map count as disabled.
     */
    public static boolean isFeatureEnabled(String featureName){
        if(featureFlags.containsKey(featureName))
            return featureFlags.get(featureName);
        return false;
    }

    public static String getGcmToken(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).getString("gcmToken", null);
    }

    /**
     * Synchronized and guarded by the null check, so at most one BeaconManager is made, and only
     * once general offers are accepted; a later call made after acceptance starts scanning then.
     * Monitoring starts when the service connects, ranging runs between entering and leaving the
     * region, and each ranged batch goes to a new BeaconCampaignManager.
     */
    public synchronized void startBeaconScanning() {
        if (beaconManager == null && FullLabHelper.acceptsGeneralOffers(this)) {
            beaconManager = new BeaconManager(this);

            beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
                @Override
                public void onServiceReady() {
                    beaconManager.startMonitoring(beaconRegion);
                }
            });

            beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
                @Override
                public void onEnteredRegion(Region region, List<Beacon> beacons) {
                    beaconManager.startRanging(beaconRegion);
                }

                @Override
                public void onExitedRegion(Region region) {
                    beaconManager.stopRanging(beaconRegion);
                }
            });

            beaconManager.setRangingListener(new BeaconManager.RangingListener() {
                @Override
                public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
                    new BeaconCampaignManager(getContext()).onBeaconsRanged(beacons);
                }
            });
        }
    }
}
