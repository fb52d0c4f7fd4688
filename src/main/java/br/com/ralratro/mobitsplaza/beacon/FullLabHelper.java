/*
 * Static helpers for the FullLab beacon feature. fetchBeaconList downloads the beacon list and
 * saves it under "listaBeacons" in the shared_pref_prefix preferences, where BeaconCampaignManager
 * reads it, and also keeps it in the static beaconList field. The other methods read or write
 * preference flags, read a manifest flag, or post a Bluetooth prompt notification on the general
 * channel, which is created first on Android O and later. The offer flag and the
 * data-authorization flags live in different preference files, so a writer must use the file its
 * reader opens.
 */
package br.com.ralratro.mobitsplaza.beacon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.DeviceListRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Cliente;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class FullLabHelper {
    /**
     * Last list received by fetchBeaconList; null until a download succeeds, and written only
     * there.
     */
    private static Set<String> beaconList;

    /**
     * Retorna um boolean que identifica se o usuário aceitou ofertas gerais.
     * @param context Contexto da aplicação.
     * @return Caso o usuário tenha aceitado ofertas gerais, o método retorna true, caso contrário false.
     */
    public static boolean acceptsGeneralOffers(Context context) {
        SharedPreferences p = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        return p.getBoolean("aceitarOfertasGerais", false);
    }

    /**
     * Baixa a lista de beacons FullLab e a salva nas preferências do aplicativo.
     * @param context Contexto da aplicação.
     */
    public static void fetchBeaconList(final Context context) {
        DeviceListRequest connection = new DeviceListRequest(context, new ConnectionListener() {
            @Override
            public void conexaoRetornouComErro(HttpTask response) {
                Log.e("GerenciadorFullLab", "Não foi possível baixar a lista de beacons da FullLab.");
            }

            @Override
            public void conexaoRetornouComSucesso(HttpTask response) {
                // The cast to Set is checked here but its element type isn't, so a non-Set result
                // throws ClassCastException at once, while a Set of other elements fails only when
                // read.
                beaconList = (Set<String>) response.getResult();

                SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Replaces the whole stored set rather than merging it with the previous one.
                editor.putStringSet("listaBeacons", beaconList);
                editor.apply();
            }
        });

        connection.start();
    }

    /**
     * A missing key gives false through getBoolean's default. A missing meta-data block leaves
     * metaData null, and that exception, like any other lookup failure, is caught and also gives
     * false.
     */
    public static boolean isFullLabAvailable(Context c) {
        try {
            return c.getPackageManager().getApplicationInfo(c.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("BEACON_FULLLAB_DISPONIVEL");
        } catch (Exception e) {
            Log.e("GerenciadorFullLab", "Erro ao obter o meta data de beacon fulllab diponível.");
            return false;
        }
    }

    public static void showBluetoothNotification(Context c) {
        PendingIntent pendingIntent;

        // The target class is the runtime class of the object createActivity returns, so whatever
        // subclass it supplies is what the notification opens.
        final Intent notifyIntent = new Intent(c, RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass());
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifyIntent.putExtra("notificacaoBluetoothFullLab", true);

        // Below API 16 the message is also passed as an extra for the opened screen.
        if (Build.VERSION.SDK_INT < 16) {
            notifyIntent.putExtra("textoNotificacao", c.getString(R.string.fulllab_mensagem_notificacao_bluetooth));
        }

        // Request code 9999 and notification id 9999 are fixed, so repeat calls replace the same
        // notification, and FLAG_CANCEL_CURRENT drops the earlier PendingIntent before the new one
        // is made.
        pendingIntent = PendingIntent.getActivity(c, 9999, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel has to exist before notify on Android O and later.
        createNotificationChannel(c, nm);

        NotificationCompat.Builder builder = createNotificationBuilder(c);
        builder.setContentText(c.getString(R.string.fulllab_mensagem_notificacao_bluetooth));
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        nm.notify(9999, notification);
    }

    /**
     * Shared base with icon, app name as title and auto-cancel; NotificationCompat ignores the
     * channel id below Android O.
     */
    private static NotificationCompat.Builder createNotificationBuilder(Context c) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(c, c.getString(R.string.id_channel_geral));
        b.setSmallIcon(R.drawable.ico_notification);
        b.setContentTitle(c.getString(R.string.app_name));
        b.setAutoCancel(true);
        return b;
    }

    /**
     * Reads a file named after the client id, not the shared_pref_prefix file that savePreference
     * writes, so savePreference can't set this flag.
     */
    public static boolean hasDeclinedDataAuthorization(Context c) {
        SharedPreferences p = c.getSharedPreferences(String.valueOf(new Cliente(c).getId()), Context.MODE_PRIVATE);
        return p.getBoolean("cancelouAutorizacaoDadosFullLab", false);
    }

    /**
     * Same per-client file; both flags default to false independently, so false here doesn't mean
     * the user declined.
     */
    public static boolean hasAcceptedDataAuthorization(Context c) {
        SharedPreferences p = c.getSharedPreferences(String.valueOf(new Cliente(c).getId()), Context.MODE_PRIVATE);
        return p.getBoolean("aceitouAutorizacaoDadosFullLab", false);
    }

    /**
     * Formats today in the default locale's default date style, so the text depends on device
     * settings.
     */
    public static String getCurrentDate() {
        Date today = new Date();
        return SimpleDateFormat.getDateInstance().format(today);
    }

    /**
     * Writes to the same file acceptsGeneralOffers reads, so savePreference(c,
     * "aceitarOfertasGerais", true) makes that method return true.
     */
    public static void savePreference(Context c, String key, boolean value) {
        SharedPreferences p = c.getSharedPreferences(c.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Uses the same id_channel_geral as BeaconCampaignManager, so both post on one shared channel.
     */
    private static void createNotificationChannel(Context c, NotificationManager nm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = c.getString(R.string.id_channel_geral);
            String name = c.getString(R.string.label_channel_geral);
            NotificationChannel channel = new NotificationChannel(id, name, nm.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
        }
    }
}
