/*
 * Requests the device list with a POST that has no body, from a server whose base URL comes from
 * the base_url_fulllab string resource, and returns the devices as a set of identifier strings.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.R;

public class DeviceListRequest extends HttpTask {

    private Context context;

    public DeviceListRequest(Context context, ConnectionListener connectionListener) {
        super(connectionListener);
        this.context = context;
    }

    @Override
    protected Object parseResponse(String string) throws JSONException {
        JSONObject json = new JSONObject(string);
        JSONArray resultList = new JSONArray();
        // Without a "result" key the loop runs over an empty array and an empty set is returned.
        if (json.has("result"))
            resultList = json.getJSONArray("result");

        // Each device is keyed as "major#minor"
        Set<String> devices = new HashSet<String>();
        for (int i = 0; i < resultList.length(); i++) {
            JSONObject device = resultList.getJSONObject(i);
            // Major and minor are read as strings, so numeric values work too. Duplicates collapse
            // because the result is a Set: two entries with major 1 and minor 5 yield the single
            // key "1#5".
            devices.add(device.getString("major") + "#" + device.getString("minor"));
        }

        return devices;
    }

    @Override
    protected String getUrl() {
        return context.getString(R.string.base_url_fulllab) + getPath();
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }

    @Override
    protected String getPath() {
        return "/devices/list";
    }
}
