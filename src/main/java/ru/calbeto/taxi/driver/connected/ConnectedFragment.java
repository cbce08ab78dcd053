/*
 * Shows a three-tab screen (status, areas, menu) and passes commands and bus events between its
 * pages. The status tab holds a child fragment chosen by the view type of the host's current
 * screen. The areas tab holds a tariff grid filled from type-2 active order screens, and the menu
 * tab holds a command grid that is built lazily. initContent sets up the tabs once the views
 * exist, and onStart then calls selectTab to build the page for the shown tab. Requests for data,
 * progress and refresh go to the ContentHost given to init, and events pass through the base
 * class, the areas grid and the status page in turn.
 */
package ru.calbeto.taxi.driver.connected;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.messages.AppContext;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.DriverState;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.tablecache.CommandResult;
import ru.calbeto.taxi.driver.tablecache.OptionGroup;
import ru.calbeto.taxi.driver.tablecache.TableStorage;
import ru.calbeto.taxi.driver.ui.ActiveOrderScreen;
import ru.calbeto.taxi.driver.ui.ContentHost;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.DualButtonPanel;
import ru.calbeto.taxi.driver.ui.FareItem;
import ru.calbeto.taxi.driver.ui.CommandIconResolver;
import ru.calbeto.taxi.driver.ui.ModeSwitchItem;
import ru.calbeto.taxi.driver.ui.MenuEntry;
import ru.calbeto.taxi.driver.ui.PanelView;
import ru.calbeto.taxi.driver.ui.Screen;
import ru.calbeto.taxi.driver.ui.ScreenDialog;
import ru.calbeto.taxi.driver.ui.ValidatedItem;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;

public class ConnectedFragment extends TariffBaseFragment implements ListSource, DialogHost, ScreenCallback, ContentHost {

    /**
     * Static, so every instance shares the last selected tab and it outlives a recreated fragment;
     * initContent restores it and falls back to "status" when it is empty.
     */
    static String currentTab = "";
    /**
     * Receives the requests this fragment only forwards: items, option groups, progress, refresh
     * and command-change notices.
     */
    ContentHost controller;

    ViewGroup contentView;

    TabHost tabHost;
    /**
     * The screen the status page was last built from; selectTab reads it again from the host, and
     * onPageCreated hands it to a new CustomizingListFragment.
     */
    Screen currentView;
    /**
     * The child fragment in the status tab; it is null until selectTab builds one, and null again
     * after resetDefaultView releases it.
     */
    CommandListScreen statusPage;
    /**
     * Built lazily by selectTab on the first status page or the first menu visit, so it may still
     * be null for callers that check it.
     */
    GridMenuController menuGrid;
    TariffGridController areasGrid;
    ConnectedHost host;
    AppContext log;
    DriverState model;

    /**
     * Set by onDestroy and cleared by onCreate; while it is set, selectTab does nothing.
     */
    boolean destroyed = false;
    /**
     * Holds at most one waiting dialog at a time; showWaitingDialog skips while this is non-null,
     * and suspendBusy or the timeout task clears it.
     */
    Dialog waitingDialog;

    public ConnectedFragment() {
    }

    /**
     * Constructor for instances made in code; it clears the inherited firstAttach flag and stores
     * the collaborators through init.
     */
    public ConnectedFragment(ConnectedHost host, AppContext log, DriverState model, PhotoCallback listener, ContentHost controller) {
        this.firstAttach = false;
        init(host, log, model, listener, controller);
    }

    /**
     * Before onCreateView, contentView is null and initContent returns at once. onCreateView then
     * builds the tabs itself.
     */
    public void init(ConnectedHost host, AppContext log, DriverState model,
                     PhotoCallback listener, ContentHost controller) {
        this.log = log;
        this.model = model;
        this.controller = controller;

        // A missing host is only reported through the log's error dialog; the null is still
        // stored.
        if (host == null) {
            log.showErrorDialog("Не задан connectedController");
        }

        this.host = host;
        parentListener = listener;
        initContent(contentView);
    }

    /**
     * The menu tab's grid over the views under root.
     */
    private GridMenuController newMenuGrid(View root) {
        // Binds a new controller to the given root's views, so it has to be rebuilt whenever the
        // views are inflated again; this fragment is passed as its callback.
        return new GridMenuController(getActivity(), (GridCellsView) root.findViewById(R.id.menu_items),
                                      R.layout.grid_item_for_command_v2,
                                      (LinearLayout) root.findViewById(R.id.menu_scroll_buttons),
                                      root.findViewById(R.id.menu_button_left),
                                      root.findViewById(R.id.menu_button_right),
                                      this, new CommandIconResolver(getActivity()));
    }

    private void initContent(ViewGroup root) {
        // Returns at once until onCreateView has inflated the layout.
        if (root == null) return;

        Logger.info("FragmentConnected: initContent()");

        tabHost = (TabHost) root.findViewById(android.R.id.tabhost);
        // setup() is needed before addTab when the TabHost comes from a layout rather than from a
        // TabActivity.
        tabHost.setup();

        LayoutInflater inflater = getLayoutInflater();

        // Вкладка «Состояние»
        TabHost.TabSpec spec = tabHost.newTabSpec("status");
        View header = inflater.inflate(R.layout.tab_header_item_v2, null);
        TextView tx = (TextView) header.findViewById(R.id.thi_text);
        tx.setText(getText(R.string.tab_name__status));
        spec.setIndicator(header);
        ImageView img = (ImageView) header.findViewById(R.id.img);
        img.setImageResource(R.drawable.tab_header_item__status_v2);
        // Each tab's content is a view already in the layout, so switching tabs only changes which
        // one is visible; tab1 also hosts the status child fragment.
        spec.setContent(R.id.tab1);
        tabHost.addTab(spec);

        // Вкладка «Районы»
        spec = tabHost.newTabSpec("areas");
        header = inflater.inflate(R.layout.tab_header_item_v2, null);
        tx = (TextView) header.findViewById(R.id.thi_text);
        img = (ImageView) header.findViewById(R.id.img);
        img.setImageResource(R.drawable.tab_header_item__areas_v2);
        tx.setText(getText(R.string.tab_name__areas));
        spec.setIndicator(header);
        spec.setContent(R.id.tab2);
        tabHost.addTab(spec);

        // Вкладка «Главное меню»
        spec = tabHost.newTabSpec("menu");
        header = inflater.inflate(R.layout.tab_header_item_v2, null);
        tx = (TextView) header.findViewById(R.id.thi_text);
        img = (ImageView) header.findViewById(R.id.img);
        img.setImageResource(R.drawable.tab_header_item__menu_v2);
        tx.setText(getText(R.string.tab_name__menu));
        spec.setIndicator(header);
        spec.setContent(R.id.tab3);
        tabHost.addTab(spec);


        // Any previous grid gets notifyUpdated before it is replaced by one bound to the newly
        // inflated views; onDetach does the same for the current grid.
        if (areasGrid != null) {
            areasGrid.notifyUpdated();
        }
        areasGrid = new TariffGridController(getActivity(),
                (ProgressBar) root.findViewById(R.id.areas_progress),
                (GridCellsView) root.findViewById(R.id.areas_items),
                (LinearLayout) root.findViewById(R.id.areas_scroll_buttons),
                root.findViewById(R.id.areas_button_left),
                root.findViewById(R.id.areas_button_right),
                this);
        // A menu grid made for the old views is made again for the new ones.
        if (menuGrid != null) {
            menuGrid = newMenuGrid(root);
        }

        // Reading the tag back keeps currentTab equal to the tab really shown, e.g. an unknown
        // saved tag leaves "status", the first tab added, selected.
        tabHost.setCurrentTabByTag(TextFormat.isEmptyString(currentTab) ? "status" : currentTab);
        currentTab = tabHost.getCurrentTabTag();

        // Восстанавливаем вкладку
        if (!"status".equalsIgnoreCase(currentTab)) {
            // A non-status tab is restored only once a screen has been taken from the host; on a
            // fresh instance currentView is null, so the status tab is shown instead.
            if (currentView == null) {
                currentTab = "status";
                tabHost.setCurrentTabByTag(currentTab);
            }
        }
        // Registered last, so the programmatic tab switches above do not reach the listener.
        tabHost.setOnTabChangedListener(new TabChangeListener(this));
    }

    /**
     * Relies on initContent having run, since areasGrid is created there.
     */
    private void updateAreas(Vector values) {
        areasGrid.updateCellValues(values);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("FragmentConnected: onCreateView()");

        contentView = (ViewGroup) inflater.inflate(R.layout.connected, container, false);

        initContent(contentView);

        return contentView;
    }

    @Override
    public CommandResult requestItem(short cmd, String msg, int id, boolean userInput) {
        // Passed straight to the ContentHost given to init; the fragment keeps no state for it.
        return controller.requestItem(cmd, msg, id, userInput);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The status page sees the result first, and the base class gets it afterwards.
        if (statusPage != null) {
            statusPage.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("FragmentConnected: onCreate()");

        super.onCreate(savedInstanceState);

        // Cleared so that an instance created again after onDestroy lets selectTab build pages.
        destroyed = false;
    }

    @Override
    public void selectZone(String value, int id) {
        // Wraps the single zone value in a one-element array for dispatchSelection.
        dispatchSelection(new String[]{value}, id, 37);
    }

    @Override
    public void onPageCreated(TariffBaseFragment ff) {
        // Only a CustomizingListFragment needs its source; selectTab builds one only for view type
        // 1, when currentView is a DetailedPanel, so the cast holds.
        if (ff instanceof CustomizingListFragment) {
            ((CustomizingListFragment) ff).initSource((DetailedPanel) currentView, model, this, controller);
        }
    }

    @Override
    public void logCommand(MenuEntry cmd) {
        // With a status page, the page logs the command; otherwise the command is dispatched at
        // once with the panel type of the host's current screen, which is 0 unless that screen is
        // a CustomizableContentPanel.
        if (statusPage != null) {
            statusPage.logCommand(cmd);
        } else {
            Screen screen = host.getCurrentView();
            int panelType = 0;
            if (screen instanceof CustomizableContentPanel) {
                panelType = ((CustomizableContentPanel) screen).getType();
            }
            dispatchCommand(cmd.id, panelType);
        }
    }

    @Override
    public void requestOptionGroup(short cmd, int val, boolean notify) {
        controller.requestOptionGroup(cmd, val, notify);
    }

    @Override
    public boolean handleEvent(BusMessage msg) {
        // A screen shown before the fragment is attached goes to TariffBaseFragment, which posts it again.
        if (getActivity() == null && (msg.code == 13 || msg.code == 37)) {
            return super.handleEvent(msg);
        }
        // Events are handled only while attached to an activity and isDetached() is false.
        if (!isDetached() && getActivity() != null) {
            // Codes 14 and 13 are looked at here first; the rest, and 13 for other screens,
            // continue down the chain below.
            switch (msg.code) {
                case 14:
                    // Code 14 jumps to the status tab, and the event still continues down the
                    // chain.
                    tabHost.setCurrentTabByTag("status");
                    break;
                case 18: {
                    int areaPosition = (Integer) msg.payload;
                    break;
                }
                case 13: {
                    Screen screen = (Screen) msg.payload;
                    if (screen instanceof ActiveOrderScreen) {
                        ActiveOrderScreen page = (ActiveOrderScreen) screen;
                        // A type-2 active order screen carries the area cell values: it fills the
                        // areas grid and the event stops here, while other types fall through.
                        if (page.getType() == 2) {
                            updateAreas(page.getItems());
                            return true;
                        }
                    }
                    break;
                }
            }
            // Next come the base class and then the areas grid, and each one stops the chain by
            // returning true.
            if (super.handleEvent(msg)) {
                return true;
            }

            if (areasGrid != null && areasGrid.handleEvent(msg)) {
                return true;
            }

            // The page must also be attached to an activity and not detached, since as a child
            // fragment it may already have been removed.
            if (statusPage != null && !statusPage.isDetached() && statusPage.getActivity() != null
                    && statusPage.handleEvent(msg)) {   // В последнюю очередь отдаём событие страничке
                return true;
            }
        }

        return false;
    }

    @Override
    protected void showBusy() {
        // Shows the waiting dialog with a 10-second timeout, after which DismissDialogTask closes
        // it if it is still shown.
        showWaitingDialog(10);
    }

    @Override
    protected void suspendBusy() {
        // A failure while cancelling is only logged; on success the field is cleared, so the next
        // showBusy can open a fresh dialog.
        try {
            if (waitingDialog != null) {
                waitingDialog.cancel();
                waitingDialog = null;
            }
        } catch (Exception e) {
            ErrorLogger.log("Отмена ожидания", e);
        }
    }

    protected void showWaitingDialog(int seconds) {
        // Skips while a dialog is already up, so repeated showBusy calls do not stack dialogs or
        // timers.
        if (waitingDialog != null) return;

        FragmentActivity activity = getActivity();
        // Without an attached activity there is no window to host the dialog.
        if (activity == null) return;

        waitingDialog = new Dialog(activity);
        waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitingDialog.setContentView(R.layout.waiting_dialog);
        Window window = waitingDialog.getWindow();
        // MATCH_PARENT makes the dialog cover the whole window over a transparent background.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Dims what lies behind the dialog to half, and only on API 14 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.5f);
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        waitingDialog.show();

        // seconds is turned into milliseconds, e.g. 10 gives 10000; the task captures
        // waitingDialog when it is built, so it is made after the dialog is assigned, and new
        // Handler() binds to the calling thread's Looper.
        if (seconds > 0) {
            // закрываем диалог по таймауту
            new Handler().postDelayed(new DismissDialogTask(this), seconds * 1000);
        }
    }

    @Override
    public void refreshView() {
        // Refreshes the layout of both grids before the base class refreshes; either grid may
        // still be null.
        if (menuGrid != null) {
            menuGrid.resize();
        }
        if (areasGrid != null) {
            areasGrid.reloadSettings();
        }
        super.refreshView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.info("FragmentConnected: onSaveInstanceState");

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean handleBuiltinCommand(int cmd, int select) {
        // Only the base class handles built-in commands; this override returns its answer
        // unchanged.
        if (super.handleBuiltinCommand(cmd, select)) {
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        refreshView(2);
    }
    @Override
    public void refreshView(int currentStateDefaultView) {
        // The argument is not used: the controller is asked to refresh view 2 in every case.
        controller.refreshView(2);
    }

    @Override
    public Vector getItems() {
        // Items come from the host's current screen at call time, not from currentView; a
        // CustomizableContentPanel supplies its display items, and any other screen supplies its
        // entries.
        Screen screen = host.getCurrentView();
        if (screen instanceof CustomizableContentPanel) {
            return ((CustomizableContentPanel) screen).getDisplayItems(getActivity());
        }
        return screen.getEntries(getActivity());
    }

    @Override
    public Vector getCellValues() {
        Screen screen = host.getCurrentView();
        // Only a type-2 active order screen has cell values; for any other screen, callers get
        // null.
        if (screen instanceof ActiveOrderScreen && ((ActiveOrderScreen) screen).getType() == 2) {
            return ((ActiveOrderScreen) screen).getItems();
        }
        return null;
    }

    @Override
    public OptionGroup getZones() {
        ServerConfig config = ServerConfig.getInstance();
        // Reads table 76 from the shared table cache, keyed by the zones table hash from the
        // server config.
        return TableStorage.getInstance().getTableContent(76, config.zonesTableHash, true, true);
    }

    public void resetDefaultView() {
        Logger.info("FragmentConnected: changedCurrentStateDefaultView()");

        if (tabHost != null) {
            // The old page is released and then removed, unless state is already saved, when a
            // commit would throw IllegalStateException; the field is nulled either way, so
            // selectTab builds a page for the host's new screen.
            if (statusPage != null) {
                statusPage.release();
                try {
                    if (!getChildFragmentManager().isStateSaved()) {
                        getChildFragmentManager().beginTransaction().remove(statusPage).commit();
                    }
                } catch (IllegalStateException e) {
                    ErrorLogger.log("Ошибка при удалении Статуса", e);
                }
                statusPage = null;
            }
            selectTab("status");

            // The grid used here is the one selectTab just created along with the new page; without
            // a page (no or an unsupported current view) there may be none yet.
            if (menuGrid != null)
                menuGrid.refresh();
        }
    }

    public boolean returnToStatus() {
        // Returns true only when a status page exists and another tab was showing, which tells the
        // caller the switch happened; otherwise nothing changes.
        if (statusPage != null && !"status".equals(tabHost.getCurrentTabTag())) {

            tabHost.setCurrentTabByTag("status");
            return true;
        }
        return false;
    }

    protected void selectTab(String tag) {
        // After onDestroy, no page or grid is built.
        if (destroyed) return;

        // The tag is stored even for "areas", which needs nothing built, and before the
        // unsupported-view return below.
        currentTab = tag;
        if ("status".equalsIgnoreCase(tag)) {
            // An existing status page is kept; a new one is built only on first entry or after
            // resetDefaultView.
            if (statusPage == null) {
                currentView = host.getCurrentView();
                CommandListScreen statusPage = null;
                if (currentView != null) {
                    // Each view type maps to one buildPage overload whose cast assumes the
                    // matching screen class, e.g. type 10 must be a FareItem and yields a
                    // CompleteOrderFragment.
                    switch (currentView.getViewType()) {
                        case 1: {
                            statusPage = buildPage((DetailedPanel) currentView); break;
                        }
                        case 11:  {
                            statusPage = buildPage((ModeSwitchItem) currentView); break;
                        }
                        case 10: {
                            statusPage = buildPage((FareItem) currentView); break;
                        }
                        case 6: {
                            statusPage = buildPage((DualButtonPanel) currentView); break;
                        }
                        case 4: {
                            statusPage = buildPage((PanelView) currentView); break;
                        }
                        case 5: {
                            statusPage = buildPage((ScreenDialog) currentView); break;
                        }
                        case 14: {
                            statusPage = buildPage((ValidatedItem) currentView); break;
                        }
                        // An unknown type is reported and no page is built, so statusPage stays
                        // null.
                        default: {
                            log.showErrorDialog("Данный тип представления не поддерживается (FC): " +
                                  currentView.getClass().toString());
                            return;
                        }
                    }
                    // The field is set only once a page was built; until here, the local variable
                    // shadows it.
                    this.statusPage = statusPage;
                    MessageBus.post(new BusMessage(160,   // пошлём всем
                                    statusPage.listState.getTitle()));
                    // The host also gets the new page's title through setCurrentTab.
                    host.setCurrentTab(statusPage.listState.getTitle());
                }
                // With no current screen, nothing is attached.
                if (statusPage != null) {
                    // Сбрасываем стек фрагментов
                    try {
                        if (!getChildFragmentManager().isStateSaved()) {
                            // Pops until the back stack is empty, so the replace below leaves
                            // exactly one entry; this is skipped when state is saved, since
                            // popping would then throw.
                            while (getChildFragmentManager().getBackStackEntryCount() > 0) {
                                getChildFragmentManager().popBackStackImmediate();
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                    // The new page goes into the status tab's container and onto the back stack.
                    getChildFragmentManager().beginTransaction().replace(R.id.tab1, statusPage).addToBackStack((String) null).commit();
                    // The menu grid is rebuilt with each new status page.
                    menuGrid = newMenuGrid(contentView);
                }
            }
        }
        else if ("menu".equalsIgnoreCase(tag)) {
            // The first visit to the menu tab builds, sizes and fills the grid; later visits reuse
            // it.
            if (menuGrid == null) {
                menuGrid = newMenuGrid(contentView);
                menuGrid.resize();
                menuGrid.refresh();
            }
        }
    }

    /**
     * Each overload makes the child fragment for one screen class; the first three also receive
     * the driver state, and all but the alert page get this fragment twice as callback.
     */
    private CommandListScreen buildPage(DetailedPanel view) {
        return new CustomizingListFragment(view, log, model, this, this);
    }

    private CommandListScreen buildPage(ModeSwitchItem view) {
        return new TaxometerFragment(view, log, model, this, this);
    }

    private CommandListScreen buildPage(FareItem view) {
        return new CompleteOrderFragment(view, log, model, this, this);
    }

    private CommandListScreen buildPage(DualButtonPanel view) {
        return new AlertFragment(view, log, this);
    }

    private CommandListScreen buildPage(PanelView view) {
        return new StandardMessagesFragment(view, log, this, this);
    }

    private CommandListScreen buildPage(ValidatedItem view) {
        return new InputQueryFragment(view, log, this, this);
    }

    private CommandListScreen buildPage(ScreenDialog view) {
        return new DriverInfoFragment(view, log, this, this);
    }

    @Override
    protected void onCommand(int cmd, int select) {
        // Commands from the base class take the same dispatch path as logCommand's fallback.
        dispatchCommand(cmd, select);
    }


    @Override
    public void onDetach() {
        // Gives the areas grid its notifyUpdated call before detaching.
        if (areasGrid != null) areasGrid.notifyUpdated();

        super.onDetach();
    }

    @Override
    public void onStart() {
        Logger.info("FragmentConnected: onStart()");

        // Builds the page or grid for the tab chosen in initContent; onCreateView has run by now,
        // so tabHost is set.
        selectTab(tabHost.getCurrentTabTag());

        super.onStart();
    }

    @Override
    public void dispatchCommand(int cmd, int select) {
        super.dispatchCommand(cmd, select);
    }

    @Override
    public void showProgress() {
        controller.showProgress();
    }

    @Override
    public void hideProgress() {
        controller.hideProgress();
    }

    @Override
    public void onCommandsChanged() {
        // The local menu grid is refreshed before the controller hears of the change.
        menuGrid.refresh();
        controller.onCommandsChanged();
    }

    @Override
    public void requestZones() {
        // Zones are not shown here; the host opens page 75 for them.
        host.openPage(75);
    }

    @Override
    public void onStop() {
        Logger.info("FragmentConnected: onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.info("FragmentConnected: onDestroy()");
        // Stops later selectTab calls from building child fragments on a destroyed fragment.
        destroyed = true;
        super.onDestroy();
    }
}
