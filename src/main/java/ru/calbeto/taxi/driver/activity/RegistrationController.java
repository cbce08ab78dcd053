package ru.calbeto.taxi.driver.activity;

import android.graphics.Bitmap;

import java.util.Vector;

import ru.calbeto.taxi.driver.request.ApiRequest;
import ru.calbeto.taxi.driver.request.MultiValuesRequest;
import ru.calbeto.taxi.driver.request.PhotoRequest;
import ru.calbeto.taxi.driver.request.SingleValueRequest;
import ru.calbeto.utils.net.http.IdGenerator;
import ru.calbeto.utils.network.http.BaseRequest;
import ru.calbeto.utils.network.http.HttpRequester;
import ru.calbeto.utils.network.http.RequestListener;

/**
 * Self-registration over the driver API: every call names the step shown now (process), the step
 * wanted (step) and whether a value of the shown step goes along (action 1) or not (action 0). The
 * answer describes the step to show next; only the answer to the latest call is used.
 */
class RegistrationController implements RequestListener {
	static final int ACTION_OPEN = 0;
	static final int ACTION_SEND = 1;

	final ActivityRegister register;
	long requestId;
	int currentStep;
	String login = "";
	String password = "";
	/**
	 * Form values held for the next form step (the form handlers clear it).
	 */
	Vector values;

	RegistrationController(ActivityRegister register) {
		this.register = register;
	}

	void openStep(String registrationId, String login, String password, int step) {
		execute(new SingleValueRequest(IdGenerator.nextRequestId(), this, registrationId, currentStep, step, ACTION_OPEN), login, password);
	}

	void sendValue(String registrationId, String login, String password, int step, String value) {
		execute(new SingleValueRequest(IdGenerator.nextRequestId(), this, registrationId, currentStep, step, ACTION_SEND, value), login, password);
	}

	void sendValue(String registrationId, String login, String password, int step, Vector items) {
		execute(new MultiValuesRequest(IdGenerator.nextRequestId(), this, registrationId, currentStep, step, ACTION_SEND, items), login, password);
	}

	void sendValue(String registrationId, String login, String password, int step, Bitmap photo) {
		execute(new PhotoRequest(IdGenerator.nextRequestId(), registrationId, currentStep, step, ACTION_SEND, photo, this), login, password);
	}

	void setValues(Vector values) {
		this.values = values;
	}

	void cancel() {
		if (requestId != 0) {
			HttpRequester.cancel(requestId);
		}
	}

	private void execute(ApiRequest request, String login, String password) {
		cancel();
		this.login = login;
		this.password = password;
		requestId = request.getId();
		register.showWaitingForResponse();
		try {
			HttpRequester.execute(request);
		} catch (IllegalArgumentException e) {
			// Запрос не собрать (нет адреса сервера): как и не прошедший, он показывает ошибку шага
			onRequestFailed(request, e.getMessage());
		}
	}

	@Override
	public void onRequestCompleted(BaseRequest request) {
		if (request.getId() != requestId) {
			return;
		}
		final String answer = request.getResponse();
		register.handler.post(new Runnable() {
			@Override
			public void run() {
				register.dismissWaiting();
				register.showStep(answer);
			}
		});
	}

	@Override
	public void onRequestFailed(BaseRequest request, final String error) {
		if (request.getId() != requestId) {
			return;
		}
		register.handler.post(new Runnable() {
			@Override
			public void run() {
				register.dismissWaiting();
				register.showAlert(error);
			}
		});
	}
}
