/*
 * Finds the device position over the network from nearby cell and Wi-Fi data. prepare() must run
 * before run(): it builds the JSON request, and run() sends it only when that request exists.
 * run() always creates a fresh result, marks it as failed until a position is parsed, and passes
 * it to the listener on the same thread. The result can be read through getResult() afterwards and
 * is null until run() has been called.
 */
package ru.calbeto.location.geocoder;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.utils.geo.location.LocationResultListener;
import ru.calbeto.utils.geo.location.LocationResult;

/**
 * One request to the Yandex locator: the visible GSM cell and Wi-Fi networks are sent with the
 * API key, the answer is the network position. prepare() collects the networks, run() asks (on
 * the caller's thread) and gives the result to the listener, if any. The locator's address is the
 * app config's "locator_url"; without it the request fails.
 */
public class YandexLocatorTask implements Runnable {
    final Context context;
    final LocationResultListener listener;
    final String uuid;
    final String apiKey;
    /**
     * Set by prepare(); it stays null when prepare() has not run or has failed, and in both cases
     * run() sends nothing.
     */
    JSONObject request;
    LocationResult result;

    public YandexLocatorTask(Context context, LocationResultListener listener, String uuid, String apiKey) {
        this.context = context;
        this.listener = listener;
        this.uuid = uuid;
        this.apiKey = apiKey;
    }

    public void prepare() {
        try {
            request = new JSONObject();
            JSONObject common = new JSONObject();
            common.put("version", "1.0");
            common.put("api_key", apiKey);
            // The uuid is optional and is left out when it is null or empty.
            if (uuid != null && uuid.length() > 0) {
                common.put("uuid", uuid);
            }
            request.put("common", common);

            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephony == null ? null : telephony.getNetworkOperator();
            // The operator string must be longer than three characters, so that the part after the
            // country code is never empty. No cell is added unless the current location is a GSM
            // cell.
            if (operator != null && operator.length() > 3 && telephony.getCellLocation() instanceof GsmCellLocation) {
                GsmCellLocation cell = (GsmCellLocation) telephony.getCellLocation();
                JSONObject gsm = new JSONObject();
                // The first three digits are the country code and the rest is the operator id; for
                // example, "25001" gives 250 and 1.
                gsm.put("countrycode", Integer.parseInt(operator.substring(0, 3)));
                gsm.put("operatorid", Integer.parseInt(operator.substring(3)));
                gsm.put("cellid", cell.getCid());
                gsm.put("lac", cell.getLac());
                request.put("gsm_cells", new JSONArray().put(gsm));
            }

            // The Wi-Fi service is taken from the application context rather than from the given
            // context.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> networks = wifi == null ? null : wifi.getScanResults();
            // An empty or missing scan list leaves wifi_networks out of the request, so it may
            // hold only the cell or only the common block.
            if (networks != null && networks.size() > 0) {
                JSONArray list = new JSONArray();
                for (ScanResult network : networks) {
                    JSONObject item = new JSONObject();
                    item.put("mac", network.BSSID);
                    item.put("signal_strength", network.level);
                    list.put(item);
                }
                request.put("wifi_networks", list);
            }
        } catch (Exception e) {
            request = null;
        }
    }

    @Override
    public void run() {
        result = new LocationResult();
        // The result stays failed unless a position is parsed. When the request or the URL is
        // missing, the listener gets this failed result with a null description.
        result.failed = true;
        String url = ServerConfig.getInstance().getConfigString(context, "locator_url", "");
        if (request != null && url.length() > 0) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Each timeout is 15 seconds, one for connecting and one for reading.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                // The JSON is URL-encoded and sent as the form field json in the POST body.
                out.write(("json=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes("UTF-8"));
                out.close();

                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                // Reading stops when read returns -1 at the end of the stream.
                while ((count = in.read(buffer)) > 0) {
                    body.write(buffer, 0, count);
                }
                in.close();
                connection.disconnect();

                JSONObject answer = new JSONObject(body.toString("UTF-8"));
                JSONObject position = answer.optJSONObject("position");
                if (position != null) {
                    // getString throws when latitude or longitude is absent; the catch below then
                    // records the message, and the result stays failed.
                    result.latitude = position.getString("latitude");
                    result.longitude = position.getString("longitude");
                    result.accuracy = position.optString("precision");
                    result.description = position.optString("type");
                    result.failed = false;
                } else {
                    JSONObject error = answer.optJSONObject("error");
                    // Without a position, the description is the server's error message, or null
                    // when the answer holds no error object.
                    result.description = error == null ? null : error.optString("message");
                }
            } catch (Exception e) {
                // Network, HTTP and JSON errors all end here with failed still set.
                result.description = e.getMessage();
            }
        }
        if (listener != null) {
            // The listener is called whether or not the lookup succeeded, so it must check
            // result.failed.
            listener.onLocationResult(result);
        }
    }

    public LocationResult getResult() {
        return result;
    }
}
