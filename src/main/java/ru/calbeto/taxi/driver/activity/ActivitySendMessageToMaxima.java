/*
 * Shows the message form: a text field with send and cancel buttons, wired to
 * SendMessageSubmitListener and SendMessageCloseListener. onCreate records the current screen
 * orientation. Unless ServerConfig reports a small screen, it gives both buttons icons looked up
 * through a CommandIconResolver by numeric code.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.ui.IconResolver;
import ru.calbeto.taxi.driver.ui.CommandIconResolver;
import ru.calbeto.taxi.driver.ui.controls.ImgButton;

public class ActivitySendMessageToMaxima extends ActivityBase {

	/**
	 * Starts as portrait and is overwritten in onCreate with the orientation from the current
	 * resource configuration.
	 */
	protected int orientation = Configuration.ORIENTATION_PORTRAIT;
	View sendButton, cancelButton;
	TextView messageText;
	IconResolver drawableProvider;

	@Override
	protected int getLayoutId() {
		return R.layout.message_to_maxima;
	}

	@Override
	protected String getTitleKey() {
		return getString(R.string.message_to_maxima);
	}

	@Override
	protected String getSubtitleKey() {
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		orientation = configuration.orientation;
		drawableProvider = new CommandIconResolver(this);

		sendButton = findViewById(R.id.id_smm_btn_send);
		cancelButton = findViewById(R.id.id_smm_btn_cancel);
		messageText = (TextView) findViewById(R.id.id_smm_message);

		cancelButton.setOnClickListener(new SendMessageCloseListener(this));
		sendButton.setOnClickListener(new SendMessageSubmitListener(this));

		if (!ServerConfig.getInstance().isSmallScreen(this)) {
			setButtonIcon(sendButton, 37, orientation);
			setButtonIcon(cancelButton, 7, orientation);
		}
	}

	/**
	 * Leaves the button untouched when the code is 0 or the view is not an ImgButton. When there
	 * is no resolver, drawable id 0 is passed to setDrawable.
	 */
	private void setButtonIcon(View button, int icon, int orientation) {
		if (icon == 0) {
			return;
		}
		int drawable;
		if (!(button instanceof ImgButton))
			return;
		ImgButton imgButton = (ImgButton) button;
		drawable = drawableProvider == null ? 0 : drawableProvider
				.iconForCode(icon);
		imgButton.setDrawable(drawable);
	}
}
