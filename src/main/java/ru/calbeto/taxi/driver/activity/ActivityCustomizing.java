/*
 * Shows one server-described screen in a two-tab activity: a "status" tab whose fragment is chosen
 * by the screen's view type, and a "menu" tab holding a command grid. onCreate reads the "id_view"
 * extra, looks the screen up through ServiceAccessor and builds the tabs, then onStart calls
 * selectTab, which creates the status fragment on its first visit. Commands come in through
 * logCommand from the grid or handleKeyCommand from keys. Depending on the command, they go to the
 * server, become a selection passed to sendSelection, or close the screen. Closing sets a result,
 * refreshes the screen, finishes, and removes the dialog from ServiceAccessor. Bus messages reach
 * the content fragment first and the close cases here second, and the last chosen tab is kept in a
 * static field shared by every instance.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.tablecache.CommandResult;
import ru.calbeto.taxi.driver.connected.AlertFragment;
import ru.calbeto.taxi.driver.connected.CommandListScreen;
import ru.calbeto.taxi.driver.connected.CustomizingGridFragment;
import ru.calbeto.taxi.driver.connected.CustomizingListFragment;
import ru.calbeto.taxi.driver.connected.GridMenuController;
import ru.calbeto.taxi.driver.connected.InputQueryFragment;
import ru.calbeto.taxi.driver.connected.ListSource;
import ru.calbeto.taxi.driver.connected.PricingFragment;
import ru.calbeto.taxi.driver.connected.StandardMessagesCallback;
import ru.calbeto.taxi.driver.connected.StandardMessagesFragment;
import ru.calbeto.taxi.driver.connected.TariffBaseFragment;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.ActiveOrderScreen;
import ru.calbeto.taxi.driver.ui.AddressOrder;
import ru.calbeto.taxi.driver.ui.ContentHost;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.DualButtonPanel;
import ru.calbeto.taxi.driver.ui.CommandIconResolver;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.MenuEntry;
import ru.calbeto.taxi.driver.ui.PanelView;
import ru.calbeto.taxi.driver.ui.Screen;
import ru.calbeto.taxi.driver.ui.TripInfoItem;
import ru.calbeto.taxi.driver.ui.ValidatedItem;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

public class ActivityCustomizing extends ActivityBase implements ListSource, ContentHost
{
    /**
     * Created in initContent; onCommandsChanged and the menu branch of selectTab use it without a
     * null check, so they rely on initContent having run.
     */
    GridMenuController menuGrid;
    /**
     * lastCommand and lastCommandTime hold the last handled grid command and when it ran, for the
     * five-second repeat filter in logCommand.
     */
    int lastCommand;
    long lastCommandTime;
    /**
     * Static, so a newly opened instance starts on the tab the previous one left; an empty string
     * means "status".
     */
    static String currentTab = "";
    /**
     * Screen id from the "id_view" extra, -1 when absent; finishWithResult sends it back under the
     * same key.
     */
    long viewId;
    CustomizableContentPanel appView;
    /**
     * Built once by selectTab and reused afterwards; it also sees every bus message before this
     * activity does.
     */
    TariffBaseFragment content;
    TabHost tabHost;

    @Override
    public CommandResult requestItem(short command_id, String client_id, int table_id, boolean customValue) {
        return ServiceAccessor.getInstance().requestTableRow(command_id, client_id, table_id, customValue);
    }

    @Override
    protected void handleServiceMessage(BusMessage event)
    {
        // A true return from the fragment consumes the event, so none of the cases below run for
        // it.
        if (content != null && content.handleEvent(event))
        {
            return;
        }
        switch (event.code)
        {
            // Code 12 closes the screen whatever its payload.
            case 12:
                setResult(RESULT_CANCELED);
                finish();
                ServiceAccessor.getInstance().removeDialog(appView);
                break;

            case 16:
                if (appView != null)
                {
                    // The unboxing cast requires code 16 to carry a Long screen id; only a match
                    // with this screen closes it.
                    long id = (Long)event.payload;
                    if (id == appView.getId())
                    {
                        setResult(RESULT_CANCELED);
                        finish();
                        ServiceAccessor.getInstance().removeDialog(appView);
                    }
                }
                break;

            default:
                super.handleServiceMessage(event);
                break;
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_customizing;
    }


    @Override
    protected String getSubtitleKey()
    {
        return null;
    }
    @Override
    protected String getTitleKey()
    {
        // Reads the extra itself rather than the viewId field, defaulting to -1 when there is no
        // intent; an unknown id gives an empty title.
        long viewId = -1;
        Intent intent = getIntent();
        if (intent != null)
        {
            viewId = intent.getLongExtra("id_view", -1);
        }
        Screen params = ServiceAccessor.getInstance().findScreen(viewId);
        if (params == null)
        {
            return "";
        }

        return params.getTitle();
    }

    @Override
    public Vector getItems()
    {
        // Returns an empty Vector when there is no screen, so callers never get null.
        if (appView == null)
        {
            return new Vector();
        }
        // Builds the display list, drops hidden commands only when canClose allows, then updates
        // the tab header. A CommandListScreen fragment is told about the new list, so each call
        // can also switch tabs.
        Vector tab_items = appView.getDisplayItems(this);
        if (canClose())
        {
            removeHiddenCommands(tab_items);
        }
        updateTabs(tab_items);
        if (content != null && content instanceof CommandListScreen)
        {
            ((CommandListScreen)content).onItemsChanged(tab_items);
        }
        return tab_items;
    }

    @Override
    public void onCommandsChanged()
    {
        menuGrid.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The handler is registered before any early return. onDestroy makes the matching
        // unregisterHandler call.
        registerHandler();
        Intent intent = getIntent();
        if (intent == null)
        {
            showErrorDialog("Отсутствуют параметры запуска ActivityCustomizing");
            return;
        }
        viewId = intent.getLongExtra("id_view", -1);
        if (viewId == -1)
        {
            showErrorDialog("Для ActivityCustomizing не задан AppView");
            return;
        }

        FrameLayout contentFrame = (FrameLayout)findViewById(R.id.tab1);
        if (contentFrame == null)
        {
            showErrorDialog("Отсутствует фрейм для показа содержимого ActivityCustomizing");
            return;
        }

        // The found screen must be a CustomizableContentPanel, or this cast throws.
        appView = (CustomizableContentPanel)ServiceAccessor.getInstance().findScreen(viewId);
        if (appView == null)
        {
            setResult(RESULT_CANCELED);
            finish();
            ServiceAccessor.getInstance().removeDialog(appView);
        }

        initContent();
    }

    private void initContent()
    {
        Logger.info("ActivityCustomizing: initContent()");
        if (appView != null)
        {
            // всегда обновляем при активизации
            refreshView((int) appView.getId());
        }

        // setup() is needed before addTab because this TabHost comes from the layout rather than
        // from a TabActivity.
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();

        LayoutInflater inflator = getLayoutInflater();

        // Both tabs use the same header layout. The "status" tab shows the R.id.tab1 frame, which
        // selectTab later fills with the content fragment, and the "menu" tab shows R.id.tab2.
        TabHost.TabSpec tab1 = this.tabHost.newTabSpec("status");
        View row = inflator.inflate(R.layout.tab_header_item_v2, null);
        TextView title = (TextView)row.findViewById(R.id.thi_text);
        final ImageView statusIcon = (ImageView)row.findViewById(R.id.img);
        statusIcon.setImageResource(R.drawable.tab_header_item__status_v2);
        title.setText(getText(R.string.tab_name__status));
        tab1.setIndicator(row);
        tab1.setContent(R.id.tab1);
        tabHost.addTab(tab1);

        TabHost.TabSpec tab2 = this.tabHost.newTabSpec("menu");
        row = inflator.inflate(R.layout.tab_header_item_v2, null);
        title = (TextView)row.findViewById(R.id.thi_text);
        ImageView menuIcon = (ImageView)row.findViewById(R.id.img);
        menuIcon.setImageResource(R.drawable.tab_header_item__menu_v2);
        title.setText(getText(R.string.tab_name__menu));
        tab2.setIndicator(row);
        tab2.setContent(R.id.tab2);
        tabHost.addTab(tab2);

        tabHost.setOnTabChangedListener(new TabChangeListener(this));

        // The controller receives this activity twice, as its context and as the ListSource it
        // pulls items from, plus the grid view, paging buttons and an icon resolver.
        menuGrid = new GridMenuController(this, (GridCellsView)findViewById(R.id.menu_items), R.layout.grid_item_for_command_v2,
                (LinearLayout)findViewById(R.id.menu_scroll_buttons),
                findViewById(R.id.menu_button_left),
                findViewById(R.id.menu_button_right), this, new CommandIconResolver(this));

        // With currentTab empty, "status" is chosen; with "menu" left by an earlier instance, the
        // menu tab reopens. The tag that TabHost actually selected is then written back.
        tabHost.setCurrentTabByTag(TextFormat.isEmptyString(currentTab) ? "status" : currentTab);
        currentTab = tabHost.getCurrentTabTag();
    }

    private TariffBaseFragment createFormPresenter(ActiveOrderScreen lwHost)
    {
        TariffBaseFragment item = new CustomizingGridFragment(lwHost, this, null, this, this);
        // Marking the screen not cancelable makes onKeyDown swallow Back for this view type.
        lwHost.cancelable = false;
        return item;
    }

    private TariffBaseFragment createSelectionPresenter(DetailedPanel lwHost)
    {
        return new CustomizingListFragment(lwHost, this, null, this, this);
    }

    private TariffBaseFragment createListPresenter(ValidatedItem lwHost)
    {
        return new InputQueryFragment(lwHost, this, this, this);
    }

    private TariffBaseFragment createUnitPresenter(TripInfoItem lwHost)
    {
        return new PricingFragment(lwHost, this, this, this);
    }

    private CommandListScreen createMenuPresenter(DualButtonPanel lwHost)
    {
        return new AlertFragment(lwHost, this, this);
    }

    private CommandListScreen createPanelPresenter(PanelView lwHost)
    {
        return new StandardMessagesFragment(lwHost, this, this, this);
    }

    protected void selectTab(String tab)
    {
        // Guards against tab-change callbacks that arrive after the activity is destroyed.
        if (this.destroyed)
        {
            return;
        }

        currentTab = tab;

        // The tag is compared ignoring case; every other tag only refreshes the command grid.
        if ("status".equalsIgnoreCase(tab))
        {
            // вкладка со сведениями
            if (this.content == null)
            {
                if (this.appView != null)
                {
                    int presentationType = this.appView.getViewType();
                    // подбираем представление в зависимости от типа
                    TariffBaseFragment lwContent;
                    // View type to fragment: 1 list, 2 grid, 4 input query, 5 standard messages, 6
                    // alert, 12 pricing. Each cast assumes the screen object matches its type.
                    switch (presentationType)
                    {
                        case 1:
                            lwContent = createSelectionPresenter((DetailedPanel) this.appView);
                            break;

                        case 2:
                            lwContent = createFormPresenter((ActiveOrderScreen)this.appView);
                            break;

                        case 4:
                            lwContent = createListPresenter((ValidatedItem) this.appView);
                            break;

                        case 5:
                            lwContent = createPanelPresenter((PanelView)this.appView);
                            break;

                        case 6:
                            lwContent = createMenuPresenter((DualButtonPanel)this.appView);
                            break;

                        case 12:
                            lwContent = createUnitPresenter((TripInfoItem) this.appView);
                            break;

                        // An unsupported type shows an error and leaves content null, so each
                        // later visit to "status" shows the error again.
                        default:
                            // не поддержано представление
                            showErrorDialog("Данный тип представления не поддерживается (AC): " + this.appView.getClass().toString());
                            return;
                    }
                    this.content = lwContent;
                }
                if (this.content != null)
                {
                    // The transaction runs only in the visit that created content; later visits
                    // reuse the fragment already placed in tab1.
                    getSupportFragmentManager().beginTransaction().replace(R.id.tab1, this.content).commit();
                }
            }
        }
        else
        {
            // обновим список команд
            menuGrid.refresh();
        }
    }

    private boolean canClose()
    {
        // Returns false when the item list is non-null and either holds exactly one item that is
        // not an AddressOrder, or the screen has link items. For example, a single AddressOrder
        // without links gives true, and a single other item gives false. A null item list gives
        // true.
        if (appView != null && appView instanceof CustomizableContentPanel)
        {
            Vector items = appView.getItems();
            if (items != null && (items.size() == 1 && !(items.elementAt(0) instanceof AddressOrder) || appView.hasLinkItems()))
            {
                return false;
            }
        }
        return true;
    }

    private void removeHiddenCommands(Vector menuItems)
    {
        if (menuItems == null || menuItems.size() <= 0)
        {
            return;
        }
        // Walks backwards so that removing index j does not shift elements still to be visited;
        // every element must be a MenuEntry.
        for (int j = menuItems.size() - 1; j >= 0; j--)
        {
            if (ru.calbeto.taxi.driver.app.CharFilter.isValidChar(((MenuEntry) menuItems.elementAt(j)).id))
            {
                menuItems.remove(j);
            }
        }
    }

    private boolean handleCommand(int menuCommandIndex, int numericKey)
    {
        // Only codes 7 and 37 return true. Every other code leaves RESULT_CANCELED set and returns
        // false, so handleKeyCommand goes on to its later checks.
        switch (menuCommandIndex)
        {
            case 7:
                setResult(RESULT_CANCELED);
                // The handler is detached before refresh and finish, so bus messages caused by the
                // refresh are not delivered to this closing activity.
                unregisterHandler();
                appView.refresh();
                finish();
                ServiceAccessor.getInstance().removeDialog(appView);
                return true;

            case 37:
                // переход на меню стандартных сообщений
                if (this.appView instanceof PanelView)
                {
                    // ничего не нужно делать
                    return true;
                }
                // The panel gets two command id and table hash pairs, the hashes read from
                // ServerConfig, and is shown by ServiceAccessor rather than by this activity.
                PanelView panel = new PanelView(getString(R.string.standart_messages), new StandardMessagesCallback(this),
                        (short) 84,
                        ServerConfig.getInstance().messagesTableHash,
                        (short) 85,
                        ServerConfig.getInstance().messagesCancelTableHash);
                ServiceAccessor.getInstance().showPanel(panel);
                return true;

            default:
                setResult(RESULT_CANCELED);
                return false;
        }
    }

    /**
     * registerHandler and unregisterHandler are overridable so a subclass can register the same
     * handler with a different flag; onCreate and onDestroy call them as a pair.
     */
    protected void registerHandler()
    {
        ServiceAccessor.getInstance().registerListener(this.handler);
    }

    protected void unregisterHandler()
    {
        ServiceAccessor.getInstance().detachListener(this.handler, false);
    }

    //Устанавливаем состояние для табличной команды
    @Override
    public void requestOptionGroup(short command_id, int state_value, boolean item_value) {
        // Passes the command id, state and item flag to the service unchanged.
        ServiceAccessor.getInstance().requestTable(command_id,state_value, item_value);
    }

    @Override
    public void logCommand(MenuEntry command)
    {
        if (AppConfig.isDebug())
        {
            Logger.debug("Отрабатываем команду с id = " + (command == null ? "null" : command.id) + " name = " + (command == null ? "null" : command.title));
        }

        // The same id again within 5000 ms is dropped unless CharFilter marks it a terminator.
        // Example: id 20 handled at t=1000 ms; a repeat at 4000 ms is dropped (3000 < 5000) and
        // does not reset the time; one at 7000 ms runs (6000 ms). A zero time lets the very first
        // command through.
        if (command.id == lastCommand && lastCommandTime > 0 && System.currentTimeMillis() - lastCommandTime < 5000 && !ru.calbeto.taxi.driver.app.CharFilter.isTerminator(command.id))
        {
            // повтор команды в течение 5 секунд
            return;
        }
        lastCommand = command.id;
        lastCommandTime = System.currentTimeMillis();

        // Ids that CharFilter accepts become a selection. On a link-only page it is the key of the
        // first item, otherwise it is empty. All other ids advance the step through onStepChanged.
        if (ru.calbeto.taxi.driver.app.CharFilter.isValidChar(command.id))
        {
            if (appView.isLinkOnly())
            {
                // если это страница с линками, то выбираем автоматом единственный линк
                String[] selection = new String[]{((ListItem)appView.getItems().get(0)).getKey()};
                onPhotosSelected(selection, command.id, appView.getType());
            }
            else
            {
                onPhotosSelected(new String[] {}, command.id, appView.getType());
            }
        }
        else
        {
            onStepChanged(command.id, appView.getType());
        }

        // всегда при выборе команды переходим на вкладку статуса
        tabHost.setCurrentTabByTag("status");
    }

    @Override
    protected boolean handleKeyCommand(int keyCode, int flags)
    {
        // Key handling order: the base class, then terminator commands, then hidden items, then
        // CharFilter-valid keys, and finally a plain server command. The first branch that applies
        // decides the result.
        if (super.handleKeyCommand(keyCode, flags))
        {
            return true;
        }

        if (ru.calbeto.taxi.driver.app.CharFilter.isTerminator(keyCode) && handleCommand(keyCode, flags))
        {
            // After a terminator command handled by handleCommand, the screen stays open if it is
            // persistent or the key's item is disabled. For code 37 this means the screen may also
            // close after the messages panel is shown.
            if (this.appView.persistent || !this.appView.isItemEnabled(keyCode))
            {
                return true;
            }
            this.appView.refresh();
            finish();
            ServiceAccessor.getInstance().removeDialog(appView);
            return true;
        }

        // A hidden item's key is always consumed, but it closes the screen only when the screen is
        // not persistent and the item is enabled.
        if (appView.isItemHidden(keyCode))
        {
            if (!this.appView.persistent && this.appView.isItemEnabled(keyCode))
            {
                setResult(RESULT_CANCELED);
                unregisterHandler();
                appView.refresh();
                finish();
                ServiceAccessor.getInstance().removeDialog(appView);
            }

            return true;
        }

        if (ru.calbeto.taxi.driver.app.CharFilter.isValidChar(keyCode))
        {
            // если это страница с линками, то выбираем автоматом единственный линк
            if (appView.isLinkOnly())
            {
                String[] selection = new String[]{((ListItem)appView.getItems().get(0)).getKey()};
                onPhotosSelected(selection, keyCode, appView.getType());
                return true;
            }
            // A valid key on a page that is not link-only is left unhandled.
            return false;
        }

        // Keys reaching this point are sent to the server with their flags, and the same
        // persistent-or-disabled rule decides whether the screen stays.
        ServiceAccessor.getInstance().sendCommand(keyCode, flags);
        if (this.appView.persistent || !this.appView.isItemEnabled(keyCode))
        {
            return true;
        }
        setResult(RESULT_CANCELED);

        this.appView.refresh();
        finish();
        ServiceAccessor.getInstance().removeDialog(appView);

        return true;
    }

    void finishWithResult(String[] selection, int command_id, int listId, int view_id)
    {
        Intent intent = new Intent();
        // "is_select_result" tells whether a selection exists. The extras use the keys as written:
        // listId goes under "operation_id" and view_id under "list_id".
        intent.putExtra("is_select_result", selection != null);
        intent.putExtra("id_view", viewId);
        if (selection != null)
        {
            intent.putExtra("selected_items", selection);
        }
        intent.putExtra("command_id", command_id);
        intent.putExtra("operation_id", listId);
        intent.putExtra("list_id", view_id);

        // The result is set before finish so that it is delivered to the caller.
        setResult(RESULT_OK, intent);
        unregisterHandler();
        appView.refresh();
        finish();
        ServiceAccessor.getInstance().removeDialog(appView);
    }

    @Override
    protected boolean sendSelection(String[] selection, int command_id, int listId)
    {
        // A screen with a listener of its own (the taxometer's windows) keeps the choice, which
        // its listener reads when the screen is refreshed on closing; others send it to the server.
        if (appView.hasListener())
            appView.setSelection(selection.length > 0 ? selection[0] : null, command_id);
        else
            super.sendSelection(selection, command_id, listId);

        // While the screen's items are not yet valid, the activity stays open and only the tab
        // header is recomputed.
        if (!appView.isValid(this))
        {
            updateTabs(appView.getDisplayItems(this));
            return true;
        }

        // sendSelection always passes 0 as view_id, so "list_id" is 0 for results that come from
        // here.
        finishWithResult(selection, command_id, listId, 0);
        return true;
    }

    @Override
    public void refreshView(int listId)
    {
        ServiceAccessor.getInstance().refreshList(listId);
    }

    private void setTabsHidden(boolean value)
    {
        View header = findViewById(android.R.id.tabs);
        if (header != null)
        {
            // GONE, unlike INVISIBLE, also removes the header's space from the layout.
            header.setVisibility(value ? View.GONE : View.VISIBLE);
        }
    }

    private void updateTabs(Vector listItems) {
        boolean showFirst = false;

        if (listItems == null) {
            showFirst = false;
        } else {

            // Two or fewer items force the status tab and hide the header; three or more, or a
            // null list, show it. For example, 2 items give a hidden header and 3 give a visible
            // one.
            if (listItems.size() <= 2) {
                showFirst = true;
                tabHost.setCurrentTabByTag("status");
            }
        }

        setTabsHidden(showFirst);
    }

    @Override
    protected void onStartHook()
    {
        // Both null checks cover the case where onCreate returned early, before initContent built
        // the grid.
        if (menuGrid != null)
        {
            this.menuGrid.resize();
        }
        if (content != null)
        {
            content.refreshView();
        }
        super.onStartHook();
    }

    @Override
    public void onDestroy()
    {
        Logger.info("ActivityCustomizing: onDestroy()");

        // Matches the registerHandler call in onCreate, so a subclass that overrides the pair is
        // detached in the same way it was attached.
        unregisterHandler();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                // если в экране нельзя перейти назад, то запрещаем это делать
                if (this.appView != null && (!this.appView.cancelable || this.appView.persistent))
                {
                    return true;
                }
            }

            return super.onKeyDown(keyCode, event);
        }
        catch (Exception ex)
        {
            // Exceptions from key handling are logged and the key is reported as not handled.
            ErrorLogger.log("Ошибка события по кнопке: " + keyCode, ex);
        }
        return false;
    }

    @Override
	public void onDetachedFromWindow()
	{
        Logger.warn("ActivityCustomizing: onDetachedFromWindow");
		super.onDetachedFromWindow();
	}
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        Logger.info("ActivityCustomizing: onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
	public void onStart()
	{

        Logger.info("ActivityCustomizing: onStart()");
        // Builds the content for the restored tab each time the activity becomes visible. Without
        // tabs (onCreate showed an error and returned early) there is nothing to build.
        if (tabHost != null)
            selectTab(tabHost.getCurrentTabTag());
        super.onStart();
	}

    @Override
	public void onStop()
	{	    
		Logger.info("ActivityCustomizing: onStop()");
		super.onStop();
	}
}
