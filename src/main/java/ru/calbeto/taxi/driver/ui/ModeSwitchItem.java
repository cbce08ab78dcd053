/*
 * A menu panel of view type 11 that switches its command list between a normal mode (code 50) and
 * a special mode (code 33). activateSpecial and deactivateSpecial flip menuOpen and call setMode.
 * setMode edits addedItems: entering special mode drops the special command and puts a resume
 * entry for the normal mode first, and returning to normal mode rebuilds the list from table 87.
 * getDisplayItems then rewrites the inherited display list. When menuOpen is set, it starts with
 * the resume entry and drops the special entry. Otherwise it starts with command 18, adds the
 * special entry if it is missing, and drops the normal entry.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.tablecache.CommandResult;
import ru.calbeto.taxi.driver.tablecache.StringResources;
import ru.calbeto.taxi.driver.tablecache.OptionGroup;
import ru.calbeto.taxi.driver.tablecache.TableStorage;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.Logger;

public class ModeSwitchItem extends CustomizableContentPanel {
	/**
	 * A resume entry built by setMode when there is no addedItems list yet; addVisibleItem puts it
	 * in once the list exists and is empty in special mode.
	 */
	MenuEntry specialItem;
	public int normalMode;
	public int specialMode;
	public String subtitle;
	public int currentMode;
	public boolean menuOpen;
	boolean refreshed;

	public ModeSwitchItem(String label, Hashtable content) {
		super(false, -1, "", null, null, 0, null, content, "", 0, (short) 87,
				ServerConfig.getInstance().tripTableHash, (short) 0, 0, false, false, (byte) 0);
		normalMode = 50;
		specialMode = 33;
		subtitle = "";
		viewType = 11;
	}

	@Override
	public void refresh() {
		// A destroyed panel is left untouched, so refreshed is set only on the first refresh.
		if (isDestroyed())
			return;
		if (AppConfig.isDebug())
			Logger.log("Уничтожили AppView_Taxometer");
		refreshed = true;
		super.refresh();
	}

	public void setMode(Context context, Integer mode) {
		cacheLabel(context, mode);

		if (addedItems != null) {
			if (mode.intValue() == specialMode) {
				// The scan runs from the end and stops at the first match, so only the last
				// special entry is removed.
				for (int i = addedItems.size() - 1; i >= 0; i--)
					if (((MenuEntry) addedItems.elementAt(i)).id == specialMode) {
						addedItems.removeElementAt(i);
						break;
					}

				// The resume entry is inserted only when it is not already first, so repeated
				// calls don't stack duplicates.
				if (addedItems.size() == 0 || ((MenuEntry) addedItems.elementAt(0)).id != normalMode) {
					cacheLabel(context, Integer.valueOf(normalMode));
					MenuEntry resumeEntry = new MenuEntry(
							normalMode,
							labelOverrides.containsKey(Integer.valueOf(normalMode)) ? (String) labelOverrides
									.get(Integer.valueOf(normalMode)) : StringResources.get(context, (short) normalMode),
							0);

					resumeEntry.iconResId = R.drawable.prodolzhit;
					addedItems.insertElementAt(resumeEntry, 0);
				}
			} else if (mode.intValue() == normalMode) {
				// Set before the rebuild because addVisibleItem filters on currentMode.
				currentMode = normalMode;
				addedItems.clear();
				OptionGroup optionGroup = TableStorage.getInstance().getContent(87);
				if (optionGroup != null && optionGroup.items != null && optionGroup.items.size() > 0)
					for (Enumeration commandSource = optionGroup.items.elements(); commandSource.hasMoreElements();) {
						CommandResult commandDef = (CommandResult) commandSource.nextElement();
						// rowId is parsed as an int; a non-numeric rowId throws
						// NumberFormatException here.
						putCommand(true, Integer.parseInt(commandDef.rowId), commandDef.data, commandDef.tag1);
					}
			}
		} else if (mode.intValue() == specialMode) {
			// Without a list there is nothing to edit, so the resume entry is kept in specialItem
			// for addVisibleItem.
			cacheLabel(context, Integer.valueOf(normalMode));
			specialItem = new MenuEntry(
					normalMode,
					labelOverrides.containsKey(Integer.valueOf(normalMode)) ? (String) labelOverrides
							.get(Integer.valueOf(normalMode)) : StringResources.get(context, (short) normalMode), 0);

			specialItem.iconResId = R.drawable.prodolzhit;
		}
		// Recorded for every mode; a code other than the two modes changes no list.
		currentMode = mode.intValue();
	}

	@Override
	protected void addVisibleItem(MenuEntry commandDef) {
		// While special mode is active, an empty list is first seeded with the resume entry, and
		// the special command itself is never added.
		if (addedItems != null && addedItems.size() == 0 && currentMode == specialMode && specialItem != null)
			addedItems.add(specialItem);
		if (currentMode != specialMode || commandDef.id != specialMode)
			super.addVisibleItem(commandDef);
	}

	@Override
	public boolean isLinkOnly() {
		return false;
	}

	public void cacheLabel(Context context, Integer mode) {
		// Does nothing for any mode but the normal one. Otherwise it adds string 151 under that
		// key to an existing map that lacks it, or creates a new LabelCache.
		if (mode.intValue() == normalMode)
			if (labelOverrides != null) {
				if (!labelOverrides.containsKey(mode))
					labelOverrides.put(mode, StringResources.get(context, (short) 151));
			} else {
				labelOverrides = new LabelCache(this, mode, context);
			}
	}

	public void setSubtitle(String string) {
		subtitle = string;
	}

	@Override
	public Vector getDisplayItems(final Context context) {
		Vector vector = super.getDisplayItems(context);
		if (vector != null) {
			// An empty list is returned as it is, so command 18 and the special entry are not
			// added to it.
			if (vector.size() == 0)
				return vector;
			int procedureCode;
			int removedCode;
			if (menuOpen) {
				procedureCode = normalMode;
				removedCode = specialMode;
			} else {
				removedCode = normalMode;
				// outside the special mode the first entry is command 18
				procedureCode = 18;
			}
			MenuEntry procedureEntry = (MenuEntry) vector.elementAt(0);
			// This only fires when menuOpen is false, because procedureCode is 18 then; it drops a
			// leading resume entry.
			if (procedureEntry.id != procedureCode && procedureEntry.id == normalMode)
				vector.removeElementAt(0);
			// For example, with menuOpen false, [50, 33, 40] loses 50 on the line above, gains 18
			// here to give [18, 33, 40], keeps 33 as already present and has no 50 left to remove.
			if (vector.size() == 0 || ((MenuEntry) vector.elementAt(0)).id != procedureCode) {
				cacheLabel(context, Integer.valueOf(procedureCode));
				// Command 18 takes its label from string resources, and the normal mode takes its
				// label from labelOverrides, prepared by cacheLabel just above.
				MenuEntry entry = new MenuEntry(procedureCode,
						procedureCode == 18 ? StringResources.get(context, (short) procedureCode) : (String) labelOverrides
								.get(Integer.valueOf(procedureCode)), 0);

				if (entry.id == normalMode)
					entry.iconResId = R.drawable.prodolzhit;
				vector.insertElementAt(entry, 0);
			}
			if (procedureCode == 18) {
				boolean found = false;
				for (int index = 0; index < vector.size(); index++) {
					if (((MenuEntry) vector.elementAt(index)).id == specialMode) {
						found = true;
						break;
					}
				}
				if (!found)
					vector.add(new MenuEntry(specialMode, StringResources.get(context, (short) specialMode), 0));
			}
			if (removedCode != 0)
				for (int index = vector.size() - 1; index >= 0; index--)
					if (((MenuEntry) vector.elementAt(index)).id == removedCode) {
						vector.removeElementAt(index);
						break;
					}
		}
		return vector;
	}

	public final void activateSpecial(Context context) {
		if (menuOpen) {
			return;
		}
		// menuOpen is set in finally, so even if setMode throws, the flag changes and a repeated
		// call returns early.
		try {
			setMode(context, Integer.valueOf(specialMode));
		} finally {
			menuOpen = true;
		}
	}

	public final void deactivateSpecial(Context context) {
		if (!menuOpen) {
			return;
		}

		try {
			setMode(context, Integer.valueOf(normalMode));
		} finally {
			menuOpen = false;
		}
	}
}
