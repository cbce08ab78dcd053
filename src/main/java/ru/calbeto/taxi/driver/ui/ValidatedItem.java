/*
 * A form panel of view type 4 that holds a vector of FieldEntry fields. A field whose title ends
 * with "*" counts as required. isValid and getErrorMessage walk the fields in order and stop at
 * the first required field with an empty display value. readOnly changes only through setReadOnly
 * and is reported by both isReadOnly and isConfirmed.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.taxi.driver.app.CharFilter;
import ru.calbeto.taxi.driver.tablecache.StringResources;
import ru.calbeto.taxi.driver.media.TextFormat;

public class ValidatedItem extends CustomizableContentPanel {
	String title;
	boolean showTotal;
	final int hiddenKeyCode;
	boolean readOnly;
	public boolean selectable;
	Vector fields;
	boolean required;
	/**
	 * Holds the index given to the public constructors; the panel itself is created with index -1.
	 */
	public int code;

	protected ValidatedItem(int index, String title, Hashtable labelCache, Vector itemDefs, Integer commandCode, Vector extraContent) {
		super(index, (byte) 0, 0, title, null, "", labelCache, itemDefs, commandCode.intValue(), extraContent, false);
		// Fixed at 50, so isItemHidden hides exactly key code 50.
		hiddenKeyCode = 50;
		readOnly = false;
		viewType = 4;
	}

	public ValidatedItem(Context context, int index, String title, boolean required, Vector fieldDefs,
			boolean showTotal) {
		// The panel gets index -1, command code 0, a ResourceMap for labels and the item codes {7,
		// 50} as filtered by CharFilter.filterAvailable.
		this(-1, title, new ResourceMap(context), CharFilter.filterAvailable(new int[] { 7, 50 }), Integer.valueOf(0),
				null);
		this.title = title;
		this.required = required;
		// The caller's Vector is kept by reference, so later changes to it show up in validation
		// and valueAt.
		fields =fieldDefs;
		this.showTotal = showTotal;
		code = index;
	}

	public ValidatedItem(Context context, String title, boolean required, Vector fields, boolean showTotal) {
		this(context, 0, title, required, fields, showTotal);
	}

	public final boolean isReadOnly() {
		return readOnly;
	}

	public Object valueAt(Context context, int index) {
		// fields is set only by the public constructors; an out-of-range index throws
		// ArrayIndexOutOfBoundsException.
		return ((FieldEntry) fields.elementAt(index)).getDisplayValue(context);
	}

	/**
	 * True when the driver closed the dialog with OK (command 50), which makes the values read-only.
	 */
	public boolean isConfirmed() {
		return readOnly;
	}

	public Vector getFields() {
		return fields;
	}

	public boolean isShowTotal() {
		return showTotal;
	}
	public final void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	

	// A field whose caption ends with "*" is required and must not be empty
	@Override
	public boolean isValid(Context context) {
		FieldEntry field;
		for (Enumeration entries = fields.elements(); entries.hasMoreElements();) {
			field = (FieldEntry) entries.nextElement();
			// Fields with an empty title, or one without a trailing "*", are never checked; for
			// example, "Phone*" with an empty value fails, while "Phone" passes.
			if (TextFormat.isEmptyString(field.getTitle()) || !field.getTitle().endsWith("*"))
				continue;
			if (TextFormat.isEmptyString(field.getDisplayValue(context)))
				return false;
		}

		return true;
	}

	@Override
	public String getErrorMessage(Context context) {
		FieldEntry field;
		for (Enumeration entries = fields.elements(); entries.hasMoreElements();) {
			field = (FieldEntry) entries.nextElement();
			if (TextFormat.isEmptyString(field.getTitle()) || !field.getTitle().endsWith("*"))
				continue;
			if (TextFormat.isEmptyString(field.getDisplayValue(context)))
				return StringResources.get(context, (short) 313) + ": " + field.getTitle();
		}

		// When every required field is filled, the panel's own message is returned instead.
		return super.getErrorMessage(context);
	}
	@Override
	public boolean isItemHidden(int keyCode) {
		return keyCode == hiddenKeyCode;
	}

	@Override
	public String getTitle() {
		// Returns the title stored by the public constructors, not the one passed to the panel, so
		// it stays null if only the protected constructor ran.
		return title;
	}

}
