/*
 * Handles Firebase push events. A refreshed token goes to the app's server and to the marketing
 * cloud bridge. An incoming message is either handed to that bridge or, when it carries a data
 * map, turned into a local notification on the main thread. handleDataMessage reads tipo and
 * related keys, builds a model object and calls a show method, which builds an activity back stack
 * with TaskStackBuilder and a PendingIntent keyed by the static notificationId counter. Promotion,
 * event and coupon notifications first download an image in NotificationImageTask. channels is
 * rebuilt for each message and registered before each notify.
 */
package br.com.ralratro.mobitsplaza.notificacao;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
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
import br.com.ralratro.mobitsplaza.database.Favorito;
import br.com.ralratro.mobitsplaza.database.FavoritoProvider;
import br.com.ralratro.mobitsplaza.integracao.EasyPromoLauncher;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.marketing.MarketCloudBridge;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Establishment;
import br.com.ralratro.mobitsplaza.model.Offer;
import br.com.ralratro.mobitsplaza.model.Promotion2;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.BitmapLoader;
import br.com.ralratro.mobitsplaza.support.IntentHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RalratroPlazaFirebaseMessagingService extends FirebaseMessagingService {

  /**
   * Shared, ever-increasing counter. Each show method pre-increments it for the PendingIntent
   * request code, and the notification then uses that same value as its id, so successive
   * notifications do not replace each other.
   */
  private static int notificationId = 0;
  /**
   * Channels to register on Android O and later; the list is recreated at the start of every
   * onMessageReceived and filled by createChannel.
   */
  private List<NotificationChannel> channels;
  private Context appContext;

  @Override
  public void onNewToken(String token) {
    // Registers the new token. Registration runs in the background and is skipped when the
    // token is null or empty.
    DeviceRegistrar.registerDeviceAsync(token, loadFavoritos(), AccountStorage.getAccountCookie(this));

    // The marketing bridge gets the token directly, whether or not server registration runs or
    // succeeds.
    MarketCloudBridge.updateToken(RalratroPlazaApplication.getContext(), token);
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    final Map data = remoteMessage.getData();

    //cria os canais
    appContext = RalratroPlazaApplication.getContext();
    // Must be set before handleDataMessage runs, because createChannel adds to this list and every
    // post registers it.
    channels = new ArrayList<>();

    // Marketing cloud messages are logged to analytics as an abrir_notificacao event with the
    // marketing category and then left entirely to the bridge; none of the data handling below
    // runs for them.
    if (MarketCloudBridge.isMarketingCloudMessage(getApplicationContext(), remoteMessage)) {
      Bundle bundle = new Bundle();
      bundle.putString("categoria", appContext.getString(R.string.ga_marketing_cloud));
      FirebaseAnalytics.getInstance(appContext).logEvent("abrir_notificacao", bundle);
      MarketCloudBridge.handleMessage(getApplicationContext(), remoteMessage);
    } else {
      // apenas mensagens de dados são tratadas
      if(data != null){
      Handler handler;
      // Posting to the main looper runs handleDataMessage on the main thread, which is where the
      // AsyncTask started for image notifications has to be executed.
      handler = new Handler(this.getApplication().getApplicationContext().getMainLooper());

      handler.post(new Runnable() {
        @Override
        public void run() {
          handleDataMessage(data);
        }
      });
      }
    }
  }

  /**
   * Tapping opens SplashActivity with the push extras and, on top of it, an ACTION_VIEW of the
   * given url, so backing out of the viewer lands in the splash screen.
   */
  private void showVersionUpdateNotification(Context appContext, String textoNotificacao, String url){
    final Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    TaskStackBuilder switcher = TaskStackBuilder.create(this);
    Intent splashIntent = new Intent(appContext, SplashActivity.class);
    splashIntent.putExtra("veioDePush", true);
    splashIntent.putExtra("textoNotificacao", textoNotificacao);
    switcher.addNextIntent(splashIntent);

    switcher.addNextIntent(shareIntent);

    // The pre-incremented counter is the request code, which keeps this PendingIntent distinct
    // from earlier ones despite FLAG_UPDATE_CURRENT.
    PendingIntent activity = switcher.getPendingIntent(++notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
    postNotification(activity, textoNotificacao, appContext.getString(R.string.id_channel_geral));
  }

  private void showWebviewNotification(Context appContext, String textoNotificacao, String url){
    // The intent targets the runtime class of the object the app services return for
    // ExibirSiteActivity rather than the literal class. The other show methods resolve their
    // activities the same way.
    Class<?> activityClass = RalratroPlazaApplication.getAppServices().createActivity(ExibirSiteActivity.class).getClass();
    Intent notificationIntent = new Intent(appContext,activityClass);
    notificationIntent.putExtra("url", url);
    notificationIntent.putExtra("veioDePush",true);
    notificationIntent.putExtra("textoNotificacao", textoNotificacao);
    TaskStackBuilder activityStack = TaskStackBuilder.create(this);
    activityStack.addParentStack(activityClass);
    // Back stack order: the parent stack declared for the site activity, then DestaquesActivity,
    // then the site screen with the url, so Back from the page goes to the highlights screen.
    activityStack.addNextIntent(new Intent(appContext,RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass()));
    activityStack.addNextIntent(notificationIntent);
    PendingIntent resultPendingIntent = activityStack.getPendingIntent(
      ++notificationId,
      PendingIntent.FLAG_UPDATE_CURRENT
    );
    postNotification(resultPendingIntent, textoNotificacao, appContext.getString(R.string.id_channel_geral));
  }

  private NotificationCompat.Builder createNotificationBuilder(String channelId){
      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
              .setSmallIcon(R.drawable.ico_notification)
              .setContentTitle(getString(R.string.app_name))
              .setAutoCancel(true)
              .setColor(0xffffffff);
    return mBuilder;
  }

  private void handleDataMessage(Map data) {

    createChannel(appContext.getString(R.string.id_channel_geral),appContext.getString(R.string.label_channel_geral));

    // Cleared only when a mandatory version update is shown, which suppresses every other kind of
    // notification for this message.
    boolean deveDestacar = true;

    if(data.get("versao_obrigatoria") != null) {
      try {

        // versao_obrigatoria holds a JSON string with versao, texto and url. The update
        // notification appears only when IntentHelper reports that versao means an update is
        // available.
        final JSONObject json = new JSONObject(data.get("versao_obrigatoria").toString());
        if(IntentHelper.isUpdateAvailable(json.getString("versao"))){
          deveDestacar = false;
          String textoNotificacao = json.getString("texto");
          String url =  json.getString("url");
          showVersionUpdateNotification(appContext, textoNotificacao, url);
        }

      } catch (JSONException e) {
        // Malformed JSON is only logged. deveDestacar stays true, so the message still goes
        // through the normal tipo handling.
        Log.e("MessagingService", "Erro no parse do JSON para notificação de atualização de versão");
        e.printStackTrace();
      }
    }

    if(deveDestacar){

      // tipo selects loja, promo, evento, cupom or site, and an unknown tipo shows nothing.
      // Without tipo, both the partner value com.crmall.antecipado and any other message end in
      // the highlights notification.
      if (data.get("tipo") != null) {
        String tipo = data.get("tipo").toString();
        if (tipo.equals("loja")) {
          Establishment loja = new Establishment();
          loja.setId(Integer.valueOf(data.get("loja_id").toString()));
          loja.setName(data.get("loja_nome").toString());
          // Boolean.parseBoolean yields true only for the text true, ignoring case, so a value
          // such as 1 is read as a non-food store.
          loja.setFood(Boolean.parseBoolean(data.get("loja_alimentacao").toString()));
          loja.setArea(data.get("loja_area").toString());

          this.showLojaNotification(appContext, data.get("message_text").toString(), loja);
        } else if (tipo.equals("promo")) {
          Promotion2 promo = new Promotion2();
          promo.setId(Integer.valueOf(data.get("promo_id").toString()));
          promo.setName(data.get("promo_nome").toString());
          promo.setNotificationImage(extractImageUrl(data));

          // A missing or non-true easy_promo flag, like a missing easy_promo_instantaneo flag,
          // leaves the promotion as a regular one.
          if(data.get("easy_promo") != null && Boolean.parseBoolean(data.get("easy_promo").toString())) {
            promo.setEasyPromo(true);
          }else{
            promo.setEasyPromo(false);
          }

          if(data.get("easy_promo_instantaneo") != null && Boolean.parseBoolean(data.get("easy_promo_instantaneo").toString())) {
            promo.setInstantPromo(true);
          }else{
            promo.setInstantPromo(false);
          }

          this.showPromocaoNotification(appContext, data.get("message_text").toString(), promo);
        } else if (tipo.equals("evento")) {
          Evento evento = new Evento();
          evento.setId(Integer.valueOf(data.get("evento_id").toString()));
          evento.setName(data.get("evento_nome").toString());
          evento.setImage(extractImageUrl(data));
          this.showEventoNotification(appContext, data.get("message_text").toString(), evento);
        } else if (tipo.equals("cupom")) {
          Offer cupom = new Offer();
          cupom.setId(Integer.valueOf(data.get("cupom_id").toString()));
          cupom.setDescription(data.get("message_text").toString());
          cupom.setHours(data.get("cupom_funcionamento").toString());
          cupom.setNotificationImage(extractImageUrl(data));

          // Worked cases: hours fidelidade shows only when both the loyalty program and its
          // coupons are enabled. Any other hours value, such as padrao, shows only when coupons
          // are enabled. So fidelidade with coupons enabled but no loyalty program shows nothing.
          boolean notificarCupom = cupom.getHours().equals("fidelidade") && RalratroPlazaApplication.hasLoyaltyProgram() && RalratroPlazaApplication.isLoyaltyCouponsEnabled();
          notificarCupom = notificarCupom || (RalratroPlazaApplication.isCouponEnabled() && !cupom.getHours().equals("fidelidade"));

          if(notificarCupom) {
            this.showCupomNotification(appContext, data.get("message_text").toString(), cupom);
          }
        } else if (tipo.equals("site")) {
          String modo, url, text;
          modo = data.get("modo").toString();
          url = data.get("url").toString();
          text = data.get("message_text").toString();

          // An empty modo defaults to the in-app webview, and a modo other than webview or browser
          // shows nothing.
          if(!TextUtils.isEmpty(modo)){
            if (modo.equals("webview")) {
              this.showWebviewNotification(appContext, text, url);
            } else if (modo.equals("browser")) {
              this.showExternalUrlNotification(appContext, text, url);
            }
          }else{
            this.showWebviewNotification(appContext, text, url);
          }
        }
      }else if(data.get("parceiro") != null && data.get("parceiro").equals("com.crmall.antecipado")){
        this.showPlainNotification(appContext, data.get("message_text").toString());
      }else {
        this.showDestaquesNotification(appContext, data.get("message_text").toString());
      }
    }


  }

  /**
   * Downloads the image in the background, then posts the notification on the main thread in
   * onPostExecute. id is captured at construction, right after the caller's pre-increment, so the
   * notification matches its PendingIntent code even if another notification bumps the counter
   * during the download.
   */
  private class NotificationImageTask extends AsyncTask<String, Void, String>{
    private String text;
    private String imageUrl;
    private PendingIntent contentIntent;
    private Bitmap bitmap;
    private String channelId;
    private final int id = notificationId;

    @Override
    protected String doInBackground(String... params) {
      // If the download yields null, onPostExecute passes null on and the notification keeps the
      // big-text style.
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

      postNotificationWithImage(contentIntent, text, bitmap, channelId, id);

      super.onPostExecute(s);
    }

    public void setContentIntent(PendingIntent contentIntent) {
      this.contentIntent = contentIntent;
    }

  }

  /**
   * Unlike the other paths, this uses a single activity PendingIntent with FLAG_CANCEL_CURRENT
   * instead of a back stack. SINGLE_TOP with CLEAR_TOP reuses a running highlights screen and
   * removes the activities above it.
   */
  private void showDestaquesNotification(Context appContext, String textoNotificacao) {
    Intent intent = new Intent(appContext, RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass());
    intent.putExtra("veioDePush", true);
    intent.putExtra("textoNotificacao", textoNotificacao);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent contentIntent = PendingIntent.getActivity(appContext, ++notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

    NotificationCompat.Builder mBuilder = createNotificationBuilder(appContext.getString(R.string.id_channel_geral));
    mBuilder.setContentText(textoNotificacao);
    mBuilder.setContentIntent(contentIntent);

    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
    style.bigText(textoNotificacao);
    mBuilder.setStyle(style);


    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      mNotificationManager.createNotificationChannels(channels);
    }

    // notificationId here is the value just incremented for the PendingIntent.
    mNotificationManager.notify(notificationId, mBuilder.build());
  }

  private String extractImageUrl(Map data){
    String url = null;

    // Any key ending in imagem, or equal to mediaUrl, counts. When several keys match, the last
    // one in the map's iteration order wins.
    for(Object o : data.keySet()){
      if(o.toString().endsWith("imagem") || o.toString().equals("mediaUrl")){
        url = data.get(o).toString();
      }
    }

    if(url == null || url.isEmpty())
      return null;
    // A relative path gets the app's base URL in front, so /img/a.png becomes the base URL
    // followed by /img/a.png. Anything starting with http, including https, is kept as is.
    if (!url.startsWith("http"))
      return RalratroPlazaApplication.getBaseUrl().concat(url);
    return url;
  }

  /**
   * Returns every stored favourite when the favoritos feature is on, and null when the feature is
   * off or listing fails. The registrar treats null like an empty list and sends an empty
   * favoritas value.
   */
  private ArrayList<Favorito> loadFavoritos(){
    ArrayList<Favorito> favoritos = new ArrayList<>();

    if(RalratroPlazaApplication.isFeatureEnabled("favoritos")) {
      FavoritoProvider favoritoProvider = new FavoritoProvider(this.getApplicationContext());
      try {
        favoritos.addAll(favoritoProvider.getAll());
        return favoritos;
      } catch (ErroAoListarEntidadesException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  private void showLojaNotification(Context appContext, String textoNotificacao, Establishment loja) {
    Class<?> activityClass =  RalratroPlazaApplication.getAppServices().createActivity(LojaActivity.class).getClass();
    Intent intent = new Intent(appContext, activityClass);
    // The store object, the push flags and the area travel as extras, and the area is also put on
    // the intermediate list intent.
    intent.putExtra("loja", loja);
    intent.putExtra("veioDePush",true);
    intent.putExtra("textoNotificacao",textoNotificacao);
    intent.putExtra("area",loja.getArea());

    TaskStackBuilder activityStack = TaskStackBuilder.create(this);
    activityStack.addParentStack(activityClass);
    activityStack.addNextIntent(new Intent(appContext,RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass()));

    // Food stores get the food list screen between highlights and the store, and other stores get
    // the general store list.
    if(loja.isFood())
      activityStack.addNextIntent(new Intent(appContext, RalratroPlazaApplication.getAppServices().createActivity(ListarLojasAlimentacaoActivity.class).getClass()).putExtra("area",loja.getArea()));
    else
      activityStack.addNextIntent(new Intent(appContext, RalratroPlazaApplication.getAppServices().createActivity(ListarLojasActivity.class).getClass()).putExtra("area",loja.getArea()));

    activityStack.addNextIntent(intent);
    PendingIntent contentIntent = activityStack.getPendingIntent(++notificationId,PendingIntent.FLAG_UPDATE_CURRENT);

    postNotification(contentIntent, textoNotificacao, appContext.getString(R.string.id_channel_geral));
  }

  private void showPromocaoNotification(Context appContext, String textoNotificacao, Promotion2 promo) {

    Class<?> activityClass = null;
    Intent intent = null;
    // Easy or instant promotions ask EasyPromoLauncher for an intent, and its target activity is
    // resolved through the PackageManager so the matching parent stack can be added. A null intent
    // or an unknown class falls back to PromocaoActivity with the push extras. A launcher intent
    // is used as returned, without those extras.
    if(promo.isEasyPromo() || promo.isInstantPromo()){
      //tentamos descobrir a actividade a partir do intent
      try {
        Cliente cliente = new Cliente(this);
        intent = EasyPromoLauncher.createPromocaoIntent(appContext, promo.getId(), promo.isEasyPromo(), promo.isInstantPromo(), AccountStorage.getAccountCookie(this), cliente.getCpf());

        if(intent != null) {
          activityClass = Class.forName(intent.resolveActivityInfo(appContext.getPackageManager(), PackageManager.GET_ACTIVITIES).name);
        }else{
          activityClass = RalratroPlazaApplication.getAppServices().createActivity(PromocaoActivity.class).getClass();
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        activityClass = RalratroPlazaApplication.getAppServices().createActivity(PromocaoActivity.class).getClass();
        intent = null;
      }
    }else {
      activityClass = RalratroPlazaApplication.getAppServices().createActivity(PromocaoActivity.class).getClass();
    }

    if(intent == null){
      intent = new Intent(appContext, activityClass);
      intent.putExtra("promocao", promo);
      intent.putExtra("veioDePush",true);
      intent.putExtra("textoNotificacao",textoNotificacao);
    }

    TaskStackBuilder activityStack = TaskStackBuilder.create(this);
    // Back stack order: parents of the target, then highlights, then the promotion list, then the
    // promotion itself.
    activityStack.addParentStack(activityClass);
    activityStack.addNextIntent(new Intent(appContext,RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass()));
    activityStack.addNextIntent(new Intent(appContext, RalratroPlazaApplication.getAppServices().createActivity(ListarPromocoesActivity.class).getClass()));
    activityStack.addNextIntent(intent);
    PendingIntent contentIntent = activityStack.getPendingIntent(++notificationId,PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationImageTask task = new NotificationImageTask();
    task.setContentIntent(contentIntent);
    task.setText(textoNotificacao);
    task.setImageUrl(promo.getNotificationImage());
    task.setChannelId(appContext.getString(R.string.id_channel_geral));
    // The notification is posted only when the image task finishes, whatever the result of its
    // download.
    task.execute();

  }

  private void showEventoNotification(Context appContext, String textoNotificacao, Evento evento) {

    Class<?> activityClass =  RalratroPlazaApplication.getAppServices().createActivity(EventoActivity.class).getClass();
    Intent intent = new Intent(appContext, activityClass);
    intent.putExtra("evento", evento);
    intent.putExtra("veioDePush",true);
    intent.putExtra("textoNotificacao",textoNotificacao);

    TaskStackBuilder activityStack = TaskStackBuilder.create(this);
    activityStack.addParentStack(activityClass);
    activityStack.addNextIntent(new Intent(appContext,RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass()));
    activityStack.addNextIntent(new Intent(appContext, RalratroPlazaApplication.getAppServices().createActivity(ListarEventosActivity.class).getClass()));
    activityStack.addNextIntent(intent);
    PendingIntent contentIntent = activityStack.getPendingIntent(++notificationId,PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationImageTask task = new NotificationImageTask();
    task.setContentIntent(contentIntent);
    task.setText(textoNotificacao);
    task.setImageUrl(evento.getImage());
    task.setChannelId(appContext.getString(R.string.id_channel_geral));
    task.execute();

  }

  private void showPlainNotification(Context appContext, String textoNotificacao){
    this.showDestaquesNotification(appContext, textoNotificacao);
  }

  private void showCupomNotification(Context appContext, String textoNotificacao, Offer cupom) {

    Class<?> activityClass =  RalratroPlazaApplication.getAppServices().createActivity(VerCupomActivity.class).getClass();
    Intent intent = new Intent(appContext, activityClass);
    intent.putExtra("cupom", cupom);
    intent.putExtra("veioDePush",true);
    intent.putExtra("textoNotificacao",textoNotificacao);

    TaskStackBuilder activityStack = TaskStackBuilder.create(this);
    activityStack.addParentStack(activityClass);
    activityStack.addNextIntent(new Intent(appContext,RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass()));
    // Only padrao coupons insert the coupon list between highlights and the coupon screen.
    if(cupom.getHours().equals("padrao"))
      activityStack.addNextIntent(new Intent(appContext, RalratroPlazaApplication.getAppServices().createActivity(ListarCuponsActivity.class).getClass()));
    activityStack.addNextIntent(intent);
    PendingIntent contentIntent = activityStack.getPendingIntent(++notificationId,PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationImageTask task = new NotificationImageTask();
    task.setContentIntent(contentIntent);
    task.setText(textoNotificacao);
    task.setImageUrl(cupom.getNotificationImage());
    task.setChannelId(appContext.getString(R.string.id_channel_geral));
    task.execute();
  }

  private void showExternalUrlNotification(Context appContext, String textoNotificacao, String url) {
    // The url is not opened here. The highlights screen receives it with abreUrlExterno set,
    // inside a single-entry stack.
    Intent intent = new Intent(appContext, RalratroPlazaApplication.getAppServices().createActivity(DestaquesActivity.class).getClass());
    intent.putExtra("urlExternoNotificacao", url);
    intent.putExtra("abreUrlExterno", true);

    TaskStackBuilder activityStack = TaskStackBuilder.create(this);
    activityStack.addNextIntent(intent);
    PendingIntent contentIntent = activityStack.getPendingIntent(++notificationId,PendingIntent.FLAG_UPDATE_CURRENT);
    postNotification(contentIntent, textoNotificacao, appContext.getString(R.string.id_channel_geral));
  }

  private void postNotification(PendingIntent contentIntent, String text, String channelId){
    postNotificationWithImage(contentIntent, text, null, channelId);
  }

  /**
   * Uses the current counter value, which the calling show method has just incremented for its
   * PendingIntent.
   */
  private void postNotificationWithImage(PendingIntent contentIntent, String text, Bitmap img, String channelId){
    postNotificationWithImage(contentIntent, text, img, channelId, notificationId);
  }

  private void postNotificationWithImage(PendingIntent contentIntent, String text, Bitmap img, String channelId, int id){
    NotificationManager mNotificationManager = (NotificationManager)
            getSystemService(Context.NOTIFICATION_SERVICE);

    // Registering the channel list before every notify makes the general channel named by the
    // builder exist on Android O and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      mNotificationManager.createNotificationChannels(channels);
    }

    NotificationCompat.Builder mBuilder = createNotificationBuilder(channelId);

    // texto que aparece como notificacao
    mBuilder.setContentText(text);
    mBuilder.setContentIntent(contentIntent);

    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
    style.bigText(text);
    mBuilder.setStyle(style);

    // With an image, BigPictureStyle replaces the big-text style and the text moves into its
    // summary line.
    if(img != null){
      NotificationCompat.BigPictureStyle imageStyle = new NotificationCompat.BigPictureStyle();
      imageStyle.bigPicture(img);
      imageStyle.setSummaryText(text);
      mBuilder.setStyle(imageStyle);
    }

    mNotificationManager.notify(id, mBuilder.build());
  }

  private void createChannel(String id, String nome){
    // Below Android O nothing is added, because notification channels exist only from that version
    // on.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      NotificationChannel mChannel = new NotificationChannel(id, nome, NotificationManager.IMPORTANCE_DEFAULT);
      channels.add(mChannel);
    }
  }
}
