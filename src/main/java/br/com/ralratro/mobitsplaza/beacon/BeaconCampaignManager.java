/*
 * Turns beacon ranging results into campaign notifications. onBeaconsRanged checks each beacon
 * against the "listaBeacons" set and against a per-beacon cooldown, both kept in the
 * shared_pref_prefix preferences. It then records the time and starts a CampaignRequest, which
 * reports back through the ConnectionListener methods. For each item of a successful response, an
 * image is loaded with Picasso into a CampaignImageTarget held in the static pendingTargets set.
 * Whichever Picasso callback fires builds and posts the notification, with or without a large
 * icon.
 */
package br.com.ralratro.mobitsplaza.beacon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.CampaignRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe responsável por buscar a campanha de um beacon detectado e preparar a notificação correspondente. Um mesmo
 * beacon só gera nova busca depois de decorrido o tempo de contingência configurado.
 */
public class BeaconCampaignManager implements ConnectionListener {
    /**
     * Used for every preferences lookup, every resource read and the notification service, for as
     * long as the manager lives.
     */
    private Context context;

    /**
     * Holds only the last request started by fetchCampaign; every request gets this manager as its
     * listener, so older requests still report back here.
     */
    private CampaignRequest campaignConnection;

    // Picasso holds targets only weakly, and a manager is dropped once its request ends, so the
    // targets waiting for their image are held here.
    private static final Set<Target> pendingTargets = new HashSet<>();

    public BeaconCampaignManager(Context context) { this.context = context; }

    /**
     * Returns true only when a stored key in "listaBeacons" has the beacon's major first and
     * its minor second. A missing or empty set gives false. Every stored key must hold at
     * least two "#"-separated integers.
     */
    private boolean isInBeaconList(Beacon beacon) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        Set<String> listaBeacons = preferences.getStringSet("listaBeacons", new HashSet<>());

        if (listaBeacons != null && !listaBeacons.isEmpty()) {
            for (String listaBeacon : listaBeacons) {
                // parseBeaconKey turns "10#3" into {10, 3}; only the first two entries are
                // compared, so any extra parts are ignored.
                int[] beaconData = parseBeaconKey(listaBeacon);
                if (beaconData[0] == beacon.getMajor() && beaconData[1] == beacon.getMinor()) return true;
            }
        }

        return false;
    }

    /**
     * The key is major + "#" + minor (for example "10#3") and holds the last fetch time in
     * milliseconds. With a tolerance of 60000 and a fetch 30000 ms ago, 30000 < 60000 gives false.
     */
    private boolean isCooldownExpired(Beacon beacon) {
        SharedPreferences p = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        long ultimaExibicaoNotificacao = p.getLong(beacon.getMajor() + "#" + beacon.getMinor(), 0);

        if (ultimaExibicaoNotificacao == 0) return true; // Nunca exibida: pode ser exibida imediatamente

        long tempoDesdeUltimaExibicao = System.currentTimeMillis() - ultimaExibicaoNotificacao;
        // The resource value is compared directly with a millisecond difference; with >= a fetch
        // exactly the tolerance ago already counts as expired.
        int toleranciaBeacon = context.getResources().getInteger(R.integer.tempo_contingencia_beacon);
        return tempoDesdeUltimaExibicao >= toleranciaBeacon;
    }

    /**
     * Stores the current time under the same major#minor key that isCooldownExpired reads; apply()
     * writes to disk later, but the in-memory value is visible to the next read at once.
     */
    private void markBeaconNotified(Beacon beacon) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        long currentTimeMillis = System.currentTimeMillis();
        editor.putLong(beacon.getMajor() + "#" + beacon.getMinor(), currentTimeMillis);
        editor.apply();
    }

    @Override
    public void conexaoRetornouComErro(HttpTask response) {
        // Only logs. Nothing is retried, and the time already stored by onBeaconsRanged still
        // applies, so the beacon waits the full tolerance before another fetch.
        Log.e("GerenciaBeaconsFullLab", "ConexaoCampanhaFullLab retornou com erro.", response.getException());
    }

    @Override
    public void conexaoRetornouComSucesso (HttpTask response) {
        // Guards the casts below; any other HttpTask reaching this listener is ignored.
        if (response instanceof CampaignRequest) {
            try {
                JSONObject jsonObject = (JSONObject) response.getResult();
                // A missing or false "success" flag reads as false, so the response is dropped
                // without any notification.
                if (!jsonObject.optBoolean("success")) return;

                // optJSONArray returns null both when "campaign" is absent and when it isn't an
                // array.
                JSONArray jsonArray = jsonObject.optJSONArray("campaign");
                if (jsonArray == null) return;

                // Each item has its own try block, so a bad item is logged and skipped without
                // stopping the rest.
                for (int i = 0; i < jsonArray.length(); i++) {
                    CampaignImageTarget target = null;
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        target = new CampaignImageTarget(object);
                        // The target is registered before load(), so the strong reference exists
                        // before Picasso can deliver a result; the callbacks remove it again.
                        pendingTargets.add(target);
                        Picasso.get().load(object.getString("image")).into(target);
                    } catch (Exception e) {
                        // target is still null if getJSONObject failed, and removing null from the
                        // HashSet then does nothing.
                        pendingTargets.remove(target);
                        Log.e("GerenciaBeaconsFullLab", "Erro ao processar item da campanha.", e);
                    }
                }
            } catch (Exception e) {
                // Catches a result that is null or not a JSONObject, which fails before any item
                // is read.
                Log.e("GerenciaBeaconsFullLab", "Erro ao processar resposta da campanha.", e);
            }
        }
    }

    /**
     * Método público para inicialização da verificação da campanha.
     * @param beacons beacons detectados; para cada um deles, major e minor são usados na chamada do web service de
     *                request da campanha.
     */
    public void onBeaconsRanged(List<Beacon> beacons) {
        // Null or empty input returns before any preferences are read.
        if (beacons == null || beacons.isEmpty()) return;

        for (Beacon beacon: beacons) {
            if (isInBeaconList(beacon)) {
                if (isCooldownExpired(beacon)) {
                    // The time is stored before the request starts, so a later ranging pass during
                    // the request, or after it fails, is held back by the cooldown.
                    markBeaconNotified(beacon);
                    fetchCampaign(beacon);
                }
            }
        }
    }

    /**
     * Sends the UUID, major, minor and computed distance as strings. Each call replaces
     * campaignConnection without cancelling an earlier request.
     */
    public void fetchCampaign(Beacon beacon) {
        // String.valueOf on the boxed Double sends its decimal text, for example "1.5".
        Double distancia = Utils.computeAccuracy(beacon);
        campaignConnection = new CampaignRequest(this, context, beacon.getProximityUUID().toString(), String.valueOf(beacon.getMajor()),
                                                 String.valueOf(beacon.getMinor()), String.valueOf(distancia));
        campaignConnection.start();
    }

    /**
     * Reads title, description, id and url from one campaign item. A missing key ends in the
     * JSONException branch and a non-numeric id ends in the generic one; in both cases nothing is
     * posted.
     */
    private void prepareNotification(JSONObject object, Bitmap bitmap) {
        try {
            String title = object.getString("title");
            String text = object.getString("description");
            String shortcode = object.getString("id");
            String url = object.getString("url");

            showNotification(title, text, bitmap, Integer.valueOf(shortcode), url);
        } catch (JSONException e) {
            Log.e("GerenciaBeaconsFullLab", "Erro ao ler objeto JSON em prepararMensagemParaNotificacao.", e);
        } catch (Exception e) {
            Log.e("GerenciaBeaconsFullLab", "Erro inesperado em prepararMensagemParaNotificacao.", e);
        }
    }

    /**
     * Tapping opens urlNavegacao with ACTION_VIEW. The notification id is the campaign id, so a
     * later campaign with the same id replaces the shown notification. bitmap is null when the
     * image failed, and then no large icon is set.
     */
    private void showNotification(String title, String text, Bitmap bitmap, int shortcode, String urlNavegacao) {
        Intent url = new Intent(Intent.ACTION_VIEW);
        url.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        url.setData(Uri.parse(urlNavegacao));

        Intent[] intentList = {url};

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;

        // Request code 0 is shared by every campaign notification; with FLAG_UPDATE_CURRENT a
        // matching earlier PendingIntent is updated rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, intentList, flag);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        // On Android O and later the channel must exist before a notification bound to it is
        // posted, so it is created on every call.
        ensureNotificationChannel(nm);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, context.getString(R.string.id_channel_geral));
        } else {
            builder = new Notification.Builder(context);
        }

        // Construindo notificação
        builder.setSmallIcon(R.drawable.ico_notification)
               .setLargeIcon(bitmap)
               .setContentTitle(title)
               .setContentText(text)
               .setAutoCancel(true)
               .setContentIntent(pendingIntent);

        Notification notification = builder.getNotification();

        // Adds the default sound to the builder's defaults; on Android O and later sound is
        // governed by the channel instead.
        notification.defaults |= Notification.DEFAULT_SOUND;
        nm.notify(shortcode, notification);
    }

    /**
     * Registers the general channel on API 26 and up; an id that already exists doesn't produce a
     * second channel, so repeating this before each notification causes no duplicates.
     */
    private void ensureNotificationChannel(NotificationManager nm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = context.getString(R.string.id_channel_geral);
            String label = context.getString(R.string.label_channel_geral);
            NotificationChannel channel = new NotificationChannel(id, label, nm.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
        }
    }

    /**
     * Splits on "#" and converts every piece, so "10#3" gives {10, 3}. split drops trailing empty
     * pieces, so "10#3#" also gives {10, 3}, and a piece that isn't an integer throws
     * NumberFormatException.
     */
    private int[] parseBeaconKey(String beacon) {
        String[] data = beacon.split("#");
        int[] result = new int[data.length];
        for (int i=0; i<data.length; i++) {
            result[i] = Integer.valueOf(data[i]);
        }
        return result;
    }

    /**
     * Carries one campaign item to whichever Picasso callback fires, which then posts its
     * notification; only pendingTargets keeps it reachable while the image loads.
     */
    private class CampaignImageTarget implements Target {
        private JSONObject json;

        public CampaignImageTarget(JSONObject json) {
            this.json = json;
        }


        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Picasso calls only one of the two result callbacks for a target, so removing it here
            // ends its stay in pendingTargets.
            pendingTargets.remove(this);
            prepareNotification(json, bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            pendingTargets.remove(this);
            // A failed image still produces the notification, just without a large icon.
            prepareNotification(json, null);
        }

        @Override
        public void onPrepareLoad (Drawable placeHolderDrawable) { }
    }
}
