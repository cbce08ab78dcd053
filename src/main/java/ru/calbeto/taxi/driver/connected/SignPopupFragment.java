/*
 * Popup with two controls that send an answer code for an order through ServiceAccessor: the
 * positive control sends 1 and the negative control sends -1, each with the stored order id.
 */
package ru.calbeto.taxi.driver.connected;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceAccessor;

public class SignPopupFragment extends TariffBaseFragment {

	String orderId;

	private void sendSign(int answer){	
		ServiceAccessor.getInstance().sendTextWithCode(orderId, answer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.fragment_popup_client_sign, container, false);

		result.findViewById(R.id.sign_positive).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendSign(1);	
			}
		});	
		
		result.findViewById(R.id.sign_negative).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendSign(-1);
			}
		});	
		
		return result;
	}
	
	/**
	 * Must be set before either control is tapped, because sendSign reads orderId at click time;
	 * the popup stays open after sending, so each tap sends again.
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
