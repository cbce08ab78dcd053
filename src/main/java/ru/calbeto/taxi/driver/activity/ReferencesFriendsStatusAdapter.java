/*
 * Adapter listing friend status items. setItems swaps the whole backing Vector and refreshes.
 * getView inflates a fresh row on every call, ignoring convertView. Each row shows the name and
 * date, plus either a completed marker or a "done / plan" text with a two-part weighted bar.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.references.FriendStatusItem;
import ru.calbeto.taxi.driver.media.TextFormat;

class ReferencesFriendsStatusAdapter extends BaseAdapter {
	final ActivityReferences_FriendsStatuses statuses;
	private Vector items = new Vector();

	public ReferencesFriendsStatusAdapter(ActivityReferences_FriendsStatuses statuses) {
		this.statuses = statuses;
	}

	public void setItems(Vector items) {
		// The Vector is stored as passed, so later changes to it appear at the next refresh.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)statuses.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.list_item_references__friend_status, parent, false);
		FriendStatusItem item = (FriendStatusItem)getItem(position);
		TextView tvName = (TextView)v.findViewById(R.id.tvName);
		TextView tvDate = (TextView)v.findViewById(R.id.tvDate);
		TextView tvStatus = (TextView)v.findViewById(R.id.tvStatus);
		View viewCompleted = v.findViewById(R.id.viewComplited);
		int count = item.getDoneCount();
		int plan = item.getPlanCount();
		long date = item.getDate();
		// Status text such as "3 / 4" is built for every row but shown only when the plan is not
		// completed.
		String strStatus = String.format("%d / %d", count, plan);
		String strDate = TextFormat.formatDate(date, "dd.MM.yyyy");
		tvName.setText(item.getName());
		tvDate.setText(strDate);
		if(item.isCompleted()) {   //план выполнен
			tvStatus.setText(" ");
			viewCompleted.setVisibility(View.VISIBLE);
		} else {
			tvStatus.setText(strStatus);
			viewCompleted.setVisibility(View.GONE);
			View barFilled = v.findViewById(R.id.barFilled);
			View barLeft = v.findViewById(R.id.barLeft);
			// This is the fraction done, with a plan of 0 treated as fully done. For example, 3 of
			// 4 gives 0.75, so barFilled gets layout weight 0.25 and barLeft 0.75 in their
			// LinearLayout.
			float percent = plan == 0 ? 1 : (count * 1.0f/(plan * 1.0f));
			LinearLayout.LayoutParams paramsFilled = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1 - percent);
			LinearLayout.LayoutParams paramsEmpty = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, percent);
			barFilled.setLayoutParams(paramsFilled);
			barLeft.setLayoutParams(paramsEmpty);
		}
		return v;
	}
}
