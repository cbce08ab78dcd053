/*
 * Shows one detailed panel's items in a list, with a map panel that can take the list's place.
 * onCreateView first merges the panel's pending additions, then picks either a SimpleItemAdapter
 * for item states or an OrderListAdapter whose row layout depends on the panel type. Bus messages
 * carrying this panel's id refresh or extend the adapter, tag and price messages change item
 * extras in place, and messages not handled here go to the live map fragment and then to the
 * superclass. GPS updates, registered only with a positive geofence radius, can open the map when
 * the driver nears a geofence. showMap needs storage and location permissions before it builds the
 * map fragment, and onMapClosed brings the list back.
 */
package ru.calbeto.taxi.driver.connected;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

import ru.calbeto.messages.AppContext;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.common.observer.ItemAddedData;
import ru.calbeto.observer.PermissionRequest;
import ru.calbeto.location.GpsTracker;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.messages.InfoMessage;
import ru.calbeto.taxi.driver.messages.PriceMessage;
import ru.calbeto.taxi.driver.messages.SelectionMessage;
import ru.calbeto.taxi.driver.messages.requests.SelectionRequest;
import ru.calbeto.taxi.driver.ui.ChoiceItem;
import ru.calbeto.taxi.driver.ui.ContentHost;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.ItemTag;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.MenuEntry;
import ru.calbeto.taxi.driver.ui.PriceItem;
import ru.calbeto.taxi.driver.ui.adapters.CustomizingListAdapter;
import ru.calbeto.taxi.driver.ui.adapters.SimpleItemAdapter;
import ru.calbeto.taxi.driver.media.DriverState;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.RequestData;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.utils.permissions.codes.RequestCodes;
import ru.calbeto.utils.geo.LatLon;

/**
 * Listens to GPS positions and acts as the map fragment's callback, so it gets both position
 * changes and map closing.
 */
public class CustomizingListFragment
        extends CommandListScreen
        implements
        ru.calbeto.location.EventListener, OrderFragmentCallback {
    /**
     * Map entry view. It is found only when the panel is enabled and is hidden while the map panel
     * is open.
     */
    View mapView;
    /**
     * Container that showMap fills with the MapFragment. It stays null unless the panel is
     * enabled, and showMap does nothing while it is null.
     */
    View extraContent;
    ListView listView;
    /**
     * Weak reference to the current MapFragment. handleEvent forwards messages to it while it is
     * alive.
     */
    WeakReference extraFragmentRef;
    /**
     * Set before the first MapFragment is built, so showMap creates and commits it only once
     * per screen, unless that fragment is gone.
     */
    private boolean extraRequested;
    /**
     * Limits the automatic map opening in onPositionChanged to once per screen.
     */
    boolean mapShown = false;

    /**
     * OrderListAdapter, set only when the panel has no item states. It is null otherwise and after
     * clearAdapter.
     */
    CustomizingListAdapter listAdapter;
    /**
     * Set only when the panel has item states.
     */
    SimpleItemAdapter simpleAdapter;
    /**
     * Driver state handed to the OrderListAdapter when onCreateView builds it.
     */
    DriverState source;

    /**
     * Also routes the panel and callbacks through initSource, which stores the driver state that
     * onCreateView needs later.
     */
    public CustomizingListFragment(DetailedPanel pListState,
                                   AppContext pAppContext, DriverState pSource,
                                   PhotoCallback pPhotoClickCallback, ContentHost pContentHost) {
        super(pListState, pAppContext, pPhotoClickCallback, pContentHost);
        initSource(pListState, pSource, pPhotoClickCallback, pContentHost);

    }

    /**
     * Called on a click on the map view; it opens the map panel through showMap.
     */
    final void onMapClick() {
        showMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("FragmentCustomizingList: onCreateView()");
        // Without panel state there is nothing to show, so no view is returned.
        if (listState == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.customizing_list, null);

        listView = (ListView) view.findViewById(R.id.cl_lv_content);
        // Pending additions are merged into the panel before its items are read, then cleared so a
        // later onCreateView does not apply them again.
        Vector<MenuEntry> extraItems = listState.getPendingAdd();
        if (extraItems != null && extraItems.size() > 0)
        {
            listState.updateContent(extraItems, listState.getPendingRemove());
            listState.setPendingItems(null);
        }
        // Read after the merge above.
        items = listState.getItems();
        // Item states take precedence. Then a SimpleItemAdapter is used, no click listener is set
        // and listAdapter stays null, which later handlers check.
        if (listState.getItemStates() != null && listState.getItemStates().size() > 0) {
            simpleAdapter = new SimpleItemAdapter(getActivity().getLayoutInflater(), listState.getItemStates());
            listView.setAdapter(simpleAdapter);
        }
        else {
            // Row layout by panel type: 34 uses the news layout; 22, 23 and any type above 30000
            // use list_item_order_v2; all others use list_item_order. For example, type 30001 gets
            // list_item_order_v2. Only type 34 changes the checked layout, to list_item_order_web.
            int type = listState.getType();
            int layout = R.layout.list_item_order;
            if (type == 34) {
                layout = R.layout.list_item_news_v2;
            }
            else if (type == 22 || type == 23 || type > 30000){
                layout = R.layout.list_item_order_v2;
            }
            int checkedlayout = R.layout.list_item_order;
            if (type == 34) {
                checkedlayout = R.layout.list_item_order_web;
            }
            listAdapter = new OrderListAdapter(this, getActivity(), this, source,
                    layout,
                    checkedlayout,
                    R.id.text_img,
                    R.id.text_field,
                    R.id.text_tag,
                    R.layout.list_item_check, R.id.lich_text_field, R.id.lich_check_field, items, listState.getId(), listState.getFlags());
            // Only types 22 and 23 bind the distance view as the adapter's extra view.
            if (type == 22 || type == 23) {
                listAdapter.setExtraViewId(R.id.distance);
            }
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new ItemClickListener(this));
        }
        bindViews(view);
        // Map controls are set up only for an enabled panel. Otherwise mapView and extraContent
        // stay null, and showMap returns early on the null extraContent.
        if (listState.isEnabled()) {
            View stub = view.findViewById(R.id.map);
            stub.setVisibility(View.VISIBLE);
            mapView = view.findViewById(R.id.map);
            mapView.setVisibility(View.VISIBLE);
            mapView.setOnClickListener(new MapClickListener(this));
            extraContent = view.findViewById(R.id.cl_extra_content);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("FragmentCustomizingList: onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMapClosed(MapFragment mapFragment)
    {
        try {
            mapFragment.stopMapUpdates();
            extraContent.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {
            Logger.log(ex);
        }
    }

    /**
     * Passes the panel, photo callback and host to the superclass setup and keeps the driver
     * state.
     */
    public void initSource(DetailedPanel pListState, DriverState pSource,
                           PhotoCallback callback, ContentHost pContentHost) {
        super.setup(pListState, callback, pContentHost);
        source = pSource;
    }

    @Override
    protected void showChoices(ListItem item) {
        ((DetailedPanel) listState).setText(item.getKey());

        // Items whose extra is a ChoiceItem with choices always return inside this block, so they
        // never reach the type 23 branch.
        if (item.getExtra() != null && (item.getExtra() instanceof ChoiceItem) && ((ChoiceItem)item.getExtra()).hasChoices()) {
            if (item.getExtra() instanceof PriceItem)
            {
                PriceItem priceItem = (PriceItem) item.getExtra();
                // A promptable price item never reaches dispatchSelection: it posts either the
                // auction info message or a PriceMessage, both with code 66.
                if (priceItem.isPromptable()) {
                    if (priceItem.isInAuction()) {
                        MessageBus
                                .post(new BusMessage(
                                        66,
                                        new InfoMessage("",
                                                this.getString(R.string.auction_driver_is_in_auction))));
                        return; // водитель уже участвует в аукционе
                    }
                    MessageBus
                            .post(new BusMessage(
                                    66,
                                    new PriceMessage(priceItem.getPrice())));
                    return;
                }
            }
            // Non-promptable price items and other choice items send the item key with the panel
            // type and the item's choices.
            dispatchSelection(new String[]{item.getKey()}, listState.getType(), ((ChoiceItem)item.getExtra()).getChoices());
            return;
        }

        // A key of "0", compared ignoring case, counts like an empty key and falls to the
        // superclass.
        if (((DetailedPanel) listState).getType() == 23 && !TextFormat.isEmptyText(item.getKey())  && !item.getKey().equalsIgnoreCase("0")) {
            Vector<MenuEntry> entries = listState.getSecondaryItems();
            MenuEntry selected = listState.getSelectedItem();
            // The selected entry goes back among the secondary entries at selectedIndex minus one.
            // With 5 entries and index 3, it is inserted at position 2. When index minus one
            // exceeds the size, it is appended. An index of 0 or less adds nothing.
            if (selected != null && listState.getSelectedIndex() > 0) {
                if (entries.size() >= listState.getSelectedIndex() - 1)
                    entries.insertElementAt(selected, (listState.getSelectedIndex() - 1));
                else
                    entries.add(selected);
            }

            listState.removeOverlapping(item, entries);
            // The default is the selected entry if it is still among the entries, otherwise the
            // first entry, so entries cannot be empty at this point.
            Integer def = null;
            if (selected != null && entries.contains(selected))
                def = selected.id;
            else
                def = entries.elementAt(0).id;

            String title = item.getSubtitle();
            Vector<RequestData> ritems = new Vector<RequestData>();
            for(MenuEntry e :
                    entries) {
                ritems.add(new RequestData(e.id, e.title));
            }

            // The request carries the item key, the subtitle as title, one RequestData per entry
            // and the default id, and is posted with code 66.
            SelectionRequest data = new SelectionRequest(item.getKey(), title, ritems, def, 23, 0);
            MessageBus
                    .post(new BusMessage(
                            66,
                            new SelectionMessage(data)));

        } else
            super.showChoices(item);
    }

    @Override
    public void onPositionChanged(boolean hasFix, double latitude,
                                 double longitude, double altitude, long ts, int satelites) {
        if (listState.isEnabled() && !mapShown && !preferences.getBoolean("disable_auto_show_map_for_addr_to", false)) {
            // карта показывается автоматически один раз, при попадании в геозону
            if (listState.isNearGeofence(latitude, longitude, ServerConfig.getInstance().geofenceRadius)) {
                // Set before showMap, so an early return on a permission request still
                // prevents another automatic attempt.
                mapShown = true;
                showMap();
            }
        }
    }

    @Override
    public boolean handleEvent(BusMessage msg) {
        switch (msg.code)
        {
            // Code 28 for this panel redraws the order rows, if any, and reloads.
            case 28:
            {
                // msg.payload must be a Long order id here, or the cast throws.
                if (listState != null && listState.getId() == ((Long)msg.payload).longValue()) {
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    reloadAndRefresh();
                    return true;
                }
                break;
            }
            // Code 17 syncs the order adapter with the panel. If the counts differ, the whole item
            // list is replaced. The pending additions then go to the adapter, and after that they
            // are merged into the panel.
            case 17: {
                if (listState != null && listState.getId() == ((Long)msg.payload).longValue()) {
                    if (listAdapter != null) {
                        if (listState.getItems() != null && listAdapter.getCount() != listState.getItems().size()) {
                            listAdapter.setItems(listState.getItems());
                        }
                        listAdapter.updateContent(listState.getPendingAdd());
                        listState.updateContent(listState.getPendingAdd(), listState.getPendingRemove());
                    } else if (simpleAdapter != null) {
                        // For the simple adapter, the panel merges first and the item states are
                        // set again afterwards, so the adapter shows the merged states.
                        if (listState.getItemStates() != null && simpleAdapter.getCount() != listState.getItemStates().size()) {
                            simpleAdapter.setItems(listState.getItemStates());
                        }
                        listState.updateContent(listState.getPendingAdd(), listState.getPendingRemove());
                        simpleAdapter.setItems(listState.getItemStates());
                    }
                    listState.onDetached();
                    reloadAndRefresh();
                    return true;
                }
                break;
            }
            // Code 30 needs an ItemAddedData payload. It appends one item keyed by the panel's
            // item count plus one; with 4 items, the new key is "5".
            case 30: {
                ItemAddedData o = (ItemAddedData) msg.payload;
                if (listState != null && listState.getId() == o.ownerId) {
                    if (listAdapter != null) {
                        listAdapter.add(new ListItem("" + (listState.getItems().size() + 1), o.text));
                    }
                    listState.onDetached();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    reloadAndRefresh();
                    return true;
                }
                break;
            }
            // Code 69 copies each tag's value onto every item extra whose key matches ignoring
            // case and whose type is equal, so one tag can update several items. The cache is
            // cleared and true returned only if some value changed.
            case 69:
            {
                Vector<ItemTag> data = (Vector<ItemTag>) msg.payload;
                boolean updated = false;
                if (data != null && data.size() > 0 && listAdapter != null) {
                    List<ListItem> items = listAdapter.getItems();
                    if (items != null && items.size() > 0) {
                        for (ListItem listItem : items)
                        {
                            if (listItem.getExtra() != null) {
                                for (ItemTag tag : data) {
                                    if (listItem.getExtra().getKey().equalsIgnoreCase(tag.getKey()) && listItem.getExtra().getType() == tag.getType()) {
                                        listItem.getExtra().setValue(tag.getValue());
                                        updated = true;
                                    }
                                }
                            }
                        }
                    }
                }
                if(updated)
                {
                    listAdapter.clearCache();
                    return true;
                }
                break;
            }
            // Code 70 carries the price key as a String payload and needs an order adapter;
            // without one it falls through.
            case 70:
            {
                String data = (String) msg.payload;
                List<ListItem> items = listAdapter == null ? null : listAdapter.getItems();
                if (items != null && items.size() > 0) {
                    // Only the first item whose key matches, ignoring case, is marked accepted.
                    // Its extra must be a PriceItem.
                    for (ListItem listItem : items)
                    {
                        if (listItem.getExtra() != null) {
                            if (listItem.getExtra().getKey().equalsIgnoreCase(data)) {
                                ((PriceItem)listItem.getExtra()).setAccepted(true);
                                listAdapter.clearCache();
                                return true;
                            }
                        }
                    }
                }

                break;
            }
        }
        // Reached by unhandled codes and by handled codes whose id did not match.
        if (extraFragmentRef != null && extraFragmentRef.get() != null)
        {
            ((MapFragment)extraFragmentRef.get()).handleEvent(msg);
        }
        return super.handleEvent(msg);
    }

    @Override
    protected void onListChanged() {
        if (listAdapter != null) {
            listAdapter.clearCache();
        }
        super.onListChanged();
    }

    @Override
    protected void onToggleChanged() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the map panel in place of the list and does nothing without the extra content
     * container. A missing permission posts one request and returns, so the map opens only on a
     * later call. A new fragment is built and committed with a back stack entry only when none is
     * alive; otherwise the existing one just restarts tracking. Exceptions are logged, not thrown.
     */
    void showMap() {
        try {
            if (extraContent != null)
            {
                // Storage is checked before location, so each call posts at most one permission
                // request.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    MessageBus.post(new PermissionRequest(RequestCodes.next(),
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, getString(R.string.request_permission_for__storage), new String[0]));
                    return;
                }
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    MessageBus.post(new PermissionRequest(RequestCodes.next(),
                            new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, getString(R.string.request_permission_for__location), new String[0]));
                    return;
                }
                // A map fragment that is gone (collected once removed) is built again.
                if (!extraRequested || extraFragmentRef == null || extraFragmentRef.get() == null) {
                    extraRequested = true;
                    // настроить и заменить фрагмент
                    MapFragment newContent = new MapFragment();
                    newContent.setListener(this);
                    // The title is the first line of the adapter's first counter text, so "A\nB"
                    // becomes "A". An empty text, or a missing order adapter, passes the value on
                    // as it is.
                    CharSequence title = listAdapter == null ? null : listAdapter.getFirstCounterText();
                    newContent.setTitle(!TextFormat.isEmptySequence(title) ? title.toString().split("\n")[0] : title);

                    // Only the first geofence is used as the client location.
                    LatLon[] fences = listState.getGeofences();
                    if (fences != null && fences.length > 0) {
                        newContent.setClientLocation(fences[0].getLatitude(), fences[0].getLongitude());
                    }
                    newContent.setOrderId(listState.selectedPosition);
                    // Stored before the commit so the restartTracking call below acts on this new
                    // fragment.
                    extraFragmentRef = new WeakReference<>(newContent);

                    getFragmentManager().beginTransaction().replace(R.id.cl_extra_content, newContent, null).addToBackStack(null).commit();
                }
                if (extraFragmentRef != null) {
                    MapFragment curContent = ((MapFragment)extraFragmentRef.get());
                    curContent.restartTracking();
                }
                // The list and map entry are hidden only after the fragment is in place.
                listView.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                extraContent.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ErrorLogger.log("Ошибка при отображении карты", ex);
        }
    }

    @Override
    protected void bindViews(View view) {
        buttonBar = ((LinearLayout) view.findViewById(R.id.ll_buttons));
        super.bindViews(view);
    }

    @Override
    protected View findButtonOne(View view) {
        return view.findViewById(R.id.b_first_command);
    }

    @Override
    public void clearAdapter()
    {
        if (listAdapter != null) {
            // Nulled after close so the null checks in other handlers skip it.
            listAdapter.close();
            listAdapter = null;
        }
        super.clearAdapter();
    }

    @Override
    protected View findButtonTwo(View view) {
        return view.findViewById(R.id.b_second_command);
    }

    @Override
    public void registerEvents() {
        // The same geofenceRadius condition is used in unregisterEvents, so adding and removing the GPS
        // listener stay paired.
        if (ServerConfig.getInstance().geofenceRadius > 0) {
            GpsTracker.addListener(this);
        }
        super.registerEvents();
    }

    /**
     * The third and fourth buttons and rows exist only for a closed panel. For an open panel these
     * finders return null.
     */
    @Override
    protected View findButtonThree(View view) {
        if (!listState.isClosed())
            return null;
        return view.findViewById(R.id.b_first_command_extra);
    }

    @Override
    public void unregisterEvents() {
        if (ServerConfig.getInstance().geofenceRadius > 0) {
            GpsTracker.removeListener(this);
        }
        super.unregisterEvents();
    }

    @Override
    protected View findButtonFour(View view) {
        if (!listState.isClosed())
            return null;
        return view.findViewById(R.id.b_second_command_extra);
    }

    @Override
    protected View findRowOne(View view) {
        return view.findViewById(R.id.btnFirstContainer);
    }

    @Override
    protected View findRowTwo(View view) {
        return view.findViewById(R.id.btnSecondContainer);
    }

    @Override
    protected View findRowThree(View view) {
        if (!listState.isClosed())
            return null;
        return view.findViewById(R.id.first_command_extra_container);
    }

    @Override
    protected View findRowFour(View view) {
        if (!listState.isClosed())
            return null;
        return view.findViewById(R.id.b_second_command_extra_container);
    }

    @Override
    public void onDestroy() {
        Logger.log("FragmentCustomizingList: onDestroy()");
        super.onDestroy();
    }


}
