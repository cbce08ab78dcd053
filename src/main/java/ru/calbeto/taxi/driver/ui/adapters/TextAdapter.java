/*
 * Binds a list of objects to list_item_text rows, putting each object's toString text into its
 * id_lit_text view.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

public class TextAdapter extends ArrayAdapter {

	public TextAdapter(Context context, List objects) {
		super(context, R.layout.list_item_text,R.id.id_lit_text,objects);
	
	}
}
