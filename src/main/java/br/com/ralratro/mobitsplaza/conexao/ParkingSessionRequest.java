/*
 * Looks up a parking stay by ticket number through an authenticated GET on
 * "/permanencias?ticket=..." and builds a ParkingStay from the whole JSON reply. getRequestBody
 * returns the path, so what the base class reports as the request body is that path, including the
 * ticket number. parseResponse checks no keys itself and passes the entire object to ParkingStay.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.app.Application;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.model.ParkingStay;

public class ParkingSessionRequest extends AuthenticatedRequest {
    private String ticketNumber;

    public ParkingSessionRequest(ConnectionListener listener, Application mainApp, String ticketNumber) {
        super(listener, mainApp);
        this.ticketNumber = ticketNumber;
    }

    @Override
    public String getRequestBody() {
        return getPath();
    }

    @Override
    protected String getPath() {
        return "/permanencias?ticket=" + ticketNumber;
    }

    @Override
    protected ParkingStay parseResponse(String response) throws JSONException {
        // Only JSONException is declared here, so a body that is not a JSON object fails at this
        // parse.
        JSONObject jsonObject = new JSONObject(response);
        ParkingStay ret = new ParkingStay(jsonObject);
        return ret;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }
}
