package ru.calbeto.taxi.driver.ui.pricing;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.ui.lines.TextLine;

/**
 * Holds the text view of a pricing row and fills it from a TextLine.
 */
public class PricingRowHolder {
	TextView text;

	public PricingRowHolder(View view) {
		text = (TextView) view.findViewById(R.id.text_field_pricing);
	}

	public void bind(Activity activity, TextLine line) {
		text.setText(line.getText(activity));
		text.setTypeface(null, line.getStyle());
	}
}
