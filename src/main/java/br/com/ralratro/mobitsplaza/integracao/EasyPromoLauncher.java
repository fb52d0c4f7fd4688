/*
 * Gives the rest of the app a way to reach the EasyPromo integration without a compile-time link
 * to it. Each call resolves Integrador by name, looks up the matching static intentIrParaPromocao
 * overload and invokes it. It returns the Intent that overload builds, or null on any failure.
 * isEasyPromoAvailable lets a caller check beforehand.
 */
package br.com.ralratro.mobitsplaza.integracao;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

// The EasyPromo integration class is looked up by reflection, since not every build of the app includes it.
public class EasyPromoLauncher {
    public static Intent createPromocaoIntent(Context context, Integer id, Boolean normal, Boolean instantaneo, String token, String cpf) {
        try {
            Class integrador = Class.forName("br.com.ralratro.mobitsplaza.integradoreasypromo.Integrador");
            // The parameter types must match the Integrador overload exactly, boxed Integer and
            // Boolean included, or getMethod throws and null is returned.
            Method m = integrador.getMethod("intentIrParaPromocao", Context.class, Integer.class, Boolean.class, Boolean.class, String.class, String.class);

            // The Class object passed as receiver is ignored because the target method is static.
            return (Intent) m.invoke(integrador, context, id, normal, instantaneo, token, cpf);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // An exception thrown inside Integrador itself also lands here, so it is only logged
            // and the caller gets null.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Intent createPromocaoIntentFromJson(Context context, JSONObject promocao, String token, String cpf) {
        try {
            Class integrador = Class.forName("br.com.ralratro.mobitsplaza.integradoreasypromo.Integrador");
            Method m = integrador.getMethod("intentIrParaPromocao", Context.class, JSONObject.class, String.class, String.class);

            return (Intent) m.invoke(integrador, context, promocao, token, cpf);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean isEasyPromoAvailable() {
        try {
            Class.forName("br.com.ralratro.mobitsplaza.integradoreasypromo.Integrador");
            return true;
        } catch (ClassNotFoundException e) {
            Log.w("IntegradorEasyPromo", "App não tem suporte ao EasyPromo");
            return false;
        }
    }
}
