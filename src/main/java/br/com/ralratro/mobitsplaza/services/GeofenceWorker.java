/*
 * Handles one geofence event received as WorkManager input data. On an error it logs the event,
 * and for error code 1000 it registers geofences again. On an enter transition it starts beacon
 * scanning or asks for Bluetooth, logs an analytics event and sends an alert request with this
 * worker as the listener. The PaymentData answer reaches conexaoRetornouComSucesso, which picks
 * one notify method from update availability and alert type. Each notify method logs analytics,
 * builds the screens to open and posts a notification, either at once or after NotificationTask
 * downloads an image. The static notificationCounter supplies request codes and notification ids,
 * and the channels list must be filled before any show method runs.
 */
package br.com.ralratro.mobitsplaza.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.beacon.FullLabHelper;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.ConsultarAlertaRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.integracao.EasyPromoLauncher;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.PaymentData;
import br.com.ralratro.mobitsplaza.model.Promotion2;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.BitmapLoader;
import br.com.ralratro.mobitsplaza.support.GeofenceErrors;
import br.com.ralratro.mobitsplaza.support.GeofenceHelper;
import br.com.ralratro.mobitsplaza.support.IntentHelper;

import com.google.android.gms.location.Geofence;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class GeofenceWorker extends Worker implements ConnectionListener {
    /**
     * Static, so every worker instance in the process shares it, and it starts again at 0 when the
     * process restarts; each pending intent takes ++notificationCounter as its request code.
     */
    private static int notificationCounter;
    /**
     * Set at the start of doWork from RalratroPlazaApplication.getContext(); the callbacks and
     * notify methods read it, so they depend on doWork having run first.
     */
    private Context appContext;
    /**
     * Created anew in conexaoRetornouComSucesso and filled by createChannel; on API 26 and above
     * the show methods pass it to createNotificationChannels, so it must be set before they run.
     */
    private List<NotificationChannel> channels;
    /**
     * Kept as a field so the request stays reachable from the worker that is its listener.
     */
    private ConsultarAlertaRequest connection;

    public GeofenceWorker(final Context context, final WorkerParameters params) {
        super(context, params);
    }

    /**
     * Reads the three input values and returns success whatever they hold, right after starting
     * the request. A missing transition reads as 0, which is not GEOFENCE_TRANSITION_ENTER, so
     * nothing past the error handling runs for it.
     */
    @Override
    public Result doWork() {
        appContext = RalratroPlazaApplication.getContext();
        // Sent with the alert request together with the stored account cookie.
        String token = RalratroPlazaApplication.getGcmToken(getApplicationContext());

        // A missing flag defaults to true, so input without it is handled as an error.
        boolean error = this.getInputData().getBoolean("geofencing_event_has_error", true);
        int errorCode = this.getInputData().getInt("geofencing_event_error_code", 0);
        // The error path only logs and may register geofences again; it does not return, so the
        // transition check below still runs.
        if (error){
            Log.e("geofence","Erro ai iniciar serviço" + errorCode);
            String errorMessage = GeofenceErrors.getErrorMessage(appContext, errorCode);
            Log.e("geofence",errorMessage);
            // Only code 1000 leads to a new geofence registration; any other code is only logged
            // with its message.
            if (errorCode == 1000) {
                Log.e("geofence","vai registrar o Geofence novamente");
                new GeofenceHelper().initialize(appContext);
            }
        }

        // Get the transition type.
        int geofenceTransition = this.getInputData().getInt("geofencing_event_transition", 0);

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            // Scanning needs FullLab to be available and general offers to be accepted; if either
            // check fails the block is skipped, and the analytics event and the alert request
            // still follow.
            if (FullLabHelper.isFullLabAvailable(getApplicationContext())) {
                if (FullLabHelper.acceptsGeneralOffers(appContext)) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // With Bluetooth on, scanning starts at once; with it off, the user gets the
                    // Bluetooth notification instead and no scanning starts here.
                    if (bluetoothAdapter.isEnabled()) {
                        ((RalratroPlazaApplication) getApplicationContext()).startBeaconScanning();
                    }else{
                        FullLabHelper.showBluetoothNotification(appContext);
                    }
                }
            }

            Log.i("geofence","chegou no shopping");
            Bundle bundle = new Bundle();
            bundle.putString("categoria", AnalyticsUtils.truncateText(appContext.getString(R.string.ga_proximidade)));
            // Marks the start of the proximity flow; only the error callback logs the matching
            // aproximacao_shopping_concluido event.
            FirebaseAnalytics.getInstance(appContext).logEvent("aproximacao_shopping_iniciado", bundle);

            // This worker is passed as the ConnectionListener, so the answer is handled in
            // conexaoRetornouComSucesso or conexaoRetornouComErro.
            connection = new ConsultarAlertaRequest(this,token, AccountStorage.getAccountCookie(appContext));
            connection.start();

        }

        return Result.success();
    }

    /**
     * Adds a default-importance channel to the list only on API 26 and above, and below 26 the
     * list stays empty; the channel is registered with the system later, in the show methods.
     */
    private void createChannel(String id, String label){
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel = new NotificationChannel(id,
                    label, NotificationManager.IMPORTANCE_DEFAULT);
            channels.add(mChannel);
        }
    }

    /**
     * A failed request shows no notification; it only logs the completion event with the proximity
     * category.
     */
    @Override
    public void conexaoRetornouComErro(HttpTask tarefa) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsUtils.truncateText(appContext.getString(R.string.ga_proximidade)));
        FirebaseAnalytics.getInstance(appContext).logEvent("aproximacao_shopping_concluido", bundle);

    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask tarefa) {
        // A null result ends the flow with no notification and no analytics.
        PaymentData payment = (PaymentData) tarefa.getResult();
        if (payment == null){
            return;
        }

        // The list is rebuilt on each success, so the general channel is in it before
        // notifyHighlight or showNotification registers the channels.
        channels = new ArrayList<>();
        createChannel(appContext.getString(R.string.id_channel_geral),
                appContext.getString(R.string.label_channel_geral));

        // An update link for the required version takes precedence over the alert type. A null type
        // falls back to a highlight, and an unknown type shows nothing.
        if (IntentHelper.isUpdateAvailable(payment.getRequiredVersion())) {
            notifyLink(payment);
        }else{
            if (payment.getType() != null) {
                // For store alerts, ver_item is logged here with the alert text, and notifyStore
                // then logs its own ver_item with the store name.
                if (payment.getType().equalsIgnoreCase("loja")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", AnalyticsUtils.truncateText(appContext.getString(R.string.ga_proximidade)));
                    bundle.putString("item_nome", AnalyticsUtils.truncateText(payment.getText()));
                    FirebaseAnalytics.getInstance(appContext).logEvent("ver_item", bundle);

                    notifyStore(payment);
                }else if (payment.getType().equalsIgnoreCase("promo")) {
                    notifyPromo(payment);
                }else if (payment.getType().equalsIgnoreCase("cupom")) {
                    Offer coupon = (Offer) payment.getPayload();
                    // Because && binds tighter than ||, this reads as (hours is not "fidelidade"
                    // and coupons are enabled) or (hours is "fidelidade" and the app has a loyalty
                    // program with loyalty coupons enabled). Example: with hours null and coupons
                    // enabled the notification is shown; with hours "fidelidade", coupons disabled
                    // and loyalty coupons enabled it is shown too; otherwise nothing is shown or
                    // logged.
                    if (((coupon.getHours() == null || (coupon.getHours() != null && !coupon.getHours().equals("fidelidade"))) &&
                           (RalratroPlazaApplication.isCouponEnabled())) || (coupon.getHours() != null && coupon.getHours().equals("fidelidade")) &&
                            (RalratroPlazaApplication.hasLoyaltyProgram() && RalratroPlazaApplication.isLoyaltyCouponsEnabled())){
                        notifyCoupon(payment);
                    }
                }else if (payment.getType().equalsIgnoreCase("evento")) {
                    notifyEvent(payment);
                }
            }else{
                notifyHighlight(payment, appContext.getString(R.string.id_channel_geral));
            }
        }

    }

    /**
     * SplashActivity sits under the ACTION_VIEW link, so leaving the link returns to the app. The
     * link comes from getUpdateUrl and the text from getUpdateText.
     */
    private void notifyLink(PaymentData payment) {
        // The ACTION_VIEW intent names no class, so the system picks the app that opens this URI
        // when the notification is tapped.
        Uri uri = Uri.parse(payment.getUpdateUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
        Intent intentMain = new Intent(getApplicationContext(), SplashActivity.class);
        intentMain.putExtra("veioDePush", true);
        intentMain.putExtra("textoNotificacao", payment.getUpdateText());
        stackBuilder.addNextIntent(intentMain);
        stackBuilder.addNextIntent(intent);
        // The pre-incremented counter gives this pending intent a request code not used before in
        // this process, and showNotification then posts under that same value as the notification
        // id.
        PendingIntent pIntent = stackBuilder.getPendingIntent(++notificationCounter, 0x08000000);
        // No image is fetched for update links, so the text-only overload is used.
        showNotification(pIntent, payment.getUpdateText(),appContext.getString(R.string.id_channel_geral));
    }

    /**
     * Builds the parent stack, Destaques, the coupon list only for "padrao" hours, and then the
     * coupon screen; the notification is posted only after NotificationTask has tried to fetch its
     * image.
     */
    private void notifyCoupon(PaymentData payment) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsUtils.truncateText(appContext.getString(R.string.ga_proximidade)));
        bundle.putString("item_nome", AnalyticsUtils.truncateText(((Offer)payment.getPayload()).getDescription()));
        FirebaseAnalytics.getInstance(appContext).logEvent("ver_item", bundle);
        Object intentToFire;
        // The intent targets the runtime class of the object that createActivity returns, not
        // VerCupomActivity itself, so the screen opened is whatever that factory yields; the other
        // notify methods pick their screens the same way.
        intentToFire = RalratroPlazaApplication.getAppServices().createActivity(VerCupomActivity.class);
        Class clazz = intentToFire.getClass();

        Intent intentMain = new Intent(getApplicationContext(), intentToFire.getClass());
        intentMain.putExtra("cupom", (Offer) payment.getPayload());
        intentMain.putExtra("veioDePush", true);
        // The notification text is added only below API 16; from 16 up, the screen gets only the
        // coupon and the push flag.
        if (Build.VERSION.SDK_INT < 16){
            intentMain.putExtra("textoNotificacao", payment.getText());
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
        // addParentStack adds the parent chain declared for the resolved class, and the explicit
        // intents added next go on top of it in this order, with the last one shown first.
        stackBuilder.addParentStack(clazz);
        stackBuilder.addNextIntent(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass()));
        // With hours null or any value other than "padrao", the coupon list is left out, and Back
        // from the coupon goes straight to Destaques.
        if (((Offer) payment.getPayload()).getHours() != null && ((Offer) payment.getPayload()).getHours().equals("padrao")){
            stackBuilder.addNextIntent(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarCuponsActivity.class).getClass()));
        }
        stackBuilder.addNextIntent(intentMain);
        PendingIntent pIntent = stackBuilder.getPendingIntent(++notificationCounter, 0x08000000);

        NotificationTask task = new NotificationTask();
        task.setIntent(pIntent);
        task.setText(payment.getText());
        // The image path is made absolute before the download; a missing path gives the task a
        // null URL.
        task.setImageUrl(this.resolveUrl(((Offer)payment.getPayload()).getNotificationImage()));
        task.setChannelId(appContext.getString(R.string.id_channel_geral));
        // execute runs doInBackground off the main thread, and the notification appears later,
        // from onPostExecute, under the counter value at that moment.
        task.execute();
    }

    /**
     * Works like notifyCoupon, but the list screen is always ListarEventosActivity and no
     * veioDePush extra is added.
     */
    private void notifyEvent(PaymentData payment) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsUtils.truncateText(appContext.getString(R.string.ga_proximidade)));
        bundle.putString("item_nome", AnalyticsUtils.truncateText(((Evento)payment.getPayload()).getName()));
        FirebaseAnalytics.getInstance(appContext).logEvent("ver_item", bundle);
        Object intentToFire;
        intentToFire = RalratroPlazaApplication.getAppServices().createActivity(EventoActivity.class);
        Class clazz = intentToFire.getClass();

        Intent intentMain = new Intent(getApplicationContext(), intentToFire.getClass());
        intentMain.putExtra("evento", (Evento) payment.getPayload());
        if (Build.VERSION.SDK_INT < 16){
            intentMain.putExtra("textoNotificacao", payment.getText());
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
        stackBuilder.addParentStack(clazz);
        stackBuilder.addNextIntent(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass()));
        stackBuilder.addNextIntent(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarEventosActivity.class).getClass()));

        stackBuilder.addNextIntent(intentMain);
        PendingIntent pIntent = stackBuilder.getPendingIntent(++notificationCounter, 0x08000000);

        NotificationTask task = new NotificationTask();
        task.setIntent(pIntent);
        task.setText(payment.getText());
        // The event image goes through the same resolveUrl rules as the coupon image.
        task.setImageUrl(this.resolveUrl(((Evento)payment.getPayload()).getImage()));
        task.setChannelId(appContext.getString(R.string.id_channel_geral));
        task.execute();
    }

    /**
     * Posts a store alert at once, with no image download; Back leads through the store list for
     * the store's area and then Destaques.
     */
    private void notifyStore(PaymentData payment) {
        Establishment estabelecimento = (Establishment) payment.getPayload();

        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsUtils.truncateText(appContext.getString(R.string.ga_proximidade)));
        bundle.putString("item_nome", AnalyticsUtils.truncateText(estabelecimento.getName()));
        FirebaseAnalytics.getInstance(appContext).logEvent("ver_item", bundle);
        Object intentToFire;
        intentToFire = RalratroPlazaApplication.getAppServices().createActivity(LojaActivity.class);
        Class clazz = intentToFire.getClass();

        Intent intentMain = new Intent(getApplicationContext(), intentToFire.getClass());
        intentMain.putExtra("loja", (Establishment) payment.getPayload());
        intentMain.putExtra("area", estabelecimento.getArea());
        if (Build.VERSION.SDK_INT < 16){
            intentMain.putExtra("textoNotificacao", payment.getText());
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
        stackBuilder.addParentStack(clazz);
        stackBuilder.addNextIntent(new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass()));
        Intent it;
        // Food establishments get the food store list and others the general list; both get the
        // same area extra as the store screen.
        if (estabelecimento.isFood()) {
            it = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarLojasAlimentacaoActivity.class).getClass());
        }else{
            it = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(ListarLojasActivity.class).getClass());
        }
        it.putExtra("area", estabelecimento.getArea());
        stackBuilder.addNextIntent(it);
        stackBuilder.addNextIntent(intentMain);
        PendingIntent pIntent = stackBuilder.getPendingIntent(++notificationCounter, 0x08000000);
        showNotification(pIntent, payment.getText(), appContext.getString(R.string.id_channel_geral));
    }

    /**
     * Opens a single Destaques screen with no back stack, and builds and posts the notification
     * itself instead of going through showNotification.
     */
    private void notifyHighlight(PaymentData payment, String channelId) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsUtils.truncateText(appContext.getString(R.string.ga_proximidade)));
        bundle.putString("item_nome", AnalyticsUtils.truncateText(payment.getText()));
        FirebaseAnalytics.getInstance(appContext).logEvent("ver_item", bundle);

        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass());
        intent.putExtra("veioDePush", true);
        intent.putExtra("textoNotificacao", payment.getText());
        // CLEAR_TOP with SINGLE_TOP reuses a Destaques instance already in the task and clears the
        // screens above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code before
        // creating this one.
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), ++notificationCounter, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder
                = buildNotification(channelId);

        mBuilder.setContentText(payment.getText());
        mBuilder.setContentIntent(pIntent);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(payment.getText());
        mBuilder.setStyle(bigText);

        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channels are registered before notify so the general channel exists on API 26 and
        // above; below 26 the channel id has no effect.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannels(channels);
        }
        notificationManager.notify(notificationCounter, mBuilder.build());
    }

    /**
     * Easy and instant promos open the intent from EasyPromoLauncher when it returns one whose
     * activity class loads; otherwise, and for every other promo, PromocaoActivity opens with the
     * promo as an extra.
     */
    private void notifyPromo(PaymentData payment) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsUtils.truncateText(appContext.getString(R.string.ga_proximidade)));
        bundle.putString("item_nome", AnalyticsUtils.truncateText(((Promotion2)payment.getPayload()).getName()));
        FirebaseAnalytics.getInstance(appContext).logEvent("ver_item", bundle);
        Intent intentMain = null;
        Class clazz;
        Promotion2 promocao = (Promotion2) payment.getPayload();

        if (promocao.isEasyPromo() || promocao.isInstantPromo()) {
            try {

                Cliente cliente = new Cliente(appContext);

                // The launcher intent is built from the promo id and flags, the account cookie and
                // the CPF of a new Cliente.
                intentMain = EasyPromoLauncher.createPromocaoIntent(appContext, promocao.getId(), promocao.isEasyPromo(),
                        promocao.isInstantPromo(), AccountStorage.getAccountCookie(appContext), cliente.getCpf());
                if (intentMain != null) {
                    // The class name comes from the activity that the package manager resolves for
                    // the launcher intent; it is needed only for addParentStack below.
                    clazz = Class.forName(intentMain.resolveActivityInfo(appContext.getPackageManager(), PackageManager.GET_ACTIVITIES).name);
                }else{
                    clazz = RalratroPlazaApplication.getAppServices().createActivity(PromocaoActivity.class).getClass();
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // If that class cannot be loaded, both the class and the intent fall back, so the
                // launcher intent is dropped.
                clazz = RalratroPlazaApplication.getAppServices().createActivity(PromocaoActivity.class).getClass();
                intentMain = null;
            }
        }else{
            clazz = RalratroPlazaApplication.getAppServices().createActivity(PromocaoActivity.class).getClass();
        }

        // Only the PromocaoActivity path attaches the promo extra; a launcher intent is used as it
        // was built.
        if (intentMain == null) {
            intentMain = new Intent(getApplicationContext(), clazz);
            intentMain.putExtra("promocao", (Promotion2) payment.getPayload());
        }
        if (Build.VERSION.SDK_INT < 16){
            intentMain.putExtra("textoNotificacao", payment.getText());
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
        stackBuilder.addParentStack(clazz);
        stackBuilder.addNextIntent(new Intent(appContext, RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass()));
        // The stack under the promo screen is Destaques and then the promo list, whichever screen
        // is on top.
        stackBuilder.addNextIntent(new Intent(appContext, RalratroPlazaApplication.getAppServices().createActivity(ListarPromocoesActivity.class).getClass()));
        stackBuilder.addNextIntent(intentMain);
        PendingIntent pIntent = stackBuilder.getPendingIntent(++notificationCounter, 0x08000000);

        NotificationTask task = new NotificationTask();
        task.setIntent(pIntent);
        task.setText(payment.getText());
        task.setImageUrl(this.resolveUrl(((Promotion2)payment.getPayload()).getNotificationImage()));
        task.setChannelId(appContext.getString(R.string.id_channel_geral));
        task.execute();
    }

    // Relative paths are resolved against the application's base URL.
    private String resolveUrl(String suffix) {
        // Examples: null or "" gives null; "/img/a.png" gives the base URL followed by
        // "/img/a.png"; a value that starts with "https" is returned unchanged, because the prefix
        // check also matches it.
        if (suffix == null || suffix.isEmpty()){
            return null;
        }
        if (!suffix.startsWith("http")){
            // Plain concatenation, so a missing or doubled slash between the base and the suffix
            // is left as it is.
            return RalratroPlazaApplication.getBaseUrl().concat(suffix);
        }
        return suffix;
    }

    /**
     * Common base for every notification: the app name as title, a fixed small icon, a white
     * accent and auto-cancel, so a tap removes it.
     */
    private NotificationCompat.Builder buildNotification(String channelId) {
        NotificationCompat.Builder mBuilder
                = new NotificationCompat.Builder(appContext, channelId);
        mBuilder.setSmallIcon(R.drawable.ico_notification);
        mBuilder.setContentTitle(appContext.getString(R.string.app_name));
        mBuilder.setAutoCancel(true);
        mBuilder.setColor(Color.WHITE);
        return mBuilder;
    }


    /**
     * Text-only variant for alerts without a downloaded image.
     */
    private void showNotification(PendingIntent pIntent, String text, String channelId) {
        showNotification(pIntent, text, null, channelId);
    }

    /**
     * Registers the channels, then posts under the current notificationCounter value, so a later
     * notification with a new value does not replace this one.
     */
    private void showNotification(PendingIntent pIntent, String text, Bitmap bitmap, String channelId) {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannels(channels);
        }

        NotificationCompat.Builder mBuilder
                = buildNotification(channelId);

        mBuilder.setContentText(text);
        mBuilder.setContentIntent(pIntent);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(text);
        mBuilder.setStyle(bigText);

        // A non-null bitmap replaces the big-text style, since the builder keeps only the last
        // style set; the text then shows as the picture's summary.
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            bigPictureStyle.setSummaryText(text);
            mBuilder.setStyle(bigPictureStyle);
        }
        notificationManager.notify(notificationCounter, mBuilder.build());
    }


    /**
     * Each instance serves one notification: all four setters must run before execute, the image
     * is fetched in doInBackground, and onPostExecute posts the notification on the main thread.
     */
    private class NotificationTask extends AsyncTask<String, Void, String> {
        private PendingIntent pIntent;
        private String channelId;
        private String text;
        private String imageUrl;
        private Bitmap bitmap;
        @Override
        protected String doInBackground(String... strings) {
            // If bitmap ends up null, showNotification falls back to the text-only style.
            bitmap = BitmapLoader.downloadBitmap(imageUrl);
            return null;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        protected void onPostExecute(String s) {
            // The values given to the setters are read here, after the background step, so they
            // must not change once execute has been called.
            showNotification(pIntent,text, bitmap, channelId);
            super.onPostExecute(s);
        }

        public void setIntent(PendingIntent pIntent) {
            this.pIntent = pIntent;
        }
    }
}
