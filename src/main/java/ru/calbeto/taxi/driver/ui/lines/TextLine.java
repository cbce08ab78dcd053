package ru.calbeto.taxi.driver.ui.lines;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.ui.pricing.PricingRowHolder;

/**
 * One line of the trip pricing list (TripInfoItem.getLines()), drawn as a text row. Style 0 is
 * plain, any other style is bold.
 */
public class TextLine {
	protected String text;
	protected int style;

	public TextLine(String text) {
		this(text, 0);
	}

	public TextLine(String text, int style) {
		this.text = text;
		this.style = style;
	}

	public String getText(Context context) {
		return text;
	}

	public int getStyle() {
		return style == 0 ? Typeface.NORMAL : Typeface.BOLD;
	}

	public int getLayoutId() {
		return R.layout.list_item_pricing;
	}

	public PricingRowHolder createHolder(View view) {
		return new PricingRowHolder(view);
	}
}
