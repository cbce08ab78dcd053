package ru.calbeto.taxi.driver.activity;

import org.json.JSONObject;

import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.response.ServerResponse;
import ru.calbeto.taxi.driver.response.ServerResponseListener;
import ru.calbeto.utils.net.http.JsonUtils;

/**
 * Posts sessionCounter as an event only for a non-empty body that JsonUtils.isOk accepts. Error
 * responses, empty bodies and parse failures are ignored; parse failures are also logged.
 */
class ReplyReadCallback implements ServerResponseListener {
	final SeviceDeskMessagesActivity activity;
	final int sessionCounter;
	
	ReplyReadCallback(SeviceDeskMessagesActivity activity, int sessionCounter) {
		this.activity = activity;
		this.sessionCounter = sessionCounter;
	}

	@Override
	public void onResponse(ServerResponse response) {
		if (!response.error) {
            String body = response.body;
            if (!TextFormat.isEmptyText(body)) {
                try {
                    JSONObject json = new JSONObject(body);
                    if (JsonUtils.isOk(json)) {
                        activity.postEvent(sessionCounter);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }
	}
}
