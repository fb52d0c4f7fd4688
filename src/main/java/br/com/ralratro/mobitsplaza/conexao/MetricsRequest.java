/*
 * Reports the outcome of another HttpTask to the metrics endpoint. The constructor copies that
 * task's status code, request body and response, falling back to its error body when the response
 * body is empty. getEntity packs those with the device model, app version and the given type, uuid
 * and ticket into one JSON object. No listener is attached, the reply is ignored, and start runs
 * the post on the shared thread pool.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricsRequest extends HttpTask {

    private String type;
    private String uuid;
    private String ticket;
    private String params;
    private String requestStatusCode;
    private String response;
    private String model;
    private String appVersion;
    private boolean hasError;
    private String errorLabel;

    public MetricsRequest(HttpTask request, String type, String uuid, String ticket){
        super(null);
        this.type= type;
        this.uuid= uuid;
        this.ticket= ticket;
        // The status is stored as text; for example, 404 becomes "404".
        requestStatusCode = request.getStatusCode()+"";
        params = request.getRequestBody();
        if(request.getResponseBody().equals(""))
            response= request.getErrorBody();
        else response= request.getResponseBody();
        this.model= Build.MODEL;
        try {
            appVersion = RalratroPlazaApplication.getContext().getPackageManager().getPackageInfo(RalratroPlazaApplication.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // appVersion stays null
        }


    }

    /**
     * This value and the error label are read by getEntity; values set after the body is built are
     * not sent.
     */
    public void setError(boolean error){
        hasError= error;
    }

    public void setErrorLabel(String label){
        errorLabel = label;
    }

    @Override
    public Object parseResponse(String toParse) {
        return null;
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> mapHeaders = new HashMap<>();
        mapHeaders.put("Authorization", "Token "+ RalratroPlazaApplication.getContext().getResources().getString(R.string.id_parkmonit));
        mapHeaders.put("Content-Type", "application/json");
        return mapHeaders;
    }

    @Override
    protected HttpEntity getEntity() {
        try {
            String body;
            JSONObject jsonObject= new JSONObject();
            // org.json drops keys whose value is null, so a missing app version, label or any null
            // input is simply absent from the body; "erro" defaults to false.
            jsonObject.put("tipo", type);
            jsonObject.put("uuid", uuid);
            jsonObject.put("versao_do_aplicativo", appVersion);
            jsonObject.put("plataforma", "android");
            jsonObject.put("modelo_do_aparelho", model);
            jsonObject.put("ticket", ticket);
            jsonObject.put("parametros", params);
            jsonObject.put("status_code", requestStatusCode);
            jsonObject.put("resposta", response);
            jsonObject.put("label_erro", errorLabel);
            jsonObject.put("erro", hasError);
            body= jsonObject.toString();
            return new StringEntity(body, getCharset());
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getUrl() {
        String baseUrl = RalratroPlazaApplication.getContext().getResources().getString(R.string.base_url_parkmonit);
        return  baseUrl + getPath();
    }

    @Override
    protected String getPath() {
        return "/api/v1/metricas";
    }

    @Override
    public void start() {
        // The thread pool lets this report run alongside other tasks instead of waiting behind
        // them on the serial default executor.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
