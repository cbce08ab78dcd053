/*
 * Shows one message with an optional title, plus a close control that triggers the activity's back
 * handling. The text is set through setTitleAndMessage and is read only in onCreateView, so it
 * must be set before the view is created.
 */
package ru.calbeto.taxi.driver.connected;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.Templates;
import ru.calbeto.taxi.driver.media.TextFormat;

public class MessagePopupFragment extends TariffBaseFragment {

	String message;
	String title;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.fragment_popup_message2, container, false);
				
		result.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		// An empty title, as TextFormat.isEmptyText judges it, hides the title view instead of
		// showing a blank line.
		if (TextFormat.isEmptyText(title))
			setViewVisibility(result.findViewById(R.id.title), View.GONE);
		else{		
			((TextView) result.findViewById(R.id.title)).setText(title);
		}
		
		((TextView) result.findViewById(R.id.message)).setText(Templates.expand(message));
				
		return result;
	}

	public void setTitleAndMessage(String title, String message){
		this.message = message;
		this.title = title;
	}
}
