package ru.calbeto.taxi.driver.activity;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.response.JsonResponse;

/**
 * Answer of the registration API: its data describes the step to show.
 */
class RegisterStepResponse extends JsonResponse {
	JSONObject step;

	RegisterStepResponse(String responseText) {
		super(responseText);
	}

	@Override
	protected void parseData(JSONObject data) throws JSONException {
		super.parseData(data);
		this.step = data;
	}
}
