/*
 * Parses a server reply string as JSON into a result, an answer code and a message, then hands the
 * payload to parseData, which subclasses override. The payload is the "data" object when present,
 * otherwise the whole reply; an error result skips it, and any exception marks the response as an
 * error.
 */
package ru.calbeto.taxi.driver.response;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.media.Logger;

public class JsonResponse {
    private String result;
    private int answerCode;
    private String message;

    public JsonResponse(String responseString) {
        try
        {
            // Заменяем последовательность "#\#" перед разбором
            final String text_response = responseString.replace("#\\#", "#-#");

            final JSONObject jObject = new JSONObject(text_response);
            // A missing "result" becomes the empty string, which isError treats as success; a
            // missing "answer_code" leaves answerCode at 0.
            this.result = jObject.has("result") ? jObject.getString("result") : "";
            if(jObject.has("answer_code"))
                this.answerCode = jObject.getInt("answer_code");

            if(jObject.has("msg"))
                this.message = jObject.getString("msg");

            // Read after "msg", so "message" wins when a reply has both.
            if(jObject.has("message"))
                this.message = jObject.getString("message");

            if(isError())
                return;

            // Получаем объект data, а если его нет - весь ответ
            JSONObject dataObject = jObject.has("data")? jObject.getJSONObject("data") : jObject;

            if(dataObject == null)
                throw new NullPointerException("No server answer");

            parseData(dataObject);

        } catch (Exception e) {
            // Failures inside parseData land here too, so a subclass that throws turns the
            // response into an error carrying the exception text.
            Logger.log(e);
            this.result = "ERROR";
            this.message = e.getMessage();
        }
    }

    public boolean isError() {
        return this.result != null && this.result.equalsIgnoreCase("ERROR");
    }

    public String getMessage() {
        return this.message;
    }

    protected void parseData(JSONObject data) throws JSONException {
    }
}
