/*
 * Lists every phone entry in the device contacts, lets the user toggle entries, and opens the SMS
 * app addressed to the chosen numbers with the referral SMS text as the body. onAfterCreate finds
 * the views, shows the waiting indicator, hides the list and posts a ContactsLoadRunnable to
 * handler. loadContacts then reads the contacts, builds the adapter and swaps the indicator for
 * the list. Item clicks toggle selection in the shared adapter, and a send click builds the intent
 * from that selection and then clears it.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.model.ReferralInfo;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;

public class ActivityContactSelector extends ActivityBase {

	View waitingIndicator;
	TextView sendButton;
	ListView contactList;

	View bottomBar;
	ContactsAdapter adapter;

	/**
	 * Passed to startActivityForResult in sendSms; onActivityResult swallows results carrying this
	 * code.
	 */
	final int requestCode = 1;

	private void sendSmsToSelected() {
		ReferralInfo rc = ServiceAccessor.getInstance().getReferralInfo();
		// With no referral info the SMS body is an empty string rather than null.
		sendSms(adapter.getSelected(), rc == null ? "" : rc.getSmsText());
		// Cleared after the SMS activity is started, so the next send starts from an empty
		// selection.
		adapter.clearSelection();
	}

	final void loadContacts() {

		try {

			Vector<ContactItem> contacts = new Vector<ContactItem>();
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; // Content provider Uri.
			String[] projection = new String[] {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // Display name.
					ContactsContract.CommonDataKinds.Phone.NUMBER ,// Telephone number.
			};
			String selection = null;
			String[] selectionArgs = null;
			// One cursor row per phone number, sorted by display name, so a contact with two
			// numbers appears twice.
			String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
			// Run the query.
			ContentResolver cr = getContentResolver();

			Cursor cs = cr.query(uri, projection, selection, selectionArgs, sortOrder);

			// Column indices are looked up once, outside the loop, and reused for every row.
			int nameIndex = cs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int phoneIndex = cs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

			cs.getColumnNames();
			// moveToFirst is false for an empty result, leaving contacts empty and the list empty.
			if(cs.moveToFirst())
			{
				do {
					String name = cs.getString(nameIndex);
					String phone = cs.getString(phoneIndex);

					ContactItem item = new ContactItem(this, name, phone);
					contacts.add(item);
				} while (cs.moveToNext());
			}
			cs.close();

			waitingIndicator.setVisibility(View.GONE);
			adapter = new ContactsAdapter(this); 
			adapter.setItems(contacts);
			adapter.setSelectionListener(new ContactsSelectionHandler(this));
			contactList.setAdapter(adapter);
			contactList.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	final void onSendClick() {

		try {

			// Before loadContacts has built the adapter it is null; the resulting exception is
			// caught and logged below.
			sendSmsToSelected();			
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity__contacts_selector;
	}

	void onItemPicked(AdapterView parent, View view, int position, long id)
	{
		try
		{
			// Reads the item through the parent rather than by index into the adapter, then
			// toggles it in the adapter's selection.
			Object obj = parent.getItemAtPosition(position);
			this.adapter.toggleSelection((ContactItem)obj);

		}
		catch (Exception e)
		{
			Logger.log(e);
		}
	}

	/**
	 * The address holds the selected contacts' phones separated by ';' and is empty when nothing
	 * is selected.
	 */
	private void sendSms(Vector contacts, String message) {
		StringBuilder recipients = new StringBuilder();
		for (int i = 0; i < contacts.size(); i++) {
			if (!TextFormat.isEmptyText(recipients.toString())) {
				recipients.append(";");
			}
			recipients.append(((ContactItem)contacts.elementAt(i)).getPhone());
		}
		Intent sendIntent;
		// KitKat and later address the SMS app through an empty smsto: URI; earlier versions
		// select it by MIME type.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse("smsto:"));
		} else {
			sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setType("vnd.android-dir/mms-sms");
		}
		sendIntent.putExtra("address", recipients.toString());
		sendIntent.putExtra("sms_body", message);
		startActivityForResult(sendIntent, requestCode);
	}

	@Override
	protected void onAfterCreate()
	{
		super.onAfterCreate();

		this.waitingIndicator = findViewById(R.id.waitingIndicator);
		this.waitingIndicator.setVisibility(View.VISIBLE);


		bottomBar = findViewById(R.id.bottom);
		sendButton = (TextView)findViewById(R.id.btnSend);
		// The send button may be absent from the layout, in which case no click listener is
		// attached.
		if (sendButton != null) {
			sendButton.setOnClickListener(new ContactSelectorClickListener(this));
		}
		contactList = (ListView)findViewById(R.id.items);
		contactList.setVisibility(View.INVISIBLE);
		contactList.setOnItemClickListener(new ContactClickListener(this));

		// Posted only after every view is found, because loading writes to waitingIndicator and
		// contactList.
		handler.post(new ContactsLoadRunnable(this));
	}

	@Override
	protected String getTitleKey() {
		return "";
	}

	@Override
	protected String getSubtitleKey() {
		return "";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Results for the SMS request stop here without reaching the base class; other codes fall
		// through to super.
		case 1:
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
