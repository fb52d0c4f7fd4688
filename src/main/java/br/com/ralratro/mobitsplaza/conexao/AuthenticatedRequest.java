/*
 * Base for requests that carry a bearer token. Each time headers are built, it reads the cached
 * token and its expiry from shared preferences. If the token is empty or near expiry, it runs a
 * login request on the calling thread, saves the new token and uses it. Subclasses supply the
 * path, which is appended to the base URL resource. The Accept and Content-Type headers are fixed
 * here.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.ralratro.mobitsplaza.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AuthenticatedRequest extends HttpTask {
    private Application application;

    public AuthenticatedRequest(ConnectionListener listener, Application application) {
        super(listener);
        this.application = application;
    }

    // Runs the login request synchronously and stores the new token.
    private String fetchToken(SharedPreferences prefs) {
        // Single-element arrays let the anonymous listener hand back its outcome, since captured
        // locals must be effectively final.
        final CachedToken[] cached = new CachedToken[1];
        final ErroConexaoException[] error = new ErroConexaoException[] { null };
        LoginRequest req = new LoginRequest(new ConnectionListener() {
            @Override
            public void conexaoRetornouComSucesso(HttpTask request) {
                cached[0] = (CachedToken) request.getResult();
            }

            @Override
            public void conexaoRetornouComErro(HttpTask request) {
                error[0] = request.getException();
            }
        }, application);
        // Calling doInBackground and then onPostExecute directly runs the login on the current
        // thread instead of an executor, so the slots are read only after it finishes.
        req.onPostExecute(req.doInBackground());
        if (error[0] != null) {
            // The login failure reaches the caller of getHeaders as the original
            // ErroConexaoException, not wrapped.
            throw rethrow(error[0]);
        }
        cached[0].saveTo(prefs);
        return cached[0].getToken();
    }

    private String getValidToken() {
        SharedPreferences prefs = application.getSharedPreferences(application.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        String token = prefs.getString("linkc_token", "");
        long exp = prefs.getLong("linkc_token_exp", 0);
        CachedToken cached = new CachedToken(token, exp);
        // Example: with nothing stored, the token is "" and the expiry 0, which is both empty and
        // expired, so a login runs.
        if (cached.isEmpty() || cached.isExpired()) {
            token = fetchToken(prefs);
        }
        return token;
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("Accept", "application/vnd.linkc.com.br; version=1");
        // Building headers can therefore perform a network login and can throw that login's error.
        mapHeaders.put("Authorization", String.format("Bearer %s", getValidToken()));
        mapHeaders.put("Content-Type", "application/json");
        return mapHeaders;
    }

    @Override
    protected String getUrl() {
        return application.getString(R.string.base_url_linkc) + getPath();
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Token plus expiry instant, read either from a timestamp string with milliseconds and zone
     * offset or from the millisecond value kept in preferences.
     */
    static class CachedToken {
        private static final String TAG = AuthenticatedRequest.class.getSimpleName();
        private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
                Locale.US);

        private final String token;
        private final Date   expiration;

        CachedToken(String token, String expiration) {
            this.token = token==null?"":token;
            // A null or empty expiry string, like an unparseable one, yields the epoch, which
            // isExpired treats as expired.
            if (expiration != null && !expiration.equals("")) {
                this.expiration = parseDate(expiration);
            } else {
                this.expiration = new Date(0);
            }
        }

        String getToken() {
            return token;
        }

        boolean isEmpty() {
            return token.equals("");
        }

        boolean isExpired() {
            // There are five minutes of margin: a token expiring 4 minutes from now already counts
            // as expired, so it is renewed before it can lapse during a request.
            return expiration.before(new Date(System.currentTimeMillis() + (5 * 60 * 1000)));
        }

        private Date parseDate(String iso) {
            try {
                return DATE_FORMAT.parse(iso);
            } catch (ParseException e) {
                Log.e(TAG, "formatarIso: erro ao ler data salva", e);
            }

            return new Date(0);
        }

        CachedToken(String token, long expiration) {
            this.token = token==null?"":token;
            this.expiration = new Date(expiration);
        }

        void saveTo(SharedPreferences prefs) {
            // These are the same keys getValidToken reads; apply updates the in-memory preferences
            // at once and writes to disk in the background.
            prefs.edit().putString("linkc_token", token).putLong("linkc_token_exp", expiration.getTime()).apply();
        }
    }
}
