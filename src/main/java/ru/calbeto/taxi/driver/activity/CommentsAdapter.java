/*
 * Backs the list of photos with comments. Each entry is a Map holding a Bitmap under "image" and a
 * String under "comment", and one extra last row is an add button. getView inflates one of two row
 * layouts, wires listeners that find their entry through a view id equal to the row position, and
 * fills row contents. Photos arrive through addItem for new entries, or through setSelectedPhoto
 * when selectedIndex marks an entry being replaced. requestPhotoPermissions either opens the
 * activity's photo source dialog or posts a permission request on the MessageBus.
 */
package ru.calbeto.taxi.driver.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.calbeto.observer.MessageBus;
import ru.calbeto.observer.PermissionRequest;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.utils.permissions.codes.RequestCodes;

class CommentsAdapter extends BaseAdapter {
	
	private ActivityImageWithComments callback;
	private LayoutInflater inflater;
	ArrayList items = new ArrayList();
	/**
	 * Index of the entry whose photo is being replaced, or -1 when a new photo should be appended;
	 * setSelectedPhoto resets it to -1 after use.
	 */
	public int selectedIndex = -1;
	final ActivityImageWithComments activity;

	public CommentsAdapter(ActivityImageWithComments owner, ActivityImageWithComments callback) {
		super();
		activity = owner;
		inflater = (LayoutInflater)owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.callback = callback;
	}

	/**
	 * All three permissions must already be granted to go straight to the dialog. Otherwise a
	 * request with a fresh code from RequestCodes.next() is posted, tagged with
	 * ActivityImageWithComments as sender. Failures are logged as a warning.
	 */
	void requestPhotoPermissions() {
		try {
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
							ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				callback.showPhotoSourceDialog();
				return;
			}
			
			PermissionRequest pr = new PermissionRequest(
					RequestCodes.next(),
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA }, activity.getString(R.string.request_permission_for__storage_and_photo),
					new String[0]);
			pr.sender = ActivityImageWithComments.class;
			MessageBus.post(pr);
		} catch (Exception e) {
			ErrorLogger.logWarning("Не удалось получить снимок", e);
		}
	}
	
	public void setSelectedPhoto(Bitmap photo) {
		// An out-of-range selectedIndex, including -1, leaves both the list and the index
		// unchanged.
		if (selectedIndex >= 0 && selectedIndex < items.size()) {
			Map item = (Map)items.get(selectedIndex);
			item.put("image", photo);
			selectedIndex = -1;
			notifyDataSetChanged();
		}
	}
	
	void addItem(Bitmap image, String comment) {
		Map item = new HashMap();
		item.put("image", image);
		item.put("comment", comment);
		items.add(item);
		
		notifyDataSetChanged();
		// Tells the activity to update its send button after the entry count changes.
		activity.updateSendButton();
	}

	public ArrayList getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// One row more than there are entries, because the last position is the add button: 2
		// photos give 3 rows, with the button at position 2.
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add-button row has no backing entry, so it yields null.
		if (position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 1 is the trailing add-button row and type 0 a photo entry; getViewTypeCount's 2
		// covers exactly these two values.
		return (position == items.size() ? 1 : 0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		CommentViewHolder itemHolder = null;
		// Fetched before inflation because the focus listener of a newly built photo row is given
		// this entry.
		Map item = itemViewType == 1 ? null : (Map)items.get(position);
		
		if (convertView == null) {
			switch (itemViewType) {
				case 0: {
					convertView = inflater.inflate(R.layout.image_with_comment_item, null);
					itemHolder = new CommentViewHolder();
					itemHolder.image = (ImageView)convertView.findViewById(R.id.id_iwc_image);
					itemHolder.comment = (TextView)convertView.findViewById(R.id.id_iwc_comment);
					itemHolder.comment.setOnFocusChangeListener(new CommentFocusListener(this, item));
					
					itemHolder.removeButton = convertView.findViewById(R.id.id_iwc_btn_remove);
					itemHolder.removeButton.setOnClickListener(new RemoveClickListener(this));
					
					itemHolder.changeButton = convertView.findViewById(R.id.id_iwc_btn_change);
					itemHolder.changeButton.setOnClickListener(new ChangePhotoClickListener(this));
					
					break;
				}
				
				case 1: {
					convertView = inflater.inflate(R.layout.button_app, null);
					TextView tvButton = (TextView)convertView;
					tvButton.setText("Добавить");
					tvButton.setMinimumHeight(activity.getResources().getDimensionPixelSize(R.dimen.buttons_height));
					convertView.setOnClickListener(new AddPhotoClickListener(this));
					break;
				}
			}
			// Button rows store a null tag, so a recycled button row gets a null holder and skips
			// the content update below.
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (CommentViewHolder)convertView.getTag();
		}
		
		if (itemHolder != null) {
			itemHolder.image.setImageBitmap((Bitmap)((Map)items.get(position)).get("image"));
			itemHolder.comment.setText((String)((Map)items.get(position)).get("comment"));
			// Ids are reset to the position on every bind, so the focus, remove and change
			// listeners on a recycled row address the entry now shown.
			itemHolder.comment.setId(position);
			itemHolder.removeButton.setId(position);
			itemHolder.changeButton.setId(position);
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
