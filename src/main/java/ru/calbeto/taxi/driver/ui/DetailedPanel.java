/*
 * Panel shown with view type 1 whose rows begin with a CounterEntry for each Indicator in source,
 * followed by the base rows. The combined list is built once, on the first getItems call, and
 * replaces the items field, so later row updates work on the combined list. It also holds text, a
 * hint, an expanded flag, server extras that match no row and a button title given by the server.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DetailedPanel extends CustomizableContentPanel {
    String text = "";
    public String hint = "";

    /**
     * Indicators that become counter rows on the first getItems; later changes to this vector are
     * not picked up.
     */
    Vector source;
    boolean loaded = false;
    /**
     * The same counter rows, kept apart from the regular rows.
     */
    Vector wrappers = new Vector();

    boolean expanded;

    /**
     * Server extras (ItemExtra) that belong to no row of the panel.
     */
    Vector extraItems = new Vector();

    /**
     * Title of the panel's command button given by the server.
     */
    public String customTitle;

    /**
     * Wraps the hint in a TextItemList for the rows, with no indicators and no title overrides.
     */
    public DetailedPanel(String title, String hint, Vector primaryIds, Vector secondaryIds) {
        this(title, new TextItemList(hint), null, null, primaryIds, secondaryIds);
    }

    public DetailedPanel(String title, Vector items, Vector source, Hashtable labelOverrides, Vector primaryIds, Vector secondaryIds) {
        this(-1, (byte) 0, 0, title, items, source, "", labelOverrides, primaryIds, 0, secondaryIds, false);
    }

    public DetailedPanel(int type, byte flags, int level, String title, Vector items, Vector source, String label, Hashtable labelOverrides, Vector primaryIds, int defaultId, Vector secondaryIds, boolean compact) {
        super(type, flags, level, title, items, label, labelOverrides, primaryIds, defaultId, secondaryIds, compact);
        viewType = 1;
        this.source = source;
    }

    public DetailedPanel(boolean expandable, int type, String title, Vector items, Vector source, Vector primaryIds, int defaultId, Vector secondaryIds, Hashtable labelOverrides,
                         String label, int level, short requestId, int requestParam, short cancelId, int cancelParam, boolean sticky, boolean pinnable, byte flags) {
        super(expandable, type, title, items, primaryIds, defaultId, secondaryIds, labelOverrides, label, level, requestId, requestParam, cancelId, cancelParam, sticky, pinnable, flags);
        viewType = 1;
        this.source = source;
    }

    /**
     * Panel of type 0 whose rows are a TextItemList of the text, with a DefaultIdList as its
     * primary ids.
     */
    public static DetailedPanel create(String title, String text) {
        return new DetailedPanel(0, (byte) 0, 0, title, new TextItemList(text), null, "", null, new DefaultIdList(), 0, null, false);
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value;
    }

    public void setExpanded(boolean value) {
        expanded = value;
    }

    public Vector getExtraItems() {
        return extraItems;
    }

    public void setCaption(String caption) {
        customTitle = caption;
    }

    @Override
    public synchronized Vector getItems() {
        // Synchronized, so two first calls cannot both build counters. Example: two indicators and
        // three rows give five rows, counters first. super.getItems supplies the original rows, or
        // an empty vector.
        if (!loaded) {
            Vector virtualItems = new Vector();
            if (source != null && source.size() > 0) {
                Enumeration indicators = source.elements();
                while (indicators.hasMoreElements()) {
                    Indicator indicator = (Indicator)indicators.nextElement();
                    CounterEntry item = new CounterEntry(indicator);
                    virtualItems.add(item);
                    wrappers.add(item);
                }
            }
            loaded = true;
            virtualItems.addAll(super.getItems());
            items = virtualItems;
        }
        return items;
    }
}
