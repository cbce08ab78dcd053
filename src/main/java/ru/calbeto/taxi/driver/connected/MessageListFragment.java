/*
 * Shows the notification history as a popup list. Entries are read from the NotificationHistory
 * singleton each time onCreateView runs and are handed to a MessageListAdapter, which builds one
 * row per entry. setMessageSource only stores the given source in a field.
 */
package ru.calbeto.taxi.driver.connected;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.notifications.sources.MessageSource;
import ru.calbeto.taxi.driver.ui.NotificationHistory;

public class MessageListFragment extends TariffBaseFragment{
	
	ListView listView;
	MessageSource messageSource;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	

		View result = inflater.inflate(R.layout.fragment_popup_message_list, container, false);
		
		listView = (ListView) result.findViewById(R.id.list);
		result.findViewById(R.id.bottom).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
	    NotificationHistory logger = NotificationHistory.getInstance();
	    
		// The bottom view closes the popup through onBackPressed.
		MessageListAdapter adapter = new MessageListAdapter(this, getActivity(), inflater, logger.getAll());
		listView.setAdapter(adapter);
				
		return result;
	}

	/**
	 * Can be called before or after the view exists, since onCreateView does not depend on it.
	 */
	public void setMessageSource(MessageSource source) {
		this.messageSource = source;
	}	
}
