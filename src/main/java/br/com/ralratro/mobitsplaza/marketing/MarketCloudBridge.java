/*
 * Reaches an optional marketing-cloud helper class purely by reflection: each public method looks
 * the class up by name, finds the method by its signature and invokes it, catching the reflective
 * failures instead of letting them escape. getHelper builds the helper through its static
 * getInstance, passing a configuration Bundle from buildConfigBundle. Other calls either use that
 * helper directly or go through initializeHelper, which first re-syncs the contact key and push
 * state from the stored Cliente. When the class is absent or getInstance fails, the helper is null
 * and later calls end in a caught, logged exception.
 */
package br.com.ralratro.mobitsplaza.marketing;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls the optional Market Cloud helper class through reflection,
 * so the app works whether or not that class is present.
 */
public final class MarketCloudBridge
{
    /**
     * Passes the contact key, possibly null, to the helper's atualizarContactKey. If getHelper
     * returned null, invoke throws NullPointerException for the missing receiver, and the catch
     * swallows it along with the reflective failures.
     */
    public static void updateContactKey(@NonNull final Context context,@Nullable final String contactKey) {
        try {
            String sdkClass = "br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper";
            final Class<?> sdk = Class.forName(sdkClass);
            Method atualizarContactKeyMethod = sdk.getMethod("atualizarContactKey",String.class);
            atualizarContactKeyMethod.invoke(getHelper(context),contactKey);

        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }

    }



    /**
     * Unlike updateContactKey, this gets the helper through initializeHelper, so handing over a
     * new token first re-applies the contact key and push flag from the stored client data.
     */
    public static void updateToken(@NonNull final Context context,@Nullable final String token)
    {
        try {
            String sdkClass = "br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper";
            final Class<?> sdk = Class.forName(sdkClass);
            Method atualizarContactKeyMethod = sdk.getMethod("atualizarToken",String.class);
            atualizarContactKeyMethod.invoke(initializeHelper(context),token);

        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the helper from getHelper, or null if it could not be built, after running
     * syncPushSettings. The sync builds its own helper instances through getHelper, not
     * initializeHelper, so it never calls back into this method.
     */
    public static Object initializeHelper(@NonNull final Context context){
        Object helper = MarketCloudBridge.getHelper(context);
        syncPushSettings(new Cliente(context), context);

        return helper;
    }

    /**
     * Obtains the helper through its static getInstance factory.
     * Returns null when the helper cannot be created.
     */

    public static Object getHelper(@NonNull final Context context)
    {
        // The configuration bundle is rebuilt from resources on every call, because getInstance
        // receives it each time.
        Bundle bundle = buildConfigBundle(context);
        Object result = null;
        try {
            Class<?> sdk = Class.forName("br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper");
            Method getInstance = sdk.getMethod("getInstance",Context.class,Bundle.class);
            // Passing the class object as the receiver works only because getInstance is static;
            // invoke ignores the receiver for static methods. The cast checks that the returned
            // object is an instance of the helper class.
            result = sdk.cast(getInstance.invoke(sdk,context,bundle));
        }  catch (InvocationTargetException |NoSuchMethodException e) {
            // Unwraps the exception thrown inside getInstance so the log shows the real failure.
            // In every caught case result stays null.
            Throwable throwable = e.getCause();

            //noinspection ConstantConditions
            Log.e("MARKETCLOUD", "getMarketCloudHelper: ", throwable);

        }  catch (IllegalAccessException | ClassNotFoundException e) {
            //noinspection ConstantConditions
            Log.e("MARKETCLOUD", "getMarketCloudHelper: ", e);
        }


        return result;
    }

    /**
     * Enables or disables push notifications on the Market Cloud helper
     * and reports the change to analytics.
     * @param enabled whether push notifications should be active
     */

    public static void setPushEnabled(@NonNull final Context context,final boolean enabled)
    {
        try {
            String sdkClass = "br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper";
            final Class<?> sdk = Class.forName(sdkClass);
            Method ativaPush= sdk.getMethod("ativaPush",boolean.class);
            // ativaPush runs before any analytics work, so a failing reflective call skips the
            // event and only logs the error.
            ativaPush.invoke(getHelper(context),enabled);

            Bundle bundle = new Bundle();
            // getContactKey does a second reflective lookup and returns "" if that fails, so the
            // event can carry an empty key.
            bundle.putString("contact_key", getContactKey(context));
            // The "ativado" value is a localized yes or no string from resources, not a boolean.
            bundle.putString("ativado", context.getString(enabled? br.com.ralratro.mobitsplaza.R.string.ga_sucesso_sim:
                    br.com.ralratro.mobitsplaza.R.string.ga_sucesso_nao));

            FirebaseAnalytics.getInstance(context).logEvent("ativar_push_marketing_cloud", bundle);

        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            Log.e("MARKETCLOUD", "ERROR",e);
        }

    }


    /**
     * Verifies incoming messages' origin
     *
     * @param context Android application context
     * @param remoteMessage incoming message from Firebase
     * @return {@code true} if the Market Cloud SDK recognizes the message as one of its own,
     * {@code false} otherwise
     */
    public static boolean isMarketingCloudMessage(@NonNull final Context context,@NonNull final RemoteMessage remoteMessage)
    {
        // Starts as Boolean false, so any caught failure yields false.
        Object result = false;

        try {
            String sdkClass = "br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper";
            final Class<?> sdk = Class.forName(sdkClass);
            Method isMarketingCloudPush = sdk.getMethod("isMarketingCloudPush",RemoteMessage.class);
            // Uses initializeHelper, so checking an incoming message also re-syncs the contact key
            // and push state first.
            result = isMarketingCloudPush.invoke(initializeHelper(context),remoteMessage);
        } catch (NullPointerException |ClassNotFoundException| IllegalAccessException |InvocationTargetException|NoSuchMethodException e) {
            Log.e("MARKETCLOUD", "ERROR",e);
        }

        // The instanceof test also turns a null or non-Boolean return into false, instead of
        // failing on the unboxing cast.
        return (result instanceof Boolean) && (boolean) result;
    }


    /**
     * Returns the contact key held by the Market Cloud helper
     *
     * @return current contact key, or an empty string when the helper call fails
     */


    public static String getContactKey(@NonNull final Context context)
    {
        try {
            String sdkClass = "br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper";
            final Class<?> sdk = Class.forName(sdkClass);
            Method getContactKeyMethod = sdk.getMethod("getContactKey");
            // Only the caught reflective failures map to the empty string; the helper's own return
            // value is passed through unchanged.
            return (String) getContactKeyMethod.invoke(getHelper(context));
        } catch (NullPointerException |NoSuchMethodException| IllegalAccessException |InvocationTargetException|ClassNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void handleMessage(@NonNull final Context context, final @NonNull RemoteMessage message)
    {
        try {
            String sdkClass = "br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper";
            final Class<?> sdk = Class.forName(sdkClass);
            Method atualizarContactKeyMethod = sdk.getMethod("handleMessage",RemoteMessage.class);
            // Goes through initializeHelper like isMarketingCloudMessage, so handling a message
            // also re-applies the stored login state first.
            atualizarContactKeyMethod.invoke(initializeHelper(context),message);

        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void syncPushSettings(@NonNull final Cliente cliente,@NonNull final Context context)
    {

        // The client's integration code is used as the marketing contact key.
        final String contactKey = cliente.getCodigoIntegracao();
        // Counts as logged in only with a non-null, non-empty integration code and a stored
        // account cookie. For example, a code without a cookie counts as logged out and switches
        // push off.
        final boolean isLoggedIn = contactKey != null
                && !contactKey.isEmpty()
                && AccountStorage.hasAccountCookie(context);

        if(isLoggedIn)
        {
            // Setting the key before enabling push lets the analytics event in setPushEnabled read
            // the new key back through getContactKey.
            updateContactKey(context,contactKey);
            setPushEnabled(context, true);
        }
        else
        {
            // When logged out, only push is switched off; no contact key is sent to the helper.
            setPushEnabled(context,false);
        }
    }


    public static Bundle buildConfigBundle(@NonNull final Context context)
    {
        // Builds the argument that getHelper hands to getInstance, so renaming a key here changes
        // what the helper receives. The values come from drawable and string resources.
        Bundle bundle = new Bundle();
        bundle.putInt("ic_notificacao", R.drawable.ico_notification);
        bundle.putString("mkt_cloud_app_id",  context.getString(R.string.mkt_cloud_app_id));
        bundle.putString("mkt_cloud_access_token", context.getString(R.string.mkt_cloud_access_token));
        bundle.putString("mkt_cloud_server_url", context.getString(R.string.mkt_cloud_server_url));
        bundle.putString("mkt_cloud_mid", context.getString(R.string.mkt_cloud_mid));
        bundle.putString("fcm_sender_id", context.getString(R.string.fcm_sender_id));
        return bundle;
    }

}
