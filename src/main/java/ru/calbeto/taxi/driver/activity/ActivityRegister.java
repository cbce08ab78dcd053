package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.connected.DialogHost;
import ru.calbeto.taxi.driver.connected.TariffBaseFragment;
import ru.calbeto.taxi.driver.fields.FieldConfig;
import ru.calbeto.taxi.driver.fields.FieldTypeParser;
import ru.calbeto.taxi.driver.fields.FieldsStepContent;
import ru.calbeto.taxi.driver.fields.FieldsStepFragment;
import ru.calbeto.taxi.driver.fields.InitStepFragment;
import ru.calbeto.taxi.driver.fields.PhotoField;
import ru.calbeto.taxi.driver.fields.PhotoInputFragment;
import ru.calbeto.taxi.driver.fields.RegisterStepFragment;
import ru.calbeto.taxi.driver.fields.TextStepContent;
import ru.calbeto.taxi.driver.fields.TextStepFragment;
import ru.calbeto.taxi.driver.fields.ValueInputFragment;
import ru.calbeto.taxi.driver.fields.WebStepContent;
import ru.calbeto.taxi.driver.fields.WebStepFragment;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.model.FieldItem;
import ru.calbeto.taxi.driver.register.PhotoFieldData;
import ru.calbeto.taxi.driver.register.RegisterCountField;
import ru.calbeto.taxi.driver.register.RegisterListField;
import ru.calbeto.taxi.driver.register.RegisterRangeField;
import ru.calbeto.taxi.driver.register.RegisterTextField;

/**
 * Self-registration of a new driver: shows the steps the server sends, one fragment each, and
 * passes the bus messages to the step shown.
 */
public class ActivityRegister extends ActivityBase implements DialogHost {
	RegistrationController registration;
	RegisterStepFragment currentStep;
	TextView alertView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected String getTitleKey() {
		return getString(R.string.self_register__title);
	}

	@Override
	protected String getSubtitleKey() {
		return "";
	}

	@Override
	protected void onAfterCreate() {
		alertView = (TextView) findViewById(R.id.register_alert);
		registration = new RegistrationController(this);
		MessageBus.register(handler);

		showFragment(new InitStepFragment());
		registration.openStep("", "", "", 1);
	}

	@Override
	protected void onDestroy() {
		MessageBus.unregister(handler);
		registration.cancel();
		super.onDestroy();
	}

	@Override
	public void onPageCreated(TariffBaseFragment fragment) {
		if (fragment instanceof RegisterStepFragment) {
			currentStep = (RegisterStepFragment) fragment;
		}
	}

	@Override
	protected void handleServiceMessage(BusMessage mo) {
		if (currentStep != null && currentStep.handleEvent(mo)) {
			return;
		}
		super.handleServiceMessage(mo);
	}

	/**
	 * Text under the title: the server's error, empty while a step is asked for.
	 */
	void showAlert(String text) {
		alertView.setText(text);
		alertView.setVisibility(TextFormat.isEmptyText(text) ? View.GONE : View.VISIBLE);
	}

	void showFragment(RegisterStepFragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.register_step, fragment).commitAllowingStateLoss();
	}

	/**
	 * Builds the step of a server answer: kind text, web, fields, value or photo, the buttons'
	 * captions (cancel, ready) and steps (prev, next), the registration id and the account.
	 */
	void showStep(String answer) {
		if (destroyed) {
			return;
		}
		RegisterStepResponse response = new RegisterStepResponse(answer);
		if (response.isError() || response.step == null) {
			showAlert(response.getMessage());
			return;
		}
		try {
			JSONObject step = response.step;
			String uid = step.optString("uid");
			String login = step.optString("login", registration.login);
			String password = step.optString("password", registration.password);
			int prev = step.optInt("prev");
			int next = step.optInt("next");
			String kind = step.optString("kind");
			String cancel = step.optString("cancel");
			String ready = step.optString("ready");

			RegisterStepFragment fragment;
			if (kind.equals("text")) {
				RegisterCountField data = new RegisterCountField(uid, login, password, prev, next);
				TextStepFragment f = new TextStepFragment();
				f.setStep(new TextStepContent(cancel, ready, step.optString("text"), step.optBoolean("html"),
						new TextStepBackHandler(this, data), new TextStepNextHandler(this, data)));
				fragment = f;
			} else if (kind.equals("web")) {
				RegisterRangeField data = new RegisterRangeField(uid, login, password, prev, next);
				WebStepFragment f = new WebStepFragment();
				f.setStep(new WebStepContent(cancel, ready, step.getString("url"),
						new WebStepBackHandler(this, data), new WebStepNextHandler(this, data)));
				fragment = f;
			} else if (kind.equals("fields")) {
				RegisterListField data = new RegisterListField(uid, login, password, prev, next);
				Vector items = new Vector();
				JSONArray list = step.getJSONArray("items");
				for (int i = 0; i < list.length(); i++) {
					JSONObject field = list.getJSONObject(i);
					items.add(new FieldItem(field.getString("key"), field.optString("title"),
							FieldTypeParser.parseFieldType(field.optString("type", "text")), field.optBoolean("required"),
							field.optString("format", null), field.optString("value")));
				}
				FieldsStepFragment f = new FieldsStepFragment();
				f.setStep(new FieldsStepContent(cancel, ready, items,
						new FieldsStepSendHandler(this, data), new FieldsStepBackHandler(this, data)));
				fragment = f;
			} else if (kind.equals("value")) {
				RegisterTextField data = new RegisterTextField(uid, login, password, prev, next,
						step.optString("prefix"), step.optBoolean("empty_allowed"));
				String prefsKey = step.optString("prefs_key");
				String value = step.optString("value");
				if (TextFormat.isEmptyText(value) && !TextFormat.isEmptyText(prefsKey)) {
					value = prefs.getString(prefsKey, "");
				}
				ValueInputFragment f = new ValueInputFragment();
				f.setConfig(new FieldConfig(cancel, ready, step.optString("caption"), step.optString("hint"), value,
						data.getPrefix(), FieldTypeParser.parseFieldType(step.optString("type", "text")), step.optString("mask"),
						prefsKey, new ValueStepSendHandler(this, data), new ValueStepBackHandler(this, data)));
				fragment = f;
			} else if (kind.equals("photo")) {
				PhotoFieldData data = new PhotoFieldData(uid, login, password, prev, next, cancel, ready,
						step.optString("title"), step.optString("hint"), step.optBoolean("required"),
						step.optInt("min"), step.optInt("max"), step.optInt("code"));
				PhotoInputFragment f = new PhotoInputFragment(ActivityRegister.class);
				f.setPhotoConfig(new PhotoField(data, new PhotoStepSendHandler(this, data), new PhotoStepBackHandler(this, data)));
				fragment = f;
			} else {
				showAlert(step.optString("text"));
				return;
			}
			registration.currentStep = step.optInt("step");
			showAlert(response.getMessage());
			showFragment(fragment);
		} catch (JSONException e) {
			showAlert(e.getMessage());
		}
	}
}
