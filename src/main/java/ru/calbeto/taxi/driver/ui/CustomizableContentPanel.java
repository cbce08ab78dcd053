/*
 * Base panel for screens that show data rows (ListItem, with ItemExtra states per row) alongside
 * command entries (MenuEntry) built from server code ids. buildItems turns primaryIds,
 * secondaryIds and defaultId into addedItems once, and addOrUpdateEntry and putCommand add to the
 * same vector. getCommandsFor and getDisplayItems filter the entries from getEntries for display.
 * updateContent applies add, remove and update messages to the rows, keeping them sorted by order.
 * Queued additions and removals are kept under lock for another thread to collect, and
 * notifyChanged forwards changes to the listener unless the panel is detached.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;
import android.util.SparseArray;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.CharFilter;
import ru.calbeto.taxi.driver.tablecache.StringResources;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.utils.geo.LatLon;
import ru.calbeto.utils.geo.GeoUtils;

public abstract class CustomizableContentPanel extends Screen {
    protected int type;
    protected byte flags;
    protected int level;
    protected String label;
    /**
     * Data rows, ListItem or its subclasses; the constructor replaces a null argument with an
     * empty vector.
     */
    protected Vector items;
    /**
     * Titles keyed by entry id that replace the string resource title in buildItems.
     */
    public Hashtable labelOverrides;
    /**
     * Code placed first in buildItems when not already listed; addOrUpdateEntry appends captions
     * to its entry and records it as selectedItem.
     */
    protected int defaultId;
    /**
     * Code ids for command entries; in compact mode the primary and secondary roles swap in
     * buildItems and addOrUpdateEntry.
     */
    protected Vector primaryIds;
    protected Vector secondaryIds;
    /**
     * Every command entry added, in order; stays null until buildItems or addOrUpdateEntry first
     * runs, and buildItems builds from ids only while it is null.
     */
    protected Vector addedItems;
    /**
     * Subset of addedItems marked secondary; removeOverlapping may hide these on sticky panels.
     */
    protected Vector secondaryEntries;

    /**
     * ItemExtra states matched to rows by key, ignoring case, not by index.
     */
    Vector itemStates;
    boolean expandable;
    /**
     * When requestId or cancelId is non-zero, buildItems builds no entries from the id lists.
     */
    short requestId;
    int requestParam;
    short cancelId;
    int cancelParam;
    /**
     * Only sticky panels let removeOverlapping hide secondary entries.
     */
    boolean sticky;
    boolean pinnable;
    public boolean pinned;

    protected boolean compact;
    /**
     * Queued additions and removals, written under lock.
     */
    Vector pendingAdd;
    Vector pendingRemove;

    boolean closed;

    /**
     * Stays -1 until addOrUpdateEntry is called for defaultId while an entry with that id already
     * exists.
     */
    int selectedIndex = -1;
    MenuEntry selectedItem;

    private boolean enabled;
    /**
     * Created by the first addGeofence; getGeofences and isNearGeofence treat null as no
     * geofences.
     */
    private Vector geofences;

    String statusText;
    /**
     * Wall-clock milliseconds, set with each setStatusText.
     */
    long statusTime;

    public int selectedPosition;

    boolean refreshing = false;

    int offset = 0;

    /**
     * While true, notifyChanged does not reach the listener.
     */
    public boolean detached = false;

    /**
     * Guards the pending queues and getItemNames.
     */
    Object lock = new Object();

    /**
     * Replacement entries keyed by entry id, swapped in by getDisplayItems.
     */
    SparseArray itemOverrides = new SparseArray<MenuEntry>();

    protected PanelListener listener;

    /**
     * Stores the settings. addedItems starts null so the first buildItems builds the entries,
     * while secondaryEntries and itemStates start empty.
     */
    public CustomizableContentPanel(int type, byte flags, int level, String title, Vector items, String label, Hashtable labelOverrides, Vector primaryIds, int defaultId, Vector secondaryIds, boolean compact) {
        super(title, 0);

        this.type = type;
        this.flags = flags;
        this.level = level;
        this.items = items == null ? new Vector() : items;
        this.label = label;
        this.labelOverrides = labelOverrides;
        this.primaryIds = primaryIds;
        this.defaultId = defaultId;
        this.secondaryIds = secondaryIds;
        this.compact = compact;

        this.addedItems = null;

        this.secondaryEntries = new Vector();
        this.itemStates = new Vector();
    }

    /**
     * Full form of the constructor. It always passes compact as false and only adds the option-group
     * fields.
     */
    public CustomizableContentPanel(boolean expandable, int type, String title, Vector items, Vector primaryIds, int defaultId, Vector secondaryIds, Hashtable labelOverrides,
                                    String label, int level, short requestId, int requestParam, short cancelId, int cancelParam, boolean sticky, boolean pinnable, byte flags) {
        this(type, flags, level, title, items, label, labelOverrides, primaryIds, defaultId, secondaryIds, false);
        this.expandable = expandable;
        this.requestId = requestId;
        this.requestParam = requestParam;
        this.cancelId = cancelId;
        this.cancelParam = cancelParam;
        this.sticky = sticky;
        this.pinnable = pinnable;
    }

    /**
     * Inserts or replaces the row named by update.name, ignoring case, together with its state. An
     * existing row is removed first, along with the first state of the same key, and its order is
     * handed on when update.status is -1. With a status of 0 or more, the row goes before the
     * first row whose order is at least that status: orders [1, 3, 5] with status 4 give [1, 3, 4,
     * 5], and status 9 runs past the end and appends. Always returns true.
     */
    private boolean applyItemUpdate(OrderData update, ItemExtra stateUpdate) {
        if (AppConfig.isDebug()) {
            Logger.log("AppViewCustomizing.UpdateItems.UpdateType_Add: " + update.name);
        }
        Boolean removed = false;
        int idx = 0;
        while (idx < items.size()) {
            if (update.name.equalsIgnoreCase((((ListItem) items.get(idx)).getKey()))) {
                if (update.status == -1) {
                    update.setStatus(((ListItem) items.get(idx)).getOrder());
                }
                items.remove(idx);
                if (itemStates != null) {
                    // Reuses idx; the position search below sets it again whenever status is 0 or
                    // more.
                    for (idx = 0; idx < itemStates.size(); idx++) {
                        if (update.name.equalsIgnoreCase(((ItemExtra) itemStates.get(idx)).getKey())) {
                            itemStates.remove(idx);
                            break;
                        }
                    }
                }
                removed = true;
                break;
            }
            idx++;
        }
        if (update.status >= 0) {
            for (idx = 0; idx < items.size(); idx++) {
                if (((ListItem) items.get(idx)).getOrder() >= update.status) {
                    break;
                }
            }
        }
        // A state is inserted at the item's own index, or appended when fewer states are held, and
        // only when one was supplied.
        if (idx >= items.size() || update.status == -1) {
            items.add(update.toListItem());
            if (itemStates != null && stateUpdate != null) {
                itemStates.add(stateUpdate);
            }
        } else {
            items.add(idx, update.toListItem());
            if (itemStates != null && stateUpdate != null) {
                itemStates.add(Math.min(idx, itemStates.size()), stateUpdate);
            }
        }
        return true;
    }

    /**
     * Drops entries whose title repeats an earlier one, ignoring case, working in place. Each
     * entry removes at most the first later match per pass, and an entry with a null title removes
     * nothing: [Call, Pay, call] becomes [Call, Pay]. Vectors of zero or one entries are left as
     * they are.
     */
    private void removeDuplicates(Vector items) {
        if (items == null || items.size() <= 1) {
            return;
        }
        int idx1 = 0;
        do {
            MenuEntry first = (MenuEntry)items.elementAt(idx1++);
            for (int i = idx1; i < items.size(); i++) {
                MenuEntry other = (MenuEntry)items.elementAt(i);
                if (first.title != null && first.title.equalsIgnoreCase(other.title)) {
                    items.remove(i);
                    break;
                }
            }
        } while (idx1 < items.size() - 1);
    }

    /**
     * Refills filtered with the src entries whose id fails CharFilter.isValidChar, the opposite of
     * the id test in filterVisible; a null or empty src leaves filtered empty.
     */
    private void filterAvailable(Vector src, Vector filtered) {
        filtered.clear();
        if (src != null && src.size() > 0) {
            for (int i = 0; i < src.size(); i++) {
                if (!CharFilter.isValidChar(((MenuEntry)src.elementAt(i)).id)) {
                    filtered.add(src.elementAt(i));
                }
            }
        }
    }

    /**
     * Refills filtered with the src entries whose id passes CharFilter.isValidChar and whose title
     * is not empty, keeping src order.
     */
    private void filterVisible(Vector src, Vector filtered) {
        filtered.clear();
        if (src != null && src.size() > 0) {
            for (int i = 0; i < src.size(); i++) {
                if (CharFilter.isValidChar(((MenuEntry)src.elementAt(i)).id)
                        && !TextFormat.isEmptyString(((MenuEntry)src.elementAt(i)).title)) {
                    filtered.add(src.elementAt(i));
                }
            }
        }
    }

    public void notifyChanged() {
        if (!detached && listener != null) {
            listener.onPanelAction(this);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Copies the geofences into a new array in the order they were added; returns null, not an
     * empty array, when none was ever added.
     */
    public LatLon[] getGeofences() {
        if (geofences == null) {
            return null;
        }
        LatLon[] ret = new LatLon[geofences.size()];
        geofences.toArray(ret);
        return ret;
    }

    /**
     * Goes through getItems so DetailedPanel's counter rows are loaded before the check.
     */
    public boolean hasLinkItems() {
        Vector items = getItems();
        if (items != null) {
            for (int idx = 0; idx < items.size(); idx++) {
                if (items.elementAt(idx) instanceof CheckableEntry) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keys of the checked CheckableEntry rows in row order; an empty array when none is checked.
     */
    public String[] getSelectedIds() {
        Vector ret = new Vector();
        Vector items = getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.elementAt(i) instanceof CheckableEntry && ((CheckableEntry)items.elementAt(i)).checked) {
                    ret.add(((ListItem)items.elementAt(i)).key);
                }
            }
        }
        String[] names = new String[ret.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String)ret.elementAt(i);
        }
        return names;
    }

    public Vector getItemStates() {
        return itemStates;
    }

    public String getStatusText() {
        return statusText;
    }

    public long getStatusTime() {
        return statusTime;
    }

    public boolean isClosed() {
        return closed;
    }

    public MenuEntry getSelectedItem() {
        return selectedItem;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Keeps visible entries, then lets removeOverlapping drop sticky secondary entries that the
     * row's primary count doesn't reach. Title duplicates are removed last, so they are compared
     * only among the surviving entries.
     */
    public Vector getCommandsFor(Context context, ListItem selected) {
        Vector filtered = new Vector();
        Vector items = getEntries(context);
        filterVisible(items, filtered);
        removeOverlapping(selected, filtered);
        removeDuplicates(filtered);
        return filtered;
    }

    @Override
    public void refresh() {
        // Nothing happens once the screen is finished; otherwise the base refresh runs before the
        // listener is told.
        if (!isFinished()) {
            super.refresh();
            notifyChanged();
        }
    }

    public void onDetached() {
    }

    /**
     * Replaces the queued additions with itemsToAdd itself, null included, and leaves pending
     * removals as they are.
     */
    public void setPendingItems(Vector itemsToAdd) {
        synchronized (lock) {
            pendingAdd = null;
            if (pendingAdd == null || pendingAdd.size() == 0) {
                pendingAdd = itemsToAdd;
            }
            else if (itemsToAdd == null) {
                pendingAdd = null;
            }
            else {
                pendingAdd.addAll(itemsToAdd);
            }
        }
    }

    /**
     * Merges into both queues under lock. An empty or missing queue adopts the caller's vector
     * itself, so later merges add into that same vector object; a null argument leaves a non-empty
     * queue unchanged. Example: queue [A] plus [B] gives [A, B].
     */
    public void addPendingItems(Vector itemsToAdd, Vector itemsToRemove) {
        synchronized (lock) {
            if (pendingAdd == null || pendingAdd.size() == 0) {
                pendingAdd = itemsToAdd;
            }
            else if (itemsToAdd != null) {
                pendingAdd.addAll(itemsToAdd);
            }
            if (pendingRemove == null || pendingRemove.size() == 0) {
                pendingRemove = itemsToRemove;
            }
            else if (itemsToRemove != null) {
                pendingRemove.addAll(itemsToRemove);
            }
        }
    }

    /**
     * addedItems must already exist; buildItems and addOrUpdateEntry create it before calling
     * this.
     */
    protected void addVisibleItem(MenuEntry item) {
        addedItems.add(item);
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    public boolean hasListener() {
        return listener != null;
    }

    /**
     * On sticky panels only, removes from items the secondary entries whose minCount is above the
     * selected row's primary count, scanning from the last secondary entry. Only entries present
     * in items are counted, and removal stops before all of them are gone: with three qualifying
     * entries, the last two are removed and the first stays, because the third match has cnt equal
     * to size.
     */
    public void removeOverlapping(ListItem selected, Vector items) {
        if (isSticky()) {
            Vector entries = getSecondaryItems();
            if (entries != null) {
                int cnt = 0;
                int size = entries.size();
                for (int i = size - 1; i >= 0; i--) {
                    MenuEntry entry = (MenuEntry)entries.get(i);
                    if (selected.getCountOf(0) < entry.minCount && items.contains(entry)) {
                        cnt++;
                        if (cnt < size) {
                            items.remove(entry);
                        }
                    }
                }
            }
        }
    }

    public void addGeofence(LatLon geofence) {
        if (geofences == null) {
            geofences = new Vector();
        }
        geofences.add(geofence);
    }

    /**
     * Adds a command entry for an allowed code, or updates the existing entry with that id. For
     * the default id the caption is appended once: title Pay with caption Card becomes Pay (Card),
     * and a repeat with Card changes nothing because the title already contains it. selectedItem
     * then becomes a fresh entry with the caption, and selectedIndex the current entry count. A
     * new entry is secondary when exactly one of isSecondaryEntry and compact is true.
     */
    public void addOrUpdateEntry(boolean isSecondaryEntry, int id, int parentId, String caption, int sortOrder) {
        if (addedItems == null) {
            addedItems = new Vector();
        }
        // Codes that ServerConfig does not allow are ignored, though addedItems has already been
        // created above.
        if (ServerConfig.getInstance().isAllowedCode(id)) {
            for (MenuEntry entry : (Vector<MenuEntry>)addedItems) {
                if (entry.id == id) {
                    if (entry.id == defaultId && !TextFormat.isEmptyString(entry.title) && !TextFormat.isEmptyString(caption) && !entry.title.contains(caption)) {
                        entry.title = String.format("%s (%s)", entry.title, caption);
                    }
                    if (entry.id == defaultId) {
                        selectedItem = new MenuEntry(id, parentId, caption, sortOrder);
                        selectedIndex = addedItems.size();
                    }
                    return;
                }
            }
            MenuEntry addeditem = new MenuEntry(id, parentId, caption, sortOrder);
            addVisibleItem(addeditem);
            if ((isSecondaryEntry && !isCompact()) || (!isSecondaryEntry && isCompact())) {
                addSecondaryItem(addeditem);
            }
        }
    }

    /**
     * Shorthand for addOrUpdateEntry with parent id 0.
     */
    public void putCommand(boolean isSecondaryEntry, int id, String name, int priority) {
        addOrUpdateEntry(isSecondaryEntry, id, 0, name, priority);
    }

    /**
     * True when any geofence is closer than the threshold. thresholdM is divided by 1000 before
     * the strict comparison with GeoUtils.distance, so 500 is compared as 0.5; having no geofences
     * gives false.
     */
    public boolean isNearGeofence(double lat, double lon, double thresholdM) {
        if (geofences == null || geofences.size() == 0) {
            return false;
        }
        double threshold = thresholdM / 1000;
        for (LatLon geofence : (Vector<LatLon>)geofences) {
            if (GeoUtils.distance(lat, lon, geofence.getLatitude(), geofence.getLongitude()) < threshold) {
                return true;
            }
        }
        return false;
    }

    /**
     * In this class every code is enabled.
     */
    public boolean isItemEnabled(int code) {
        return true; 
    }

    /**
     * In this class no code is hidden.
     */
    public boolean isItemHidden(int code) {
        return false; 
    }

    /**
     * Skipped when secondaryEntries is null; the constructor creates it empty.
     */
    protected void addSecondaryItem(MenuEntry menuItem) {
        if (secondaryEntries != null) {
            secondaryEntries.add(menuItem);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setStatusText(String status) {
        this.statusText = status;
        this.statusTime = System.currentTimeMillis();
    }

    /**
     * Applies a batch of row updates and looks up each update's state by name in states, taking
     * the first match and ignoring case. flags 0 adds or replaces through applyItemUpdate, 1
     * removes the row and its first matching state, and 2 retitles and may move a row; other
     * values are only logged. A null or empty batch returns before anything changes, including the
     * cleanup of keyless rows.
     */
    public void updateContent(Vector items, Vector states) {
        if (AppConfig.isDebug()) {
            Logger.log("AppViewCustomizing.updateContent");
        }
        
        if (items == null) {
            return;
        }
        if (items.size() == 0) {
            return;
        }
        if (this.items == null) {
            this.items = new Vector();
        }
        // Drops rows with an empty key, except counter, address and action rows; walking from the
        // end keeps each removal from shifting rows not yet visited.
        if (this.items.size() > 0) {
            int i = this.items.size() - 1;
            while (i >= 0) {
                ListItem listItem = (ListItem) this.items.get(i);
                if (TextFormat.isEmptyString(listItem.getKey())
                        && !(listItem instanceof CounterEntry)
                        && !(listItem instanceof AddressOrder)
                        && !(listItem instanceof ActionItem)) {
                    this.items.remove(i);
                }

                i--;
            }
        }
        Enumeration enumeration = items.elements();
        while (enumeration.hasMoreElements()) {
            OrderData update = (OrderData)enumeration.nextElement();
            ItemExtra stateUpdate = null;
            if (states != null) {
                for (int idx = 0; idx < states.size(); idx++) {
                    if (update.name.equalsIgnoreCase(((ItemExtra)states.get(idx)).getKey())) {
                        stateUpdate = (ItemExtra)states.get(idx);
                        break;
                    }
                }
            }
            switch (update.flags) {
                case 0: {
                    applyItemUpdate(update, stateUpdate);
                    break;
                }
                case 1: {
                    if (AppConfig.isDebug()) {
                        Logger.log("AppViewCustomizing.UpdateItems.UpdateType_Remove: " + update.name);
                    }
                    // Only the first row with the name is removed; a missing row is not an error.
                    for (int idx = 0; idx < this.items.size(); idx++) {
                        if (update.name.equalsIgnoreCase((((ListItem) this.items.get(idx)).getKey()))) {
                            this.items.remove(idx);
                            break;
                        }
                    }
                    if (itemStates != null) {
                        for (int idx = 0; idx < itemStates.size(); idx++) {
                            if (update.name.equalsIgnoreCase(((ItemExtra) itemStates.get(idx)).getKey())) {
                                itemStates.remove(idx);
                                break;
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    if (AppConfig.isDebug()) {
                        Logger.log("AppViewCustomizing.UpdateItems.UpdateType_Update: " + update.name);
                    }
                    boolean updated = false;
                    if (this.items != null) {
                        for (int idx = 0; idx < this.items.size(); idx++) {
                            if (update.name.equalsIgnoreCase(((ListItem) this.items.get(idx)).getKey())) {
                                ListItem item = (ListItem) this.items.get(idx);
                                // The title always takes update.address, even when the order stays
                                // the same.
                                item.title = update.address;
                                // A row moves only when a status is given and differs. With orders
                                // [1, 4, 6] and status 5 for the first row, removal leaves [4, 6]
                                // and insertAt stops before 6, giving [4, 5, 6]. The old state is
                                // dropped and is replaced only when a new one came in.
                                if (update.status != -1 && item.getOrder() != update.status) {
                                    this.items.remove(idx);
                                    if (itemStates != null) {
                                        for (int i = 0; i < itemStates.size(); i++) {
                                            if (update.name.equalsIgnoreCase(((ItemExtra) itemStates.get(i)).getKey())) {
                                                itemStates.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                    item.order = update.status;
                                    int insertAt = 0;
                                    while (insertAt < this.items.size() && ((ListItem) this.items.get(insertAt)).getOrder() < update.status) {
                                        insertAt++;
                                    }
                                    this.items.add(insertAt, item);
                                    if (itemStates != null && stateUpdate != null) {
                                        itemStates.add(Math.min(insertAt, itemStates.size()), stateUpdate);
                                    }
                                }
                                updated = true;
                                break;
                            }
                        }
                    }
                    // An update for a row that isn't present is handled as an add.
                    if (!updated) {
                        applyItemUpdate(update, stateUpdate);
                    }
                    break;
                }
                default: {
                    if (AppConfig.isDebug()) {
                        Logger.log("AppViewCustomizing.updateContent Получен неподдерживаемый тип обновления настраиваемого списка: " + (int) update.flags);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public Vector buildItems(Context context) {
        // Builds the entries from ids only once, and only when no option group is
        // requested (no request id and no cancel id). Later calls reuse addedItems.
        if ((requestId == 0 && cancelId == 0) && addedItems == null) {
            addedItems = new Vector();

            Vector allItems = new Vector();
            Vector primaryItems = new Vector();
            Vector secondaryItems = new Vector();

            // In compact mode the two id lists swap roles; codes that ServerConfig does not allow
            // are skipped.
            if (primaryIds != null) {
                for (Integer code : (Vector<Integer>)primaryIds) {
                    if (ServerConfig.getInstance().isAllowedCode(code) && !allItems.contains(code)) {
                        if (!isCompact()) {
                            primaryItems.add(code);
                        }
                        else {
                            secondaryItems.add(code);
                        }
                    }
                }
            }
            if (secondaryIds != null) {
                for (Integer code : (Vector<Integer>)secondaryIds) {
                    if (ServerConfig.getInstance().isAllowedCode(code) && !allItems.contains(code)) {
                        if (!isCompact()) {
                            secondaryItems.add(code);
                        }
                        else {
                            primaryItems.add(code);
                        }
                    }
                }
            }
            // Secondary codes follow the primary ones, so primaryItems ends up holding every
            // listed code and only secondaryItems tells them apart.
            for (Integer code : (Vector<Integer>)secondaryItems) {
                primaryItems.add(code);
            }
            for (Integer code : (Vector<Integer>)primaryItems) {
                allItems.add(code);
            }
            // The default id goes first when it is allowed and not already listed: default 7 with
            // codes [3, 4] gives [7, 3, 4]. It is never added to secondaryItems, so it never
            // becomes a secondary entry.
            if (defaultId != 0 && ServerConfig.getInstance().isAllowedCode(defaultId) && !allItems.contains(defaultId)) {
                allItems.insertElementAt(defaultId, 0);
            }
            for (Integer code : (Vector<Integer>)allItems) {
                // The title comes from the string resources for the code unless labelOverrides has
                // one for the id.
                MenuEntry menuItem = new MenuEntry(code, StringResources.get(context, code.shortValue()), 0);
                if (labelOverrides != null && labelOverrides.containsKey(menuItem.id)) {
                    menuItem.title = (String)labelOverrides.get(menuItem.id);
                }
                addVisibleItem(menuItem);
                // Only the secondary codes (the primary ones in compact mode) become secondary
                // entries, as in addOrUpdateEntry.
                if (secondaryItems.contains(code)) {
                    addSecondaryItem(menuItem);
                }
            }
        }
        // Each call returns a new vector holding the shared entry objects and skips null entries,
        // empty titles and titles that start with empty_.
        Vector entries = new Vector();
        if (addedItems != null) {
            for (MenuEntry entry : (Vector<MenuEntry>)addedItems) {
                if (entry != null && !TextFormat.isEmptyString(entry.title) && !entry.title.startsWith("empty_")) {
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    /**
     * Without checkable rows, keeps the entries that filterAvailable accepts. With checkable rows,
     * keeps every entry, and when there is exactly one row and it is not an AddressOrder, lets
     * removeOverlapping prune the entries for that row. In both cases an entry whose id has an
     * itemOverrides value is replaced by that value.
     */
    public Vector getDisplayItems(Context context) {
        Vector filteredItems = getEntries(context);
        Vector items = new Vector();
        if (!isLinkOnly()) {
            filterAvailable(filteredItems, items);
        }
        else {
            for (int i = 0; i < filteredItems.size(); i++) {
                items.add(filteredItems.elementAt(i));
            }
            Vector dataItems = getItems();
            if (dataItems != null && dataItems.size() == 1 && !(dataItems.elementAt(0) instanceof AddressOrder)) {
                removeOverlapping((ListItem)dataItems.elementAt(0), items);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            MenuEntry filteredOverride = (MenuEntry) itemOverrides.get(((MenuEntry) items.elementAt(i)).id);
            if (filteredOverride != null) {
                items.set(i, filteredOverride);
            }
        }
        return items;
    }

    public Vector getPendingRemove() {
        return pendingRemove;
    }

    public int getType() {
        return type;
    }

    public byte getFlags() {
        return flags;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Creates the vector on demand so callers never get null; DetailedPanel overrides this to put
     * counter rows first.
     */
    public Vector getItems() {
        if (items != null) {
            return items;
        }
        items = new Vector();
        return items;
    }

    /**
     * Shallow copy: the vector is new, but the rows are the same objects.
     */
    public Vector getItemsCopy() {
        Vector ret = new Vector();
        for (ListItem entry : (Vector<ListItem>)getItems()) {
            ret.add(entry);
        }
        return ret;
    }

    public Hashtable getCommandTitles() {
        return labelOverrides;
    }

    public int getCommandCode() {
        return defaultId;
    }

    public boolean isCompact() {
        return compact;
    }

    public short getRequestId() {
        return requestId;
    }

    public int getRequestParam() {
        return requestParam;
    }

    public short getCancelId() {
        return cancelId;
    }

    public int getCancelParam() {
        return cancelParam;
    }

    public boolean isSticky() {
        return sticky;
    }

    public int getOffset() {
        return offset;
    }

    public Vector getPendingAdd() {
        synchronized (lock) {
            return pendingAdd;
        }
    }

    /**
     * Joins row keys with commas while holding the lock. A comma goes before a key only once the
     * text so far is non-empty: keys a and b give a,b, and an empty first key puts no comma before
     * the second.
     */
    public String getItemNames() {
        String ret = "";
        synchronized (lock) {
            for (ListItem item : (Vector<ListItem>)items) {
                ret = ret + (TextFormat.isEmptyString(ret) ? "" : ",") + item.getKey();
            }
            return ret;
        }
    }

    /**
     * Returns a copy of secondaryEntries, so callers can change it without touching the panel's
     * list.
     */
    public Vector getSecondaryItems() {
        Vector items = new Vector();
        if (secondaryEntries != null) {
            for (Object item : secondaryEntries) {
                items.add((MenuEntry)item);
            }
        }
        return items;
    }

    /**
     * Same test as hasLinkItems: true when any row is a CheckableEntry.
     */
    public boolean isLinkOnly() {
        Vector items = getItems();
        if (items != null) {
            for (int idx = 0; idx < items.size(); idx++) {
                if (items.elementAt(idx) instanceof CheckableEntry) {
                    return true;
                }
            }
        }
        return false;
    }
}
