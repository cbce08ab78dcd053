/*
 * Backs a list screen whose rows come in several kinds, all held in one shared item list.
 * Placeholder rows ask the item provider to load more, and unresolved action rows are resolved on
 * demand. Counter entries are drawn as digit views, items with an ItemExtra use their own layout,
 * checkable entries show a checkbox, and plain rows show a title, distance, icon and duration. Row
 * holders are cached per position and rebuilt only after updateContent or clearCache empties the
 * cache. When tags or counters are enabled, the adapter registers with EventBus as a timer
 * callback: onTimer refreshes counters and decrements tags, then posts a bus message carrying
 * ownerId; isFinished turns true after close or when the owning screen finishes.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import ru.calbeto.location.GpsTracker;
import ru.calbeto.messages.Callback;
import ru.calbeto.messages.DataChangeListener;
import ru.calbeto.messages.EventBus;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.taxi.driver.tablecache.CommandResult;
import ru.calbeto.taxi.driver.tablecache.StringResources;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.CodeMapper;
import ru.calbeto.taxi.driver.media.DriverState;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.Template;
import ru.calbeto.taxi.driver.media.Templates;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.ActionItem;
import ru.calbeto.taxi.driver.ui.AddressOrder;
import ru.calbeto.taxi.driver.ui.CheckableEntry;
import ru.calbeto.taxi.driver.ui.CounterEntry;
import ru.calbeto.taxi.driver.ui.Indicator;
import ru.calbeto.taxi.driver.ui.ItemExtra;
import ru.calbeto.taxi.driver.ui.ItemProvider;
import ru.calbeto.taxi.driver.ui.ListDataSource;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.OrderData;
import ru.calbeto.taxi.driver.ui.Screen;
import ru.calbeto.taxi.driver.ui.controls.DigitsViewNew;
import ru.calbeto.taxi.driver.ui.controls.ListControl;
import ru.calbeto.utils.geo.LatLon;
import ru.calbeto.utils.geo.GeoUtils;

public class CustomizingListAdapter extends ArrayAdapter implements Callback, DataChangeListener, ListDataSource, ListControl {

    /**
     * Monitor held by getView, the counter methods and the timer updates while they walk or change
     * items.
     */
    Object lock = new Object();

    /**
     * Mode 1 enables the per-minute tag countdown and the duration text in the value view; any
     * other mode leaves the value text empty.
     */
    int mode;
    /**
     * Maps a list position to its ViewHolder. Because the key is the position, the cache must be
     * cleared whenever items are inserted, removed or reordered, as updateContent and clearCache
     * do.
     */
    Hashtable viewCache = new Hashtable();
    /**
     * Parsed templates keyed by item, so a template title is parsed once and then only rendered on
     * later binds.
     */
    HashMap textCache = new HashMap();

    /**
     * The list handed to the ArrayAdapter superclass in the constructor, so in-place changes here
     * are what getCount sees.
     */
    List items;
    LayoutInflater inflater;
    Activity activity;
    DriverState driverState;
    PhotoCallback session;
    ItemProvider viewFactory;
    int itemLayoutId;
    /**
     * Zero means every non-checkable row uses itemLayoutId.
     */
    int altLayoutId;
    int iconViewId;
    int titleViewId;
    int valueViewId;
    int labelViewId;
    int extraViewId;
    /**
     * Layout inflated for CheckableEntry rows, separate from itemLayoutId.
     */
    int itemLayout;
    int checkBoxId;
    /**
     * Server time of the last tag decrement; updateTags measures the one-minute gap from it.
     */
    long lastTagUpdate = 0;
    /**
     * Id of the owning screen, used to look up counterSource and sent as the payload of every bus
     * message this adapter posts.
     */
    long ownerId;

    boolean tagsEnabled = false;
    boolean countersEnabled = false;

    View progressView;
    /**
     * Set by close so that isFinished reports true.
     */
    boolean destroyed = false;

    /**
     * Screen found by ownerId; it may be null, and isFinished checks for that before asking it.
     */
    Screen counterSource;

    /**
     * Same as the full constructor with an alternate layout of 0, so all non-checkable rows use
     * itemLayoutId.
     */
    public CustomizingListAdapter(Activity act, ItemProvider viewFactory, DriverState driverState, PhotoCallback session, int itemLayoutId,
                                  int iconViewId, int titleViewId, int valueViewId, int itemLayout, int labelViewId, int checkBoxId,
                                  List items, long ownerId, int mode) {
        this(act, viewFactory, driverState, session, itemLayoutId, 0, iconViewId, titleViewId, valueViewId, itemLayout, labelViewId, checkBoxId,
                items, ownerId, mode);
    }


    public CustomizingListAdapter(Activity act, ItemProvider viewFactory, DriverState driverState, PhotoCallback session, int itemLayoutId,
                                  int altItemLayoutId, int iconViewId, int titleViewId, int valueViewId, int itemLayout, int labelViewId, int checkBoxId,
                                  List items, long ownerId, int mode) {
        super(act, itemLayoutId, items);
        this.mode = mode;
        this.items = items;
        this.ownerId = ownerId;

        // The owning screen is resolved once here, not on each isFinished call.
        this.counterSource = ServiceAccessor.getInstance().findScreen(ownerId);
        this.activity = act;
        inflater = this.activity.getLayoutInflater();
        this.driverState = driverState;
        this.session = session;
        this.viewFactory = viewFactory;
        progressView = inflater.inflate(R.layout.indeterminated_progress_item, null);

        this.itemLayoutId = itemLayoutId;
        this.altLayoutId = altItemLayoutId;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.valueViewId = valueViewId;
        this.itemLayout = itemLayout;
        this.labelViewId = labelViewId;
        this.checkBoxId = checkBoxId;

        // In mode 1 the countdown starts from the current server time, so the first decrement
        // comes only after more than a minute has passed.
        if (this.mode == 1) {
            lastTagUpdate = ServerConfig.getInstance().getCurrentTime();
            tagsEnabled = true;
        }
        // Counter refresh is turned on if at least one CounterEntry has an indicator in mode 1;
        // the scan stops at the first such entry.
        if (this.items != null) {
            for (ListItem item : (List<ListItem>) this.items) {
                if (item instanceof CounterEntry) {
                    if (((CounterEntry) item).getIndicator().getMode() == 1) {
                        countersEnabled = true;
                        break;
                    }
                }
            }
        }
        // The adapter subscribes to EventBus only when onTimer has tag or counter work to do.
        if (tagsEnabled || countersEnabled) {
            EventBus.getInstance().register(this);
        }
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Получить представление для строки списка
     *
     * @param position    - Позиция элемента в списке
     * @param convertView - Предыдущее представление для этого элемента
     * @param parent      - Ссылка на вызывающий список
     * @return Представление элемента списка
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not used: a row comes from the position cache or is built fresh.
        ViewHolder vh = null;

        if (viewCache.containsKey(position)) {
            vh = (ViewHolder) viewCache.get(position);
        }
        try {
            synchronized (lock) {
                ListItem item = (ListItem) items.get(position);

                // A placeholder row asks the provider to load its group from the given offset and
                // shows a progress row. The result is not cached, so every redraw of this position
                // asks again.
                if (item instanceof AddressOrder) {
                    viewFactory.updateItem(((AddressOrder) item).getGroupId(), ((AddressOrder) item).getOffset());
                    item.view = inflater.inflate(R.layout.indeterminated_progress_item, parent, false);
                    return item.view;
                }
                // An unresolved ActionItem is resolved through createItem. A null result shows a
                // progress row for now; otherwise the result is applied and the item is bound
                // below like a normal row.
                if (item instanceof ActionItem) {
                    ActionItem action = (ActionItem) item;
                    if (!action.isResolved()) {
                        CommandResult res = viewFactory.createItem(action.getGroupId(), action.getCode(), action.getQueryParam());
                        if (res == null) {
                            item.view = inflater.inflate(R.layout.indeterminated_progress_item, parent, false);
                            return item.view;
                        } else {
                            ((ActionItem) item).apply(res);
                        }
                    }
                }
                // A counter row is a FrameLayout that wraps a DigitsViewNew and keeps it in the
                // frame's tag. Every call rewrites the digits from the indicator's formatted
                // value, so cached counters still show fresh values.
                if (item instanceof CounterEntry) {
                    FrameLayout layout = null;
                    Indicator indicator = ((CounterEntry) item).getIndicator();
                    // Скрытый счётчик не отображается
                    if (indicator.getState() == 3)
                        return new ViewStub(activity);

                    // The counter frame is built once per position and reused until the cache is
                    // cleared.
                    if (vh == null) {
                        vh = new ViewHolder(this);
                        layout = new FrameLayout(activity);

                        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                        DigitsViewNew digitalView = new DigitsViewNew(this, activity, layout);
                        digitalView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        digitalView.bind(indicator, this);
                        layout.setTag(digitalView);
                        vh.view = layout;
                        viewCache.put(position, vh);
                    }
                    DigitsViewNew counterView = (DigitsViewNew) ((FrameLayout) vh.view).getTag();
                    counterView.setValue(counterView.indicator.formatValue(activity));
                    return vh.view;
                }
                // An item with an ItemExtra uses the extra's layout. Its title is bound first and
                // the extra's bindView runs last, so bindView can override what bindLabel set.
                if (item.getExtra() != null) {
                    ItemExtra itemEx = item.getExtra();
                    View view;
                    if (vh == null) {
                        vh = new ViewHolder(this);
                        view = vh.view = inflater.inflate(itemEx.getLayoutId(), parent, false);

                        viewCache.put(position, vh);
                    } else
                        view = vh.view;
                    vh.titleView = (TextView) vh.view.findViewById(titleViewId);
                    bindLabel(vh, item);
                    itemEx.bindView(view);
                    return view;
                }
                // First build for plain and checkable rows. A subview is looked up only when its
                // id is non-zero, so a missing id leaves the holder field null and its binding
                // step below is skipped.
                if (vh == null) {
                    vh = new ViewHolder(this);
                    if (item instanceof CheckableEntry) {
                        vh.view = inflater.inflate(itemLayout, null, true);
                        if (labelViewId != 0)
                            vh.titleView = ((TextView) vh.view.findViewById(labelViewId));
                        if (checkBoxId != 0) {
                            vh.checkBox = (CheckBox) vh.view.findViewById(checkBoxId);
                            vh.checkBox.setTag(position);
                        }
                    } else {
                        // Picks itemLayoutId unless an alternate layout exists and the key is
                        // empty or "0" (&& binds before ||). For example, with an alternate layout
                        // set, key "0" selects it and key "17" does not; with altLayoutId 0 the
                        // main layout is always used.
                        vh.view = (altLayoutId == 0 || !TextFormat.isEmptyText(item.getKey()) && !item.getKey().equalsIgnoreCase("0"))
                                ? inflater.inflate(itemLayoutId, null, true)
                                : inflater.inflate(altLayoutId, null, true);
                        if (titleViewId != 0)
                            vh.titleView = (TextView) vh.view.findViewById(titleViewId);
                        if (extraViewId != 0)
                            vh.extraView = (TextView) vh.view.findViewById(extraViewId);
                        if (iconViewId != 0)
                            vh.iconView = (ImageView) vh.view.findViewById(iconViewId);
                        if (valueViewId != 0)
                            vh.valueView = (TextView) vh.view.findViewById(valueViewId);
                    }
                    viewCache.put(position, vh);
                }
                // Binding runs on every call, cached holders included, so titles, distances and
                // checks follow the current item state.
                if (vh.titleView != null)
                    bindLabel(vh, item);
                if (vh.extraView != null)
                    bindDistance(vh, item);
                // Item positions 1 to 3 map to icon codes through getIconCode, and larger
                // positions map to code 0. A position of 0 or less hides the icon.
                if (vh.iconView != null)
                    if (item.getPosition() > 0)
                        vh.iconView.setImageBitmap(StringResources.getBitmap(activity, getIconCode(item.getPosition()), null));
                    else
                        vh.iconView.setVisibility(View.GONE);
                // Checkable rows show their checked flag; every other row gets the duration text.
                if (item instanceof CheckableEntry) {
                    if (vh.checkBox != null)
                        vh.checkBox.setChecked(((CheckableEntry) item).checked);
                } else
                    bindDuration(mode, vh, item);
            }
        } catch (Exception e) {
            // Failures while binding are logged rather than thrown to the list. A row that failed
            // before it had a holder is shown empty.
            ErrorLogger.log("Ошибка при получении представления для элемента списка", e);
        }
        // If no holder exists, including when binding failed before one was made, an empty
        // ViewStub is returned.
        return vh != null ? vh.view : new ViewStub(activity);
    }

    /**
     * A plain title is set as is. A template title is parsed once, cached under the item, and
     * rendered on every bind.
     */
    private void bindLabel(ViewHolder vh, ListItem item) {

        if (!Templates.isTemplate(item.toString()))
            vh.titleView.setText(item.toString());
        else {
            Template t = (Template) textCache.get(item);
            if (t == null) {
                t = Templates.parse(item.toString());
                textCache.put(item, t);
            }
            vh.titleView.setText(t.render());
        }
    }

    /**
     * In mode 1, getCountOf(0) is treated as minutes and multiplied by 60000 to get milliseconds;
     * a count of 5 is formatted from 300000 ms. Other modes clear the text.
     */
    protected void bindDuration(int mode_, ViewHolder vh, ListItem item) {
        if (vh.valueView != null) {
            String dur = (mode_ == 1) ? TextFormat.formatDuration(activity, item.getCountOf(0) * 60000, true) : "";
            vh.valueView.setText(dur);
        }
    }

    /**
     * Shows the distance from the current GPS fix to the item's region, with two fixed digits and
     * the short km label. The extra view is hidden when either point is empty.
     */
    private void bindDistance(ViewHolder vh, ListItem item) {
        if (vh.extraView != null) {
            if (!LatLon.isEmpty(item.getRegion())) {
                LatLon fix = GpsTracker.getCurrentPoint();
                if (!LatLon.isEmpty(fix)) {
                    double dist = GeoUtils.distance(item.getRegion().latitude, item.getRegion().longitude, fix.latitude, fix.longitude);
                    String txt = TextFormat.formatFixedDigits(dist, 2);
                    vh.extraView.setVisibility(View.VISIBLE);
                    vh.extraView.setText(txt + " " + activity.getString(R.string.km_short));
                    return;
                }
            }
            vh.extraView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the first item whose key matches the update name (ignoring case), taking over its
     * order when the update's status is -1, then inserts the update's list item. Always returns
     * true.
     */
    private boolean applyUpdate(OrderData update) {
        if (AppConfig.isDebug())
            Logger.info("AppViewCustomizing_List.UpdateItems.UpdateType_Add: " + update.name);
        Boolean removed = Boolean.valueOf(false);
        int n = 0;
        for (; n < items.size(); n++) {
            if (update.name.equalsIgnoreCase(((ListItem) items.get(n)).getKey())) {
                if (update.status == -1)
                    update.setStatus(((ListItem) items.get(n)).getOrder());
                items.remove(n);
                removed = Boolean.valueOf(true);
                break;
            }
        }
        // With a status of 0 or more, n becomes the first index whose order is not below the
        // status, which keeps ascending order: for orders [1,3,5] and status 4, n = 2 and the new
        // item goes between 3 and 5.
        if (update.status >= 0) {
            n = 0;
            while ((n < items.size()) && (((ListItem) items.get(n)).getOrder() < update.status))
                n++;
        }

        // A status of -1 appends at the end. A status below -1 keeps n from the search loop, so it
        // goes back at the removed item's index, or is appended if nothing matched.
        if ((n < items.size()) && (update.status != -1))
            items.add(n, update.toListItem());
        else
            items.add(update.toListItem());
        return true;
    }

    @Override
    public int getIntervalMs() {
        return 5000;
    }

    /**
     * True once close has run or the owning screen reports that it is finished.
     */
    @Override
    public boolean isFinished() {
        return destroyed || ((counterSource != null) && counterSource.isFinished());
    }

    /**
     * Each tick refreshes counters and tags, but only the kinds that the constructor enabled.
     */
    @Override
    public void onTimer() {
        if (countersEnabled)
            updateCounters();
        if (tagsEnabled)
            updateTags();
    }

    /**
     * Applies a batch of server updates. Flag 0 adds or replaces an item, 1 removes it, and 2
     * retitles or moves it, falling back to an add when no item matches. Rows with an empty key
     * that are not counters are dropped first. The view cache is cleared and the list redrawn only
     * if something changed.
     */
    public void updateContent(Vector updates) {
        if (AppConfig.isDebug())
            Logger.info("Adapter_CustomizingList.updateContent");
        if (updates != null) {

            if (updates.size() == 0)
                return;

            Boolean changed = Boolean.valueOf(false);
            if (items.size() > 0) {
                // The loop runs backwards so that removing index i does not shift items that have
                // not been visited yet.
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (TextFormat.isEmptyString(((ListItem) items.get(i)).getKey()))
                        if (!(items.get(i) instanceof CounterEntry)) {
                            items.remove(i);
                            changed = Boolean.valueOf(true);
                        }
                }
            }
            for (Enumeration e = updates.elements(); e.hasMoreElements(); ) {
                OrderData update = (OrderData) e.nextElement();
                switch (update.flags) {
                    case 0:
                        changed = Boolean.valueOf(applyUpdate(update));
                        break;
                    case 1:
                        if (AppConfig.isDebug())
                            Logger.info("AppViewCustomizing_List.UpdateItems.UpdateType_Remove: " + update.name);
                        // Only the first item with a matching key (ignoring case) is removed.
                        for (int j = 0; j < items.size(); j++) {
                            if (update.name.equalsIgnoreCase(((ListItem) items.get(j)).getKey())) {
                                items.remove(j);
                                changed = Boolean.valueOf(true);
                                break;
                            }
                        }
                        break;
                    case 2: // Обновление содержимого
                        if (AppConfig.isDebug())
                            Logger.info("AppViewCustomizing_List.UpdateItems.UpdateType_Update: " + update.name);
                        boolean found = false;
                        for (int j = 0; j < items.size(); j++) {
                            if (update.name.equalsIgnoreCase(((ListItem) items.get(j)).getKey())) {
                                found = true;
                                ListItem item = (ListItem) items.get(j);
                                item.title = update.address;
                                // The template parsed from the old title is dropped.
                                textCache.remove(item);
                                // A changed order moves the item. For orders [1,2,3,5] and an item
                                // at 2 moving to status 4, it is removed, leaving [1,3,5]; k stops
                                // at 2, giving [1,3,4,5].
                                if ((update.status != -1) && (item.getOrder() != update.status)) {
                                    items.remove(j);
                                    item.order = update.status;
                                    int k = 0;
                                    while (k < items.size() && ((ListItem) items.get(k)).getOrder() < update.status) {
                                        k++;
                                    }
                                    items.add(k, item);
                                }
                                changed = Boolean.valueOf(true);
                                break;
                            }
                        }
                        if (!found && applyUpdate(update))
                            changed = Boolean.valueOf(true);
                        break;
                    default:
                        if (AppConfig.isDebug())
                            Logger.info("Adapter_CustomizingList.updateContent Получен неподдерживаемый тип обновления настраиваемого списка: " + update.flags);
                        break;
                }
            }
            // Positions may have shifted, so every cached holder is discarded before redrawing.
            if (changed.booleanValue()) {
                viewCache.clear();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showCounter(Indicator indicator, int position) {
        try {
            int idx = 0;
            synchronized (lock) {
                for (ListItem obj : (List<ListItem>) items) {
                    if (obj instanceof CounterEntry && (idx == position)) {
                        Indicator current = ((CounterEntry) obj).getIndicator();
                        current.setState((byte) 0);
                        if (current.getPolarity() != indicator.getPolarity())
                            driverState.getUiState().setState(4);
                        MessageBus.post(new BusMessage(28, Long.valueOf(ownerId)));
                        break;
                    } else
                        idx++;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log("Ошибка при отображении счётчика", ex);
        }
    }

    @Override
    public void removeCounter(Indicator indicator) {
        try {
            synchronized (lock) {
                for (ListItem obj : (List<ListItem>) items) {
                    if (obj instanceof CounterEntry && (((CounterEntry) obj).getIndicator() == indicator)) {
                        ((CounterEntry) obj).getIndicator().setState((byte) 3);
                        ((CounterEntry) obj).setView(null);
                        MessageBus.post(new BusMessage(28, Long.valueOf(ownerId)));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("Ошибка при скрытии счётчика (1)", e);
        }
    }

    @Override
    public void resetCounter(int position) {
        try {
            int idx = 0;
            synchronized (lock) {
                for (ListItem obj : (List<ListItem>) items) {
                    if (obj instanceof CounterEntry && (idx == position)) {
                        ((CounterEntry) obj).getIndicator().setState((byte) 3);
                        ((CounterEntry) obj).setView(null);
                        MessageBus.post(new BusMessage(28, Long.valueOf(ownerId)));
                        break;
                    }
                    idx++;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("Ошибка при скрытии счётчика (2)", e);
        }
    }

    /**
     * Decrements the count of every item at most once per minute of server time. Math.abs also
     * lets a backward jump of more than a minute trigger a decrement. A bus message is posted only
     * when a decrement happened.
     */
    protected void updateTags() {
        if (!tagsEnabled)
            return;
        if (AppConfig.isDebug())
            Logger.debug("TIC UpdateTags");
        boolean enable = false;
        try {
            if (mode == 1) {
                long currentTime = ServerConfig.getInstance().getCurrentTime();
                // Обновление не чаще раза в минуту
                if (Math.abs(currentTime - lastTagUpdate) > 60000) {
                    lastTagUpdate = currentTime;
                    synchronized (lock) {
                        for (ListItem item : (List<ListItem>) items) {
                            item.addCount(-1);
                        }
                        enable = true;
                    }
                }
            }
            if (enable)
                MessageBus.post(new BusMessage(28, Long.valueOf(ownerId)));
        } catch (Exception ex) {
            ErrorLogger.logWarning("Ошибка в процессе обновления поля tag", ex);
        }
    }

    /**
     * Asks every counter's indicator to check for changes; the loop does not stop at the first
     * change, so each indicator gets its check. A single bus message is posted if any of them
     * changed.
     */
    protected void updateCounters() {
        if (!countersEnabled) return;
        try {
            boolean enable = false;
            if (AppConfig.isDebug())
                Logger.debug("TIC UpdateCounters");
            synchronized (lock) {
                for (ListItem item : (List<ListItem>) items) {
                    if (item instanceof CounterEntry)
                        if (((CounterEntry) item).getIndicator().checkChanged(activity))
                            enable = true;
                }
            }
            if (enable)
                MessageBus.post(new BusMessage(28, Long.valueOf(ownerId)));
        } catch (Exception e) {
            ErrorLogger.logWarning("Ошибка в процессе обновления счётчиков", e);
        }
    }

    /**
     * Used only when a plain row's holder is first built, so it must be set before rows are drawn
     * or be followed by clearCache.
     */
    public void setExtraViewId(int extraViewId) {
        this.extraViewId = extraViewId;
    }

    @Override
    public void close() {
        try {
            destroyed = true;
        } catch (Exception e) {
            ErrorLogger.log("Ошибка при уничтожении адаптера списка", e);
        }
    }

    /**
     * Returns the subtitle of the first counter whose state is 0 or 1, skipping hidden ones.
     * Returns an empty string when there is none or when the lookup fails.
     */
    public CharSequence getFirstCounterText() {
        try {
            synchronized (lock) {
                for (ListItem item : (List<ListItem>) items) {
                    if (item instanceof CounterEntry) {
                        Indicator indicator = ((CounterEntry) item).getIndicator();
                        if (indicator != null)
                            if ((indicator.getState() == 0) || (indicator.getState() == 1))
                                return indicator.getSubtitle();
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log("Ошибка при скрытии счётчика (2)", ex);
        }
        return "";
    }

    public List getItems() {
        return this.items;
    }

    /**
     * Forces every row to be rebuilt, for example after a change that the position cache cannot
     * detect.
     */
    public void clearCache() {
        viewCache.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onStateChanged(byte code, int commandNumber) {
        session.onStepChanged(CodeMapper.map(code), commandNumber);
    }

    @Override
    public void onTick(int state) {
        driverState.getUiState().setState(state);
    }

    /**
     * Maps item positions 1, 2 and 3 to three icon codes and everything else to 0.
     */
    short getIconCode(int position) {
        return (short) (position == 1 ? 21004 : position == 2 ? 21005 : position == 3 ? 21006 : 0);
    }

    /**
     * Replaces the list this adapter reads from and redraws it.
     */
    public void setItems(Vector items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
