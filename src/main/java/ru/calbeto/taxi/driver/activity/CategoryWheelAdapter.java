package ru.calbeto.taxi.driver.activity;

import android.content.Context;

import ru.calbeto.taxi.driver.app.servicedesk.ServiceItem;
import ru.calbeto.taxi.driver.ui.controls.wheel.adapters.WheelViewAdapter;

/**
 * Service desk categories on the wheel, by name, in the order given.
 */
class CategoryWheelAdapter extends WheelViewAdapter {
	
	CategoryWheelAdapter(SeviceDeskActivity activity, Context context, ServiceItem[] categories) {
		super(context, namesOf(categories));
	}
	
	static String[] namesOf(ServiceItem[] categories) {
		String[] names = new String[categories.length];
		for (int i = 0; i < categories.length; i++) {
			names[i] = categories[i].name;
		}
		return names;
	}
}
