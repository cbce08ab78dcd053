/*
 * Runs an HTTP request described by a TaskRequest on AsyncTask's background thread and passes the
 * resulting ServerResponse to the request's callback. setParams must be called before execute,
 * because doInBackground reads params.url and params.parameters.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.AsyncTask;

import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.response.ServerResponse;
import ru.calbeto.taxi.driver.response.TaskRequest;
import ru.calbeto.utils.network.http.HttpRequester;

class RequestTask extends AsyncTask<Void, Void, ServerResponse> {
	TaskRequest params;
	final ActivityBase activity;
	
	RequestTask(ActivityBase activity) {
		this.activity = activity;
	}

	@Override
	protected ServerResponse doInBackground(Void... ignore) {
		try {
            String body = HttpRequester.request(params.url, params.parameters);
			// A task cancelled during the request returns an error response instead of the body.
			return (!this.isCancelled()) ? new ServerResponse(body) : new ServerResponse(true, "Задача отменена");
		} catch (Exception e) {
			Logger.warn("err tck", e);
			// Any failure becomes an error response carrying the exception's message.
			return new ServerResponse(true, e.getMessage());
		}
	}
	
	public void setParams(TaskRequest params) {
		this.params = params;
	}

	protected void handleResult(ServerResponse response) {
		// A cancelled task never reaches the callback; a null callback is also skipped.
		if (this.isCancelled()) return;
		if (params.callback != null) {
			params.callback.onResponse(response);
		}
	}

    @Override
    protected void onPostExecute(ServerResponse result) {
        handleResult(result);
    }
}
