/*
 * Reads the server version from the JSON response at srv.ver, leaving an empty string when either
 * level is missing.
 */
package ru.calbeto.taxi.driver.response;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionResponse extends JsonResponse {
    private String version;

    public VersionResponse(String responseText) {
        super(responseText);
    }

    public String getVersion() {
        return this.version;
    }

    @Override
    protected void parseData(JSONObject data) throws JSONException {
        super.parseData(data);

        // Reset before the checks so a response lacking srv or ver gives "" rather than null.
        this.version = "";

        if(data.has("srv")){
            JSONObject status = data.getJSONObject("srv");

            if(status.has("ver")){
                this.version = status.getString("ver");
            }
        }
    }
}
