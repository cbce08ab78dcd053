package ru.calbeto.taxi.driver.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.PermissionResult;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.FileUtils;
import ru.calbeto.taxi.driver.service.ServiceAccessor;

/**
 * Photos with comments. Send hands the rows ("image", "comment") to the service as one MMS.
 */
public class ActivityImageWithComments extends ActivityBase {

	ActivityImageWithComments instance;
	CommentsAdapter commentsAdapter;
	View sendButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_image_with_comments;
	}

	@Override
	protected String getTitleKey() {
		return getString(R.string.image_with_comments__title);
	}

	@Override
	protected String getSubtitleKey() {
		return "";
	}

	@Override
	protected void onAfterCreate() {
		instance = this;
		commentsAdapter = new CommentsAdapter(this, this);
		((ListView) findViewById(R.id.items)).setAdapter(commentsAdapter);

		sendButton = findViewById(R.id.btnSend);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the comment being edited is saved when its field loses focus
				View focused = getCurrentFocus();
				if (focused != null) focused.clearFocus();
				ServiceAccessor.getInstance().sendMms(commentsAdapter.getItems());
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		updateSendButton();

		// permission requests and results come through the service
		ServiceAccessor.getInstance().registerListener(handler);
	}

	/**
	 * Asks for the photo source: item 0 camera, item 1 gallery.
	 */
	void showPhotoSourceDialog() {
		PhotoSourceListener listener = new PhotoSourceListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new CharSequence[] { getString(R.string.image_source__camera), getString(R.string.image_source__gallery) }, listener);
		builder.setNegativeButton(R.string.command_cancel, listener);
		builder.show();
	}

	/**
	 * Rows changed: sending needs at least one photo.
	 */
	void updateSendButton() {
		sendButton.setEnabled(commentsAdapter.getItems().size() > 0);
	}

	@Override
	protected void handleServiceMessage(BusMessage msg) {
		if (msg.code == 60) {
			// the photo source is asked only when every permission asked for was granted
			int[] grantResults = ((PermissionResult) msg).grantResults;
			if (grantResults == null || grantResults.length == 0) {
				return;
			}
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}
			showPhotoSourceDialog();
			return;
		}
		super.handleServiceMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 65282 || requestCode == 65283) {
			if (resultCode != RESULT_OK || (requestCode == 65283 && (data == null || data.getData() == null))) {
				return;
			}
			RequestCreator photoSource = requestCode == 65282 ? Picasso.get().load(new File(FileUtils.cameraPhotoPath)) : Picasso.get().load(data.getData());
			new Thread(new PhotoLoader(this, photoSource)).start();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		ServiceAccessor.getInstance().detachListener(handler, false);
		super.onDestroy();
	}
}
