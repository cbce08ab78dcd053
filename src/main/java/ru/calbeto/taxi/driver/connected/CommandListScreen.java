/*
 * Base screen for a list whose commands appear as up to four buttons and, for each row, in a
 * choice dialog. bindViews finds the buttons and adds the panel's default command. It may also ask
 * the presenter for request and cancel option groups; while those are awaited, progress shows and
 * the buttons stay hidden. Answers return through handleEvent as bus codes 19 (a whole group) and
 * 20 (one result). These clear the matching pending ids and update rows, and once nothing is
 * awaited they hide progress. Chosen commands end in dispatchSelection or dispatchCommand, or open
 * a row's action target.
 */
package ru.calbeto.taxi.driver.connected;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import ru.calbeto.messages.AppContext;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.CharFilter;
import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.tablecache.OptionGroup;
import ru.calbeto.taxi.driver.tablecache.StringResources;
import ru.calbeto.taxi.driver.ui.ActionItem;
import ru.calbeto.taxi.driver.ui.AddressOrder;
import ru.calbeto.taxi.driver.ui.CheckableEntry;
import ru.calbeto.taxi.driver.ui.ContentHost;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.IconResolver;
import ru.calbeto.taxi.driver.ui.CommandIconResolver;
import ru.calbeto.taxi.driver.ui.ItemProvider;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.MenuEntry;
import ru.calbeto.taxi.driver.ui.adapters.TextAdapter;
import ru.calbeto.taxi.driver.ui.controls.ImgButton;
import ru.calbeto.taxi.driver.media.CodeMapper;
import ru.calbeto.taxi.driver.media.DialogUtils;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.TextFormat;

/**
 * Subclasses supply the button and row views through the find methods. Rows default to their
 * buttons, so a subclass without separate row views shows and hides the button itself.
 */
public abstract class CommandListScreen extends TariffBaseFragment implements ListSource, ItemProvider {
    protected ContentHost presenter;
    /**
     * Rows of the shown list. handleEvent edits it in place, removing AddressOrder rows of an
     * answered group and updating ActionItem values.
     */
    protected Vector                items;
    protected LinearLayout          buttonBar;
    protected View                  buttonOne;
    protected View      buttonTwo;

    protected View      buttonFour;
    protected View                  rowOne;
    protected View          rowTwo;
    protected View          rowThree;
    protected View            rowFour;
    IconResolver        iconResolver;
    /**
     * Id and time of the last accepted command, used by logCommand to drop quick repeats; a time
     * of 0 means none was accepted yet.
     */
    int lastCommandId;
    long lastCommandTime;
    /**
     * Ids of the request and cancel option groups asked for in handleReturn and bindViews. 0 means
     * that group is not awaited, and while either is non-zero the progress indicator stays up.
     */
    int pendingRequestId = 0;
    int pendingCancelId = 0;
    /**
     * Commands of the dialog last opened by showChoices. ChoiceClickListener reads it by the
     * tapped index, so it must keep the dialog's order until the tap.
     */
    Vector choices = null;
    AppContext   navigator;
    protected int                   orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Group ids asked for through updateItem, held as boxed Integers and removed when a code 19
     * event answers that group.
     */
    Vector pendingIds = new Vector();
    /**
     * Maps an id passed to createItem to the texts whose result was not ready. handleEvent removes
     * texts as results arrive and drops a key whose set becomes empty.
     */
    android.support.v4.util.SparseArrayCompat pendingMap = new android.support.v4.util.SparseArrayCompat();
    protected                CustomizableContentPanel listState;
    protected View      buttonThree;


    /**
     * All shared state is bound through setup, which is public and can be called again to point
     * the screen at another panel, callback and presenter.
     */
    public CommandListScreen(CustomizableContentPanel panel, AppContext nav, ru.calbeto.taxi.driver.app.PhotoCallback callback, ContentHost presenter) {
        firstAttach = false;
        navigator = nav;
        setup(panel, callback, presenter);
    }

    private void bindRowExtra(View buttonView, MenuEntry entry, int orientation) {
    }

    /**
     * Shows the row and writes the command title on the button. Nothing happens when the button
     * view is absent. A present button expects its row to be present too, which holds by default
     * because the findRow methods return the button.
     */
    private void showRow(View buttonView, View row, MenuEntry entry, int orientation) {
        if (buttonView != null) {
            row.setVisibility(View.VISIBLE);
            if (buttonView instanceof TextView)
                ((TextView) buttonView).setText(entry.title);
            else if (buttonView instanceof ImgButton)
                ((ImgButton) buttonView).setText(entry.title);
            if (!ServerConfig.getInstance().isSmallScreen(getActivity()))
                bindRowExtra(buttonView, entry, orientation);
        }
    }

    private void dismissProgress() {
        presenter.hideProgress();
    }

    private void showProgress() {
        presenter.showProgress();
    }

    private void hideView(View view) {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    /**
     * Asks the presenter for a result. A null answer means the result comes later, so the text is
     * queued under the id and handleEvent applies it when a code 19 or 20 event for that id
     * arrives.
     */
    @Override
    public ru.calbeto.taxi.driver.tablecache.CommandResult createItem(int id, String text, int orderNum) {
        // The id is narrowed to short, so ids above 32767 wrap; for example, 40000 becomes -25536.
        ru.calbeto.taxi.driver.tablecache.CommandResult cr = presenter.requestItem((short) id, text, orderNum, true);

        // no result yet: remember the request until the answer arrives
        if (cr == null) {
            Vector ids = (Vector) pendingMap.get(id, null);
            if (ids == null) {
                ids = new Vector();
                pendingMap.put(id, ids);
            }

            // A text already queued for this id is not added again, so one answer clears it.
            if (ids.indexOf(text) == -1)
                ids.add(text);

        }
        return cr;
    }

    public void onItemsChanged(Vector affectedItems) {
    }

    /**
     * Copies each result of an answered group into the panel as a command, with addons true for
     * the request group and false for the cancel group. rowId must parse as an int, or
     * NumberFormatException is thrown.
     */
    void applyResult(OptionGroup group, boolean addons) {
        if (listState != null && group != null && group.items != null && group.items.size() > 0)
            for (ru.calbeto.taxi.driver.tablecache.CommandResult command : (Vector<ru.calbeto.taxi.driver.tablecache.CommandResult>) group.items)
                listState.putCommand(addons, Integer.parseInt(command.rowId), command.data, command.tag1);
    }

    /**
     * Repeat check example: the same id is accepted at t=1000 and sent again at t=4000, so it is
     * dropped because 3000 < 5000. The dropped call does not move lastCommandTime, so the window
     * counts from the accepted call. Terminator ids always pass.
     */
    @Override
    public void logCommand(MenuEntry command) {
        // ignore the same command repeated within five seconds
        if (command.id == lastCommandId && lastCommandTime > 0 && System.currentTimeMillis() - lastCommandTime < 5000 && !CharFilter.isTerminator(command.id)) {
            return;
        }
        lastCommandId = command.id;
        lastCommandTime = System.currentTimeMillis();
        // On a link-only panel, a valid-character command acts on rows: the selected ids when the
        // panel has link items, otherwise the key of the first item, which must exist. Every other
        // command goes to dispatchCommand.
        if (listState.isLinkOnly() && CharFilter.isValidChar(command.id)) {
            dispatchSelection(listState.hasLinkItems() ? listState.getSelectedIds() : new String[]{((ListItem) listState.getItems().get(0)).getKey()}, command.id, listState.getType());
        } else
            dispatchCommand(command.id, listState.getType());
    }

    /**
     * Binds the panel, photo callback and presenter. It runs from the constructor and must precede
     * any method that reads listState or presenter.
     */
    public void setup(CustomizableContentPanel panel, PhotoCallback callback, ContentHost presenter) {
        listState = panel;
        this.parentListener = callback;
        this.presenter = presenter;
    }

    /**
     * Runs when a row is chosen. A CheckableEntry only flips its checked flag and calls
     * onToggleChanged; other rows get their commands from the panel.
     */
    protected void showChoices(ListItem item) {
        try {
            if (item instanceof CheckableEntry) {
                ((CheckableEntry) item).checked = !((CheckableEntry) item).checked;
                onToggleChanged();
            } else {
                choices = listState.getCommandsFor(getActivity(), item);
                if (choices != null && choices.size() > 0) {
                    int autoMode = 0;
                    // A row with an action target gets an extra first entry with id 255, and
                    // autoMode 1 forces the dialog even when the panel gave only one command.
                    if (!TextFormat.isEmptyString(item.getActionTarget())) {
                        autoMode = 1;
                        choices.insertElementAt(new MenuEntry(255, 0, StringResources.get(getActivity(), (short) 314), 0), 0);
                    }
                    // Example: no target and one command dispatches that command at once with no
                    // dialog, while a target plus one command gives two entries and a dialog.
                    if (choices.size() == 1 && autoMode == 0) {
                        dispatchSelection(new String[]{item.getKey()}, ((MenuEntry) choices.elementAt(0)).id, listState.getType());
                    } else {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        String[] commandNames = new String[choices.size()];
                        List data = new Vector();
                        for (int i = 0; i < choices.size(); i++) {
                            commandNames[i] = ((MenuEntry) choices.elementAt(i)).title;
                            data.add(commandNames[i]);
                        }
                        TextAdapter adapter = new TextAdapter(getActivity(), data);

                        builder.setTitle(item.getTitle());
                        // Index -1 leaves no entry preselected. The listener receives the tapped
                        // index into choices, whose entries match commandNames one to one.
                        builder.setSingleChoiceItems(adapter, -1, new ChoiceClickListener(this, item));
                        builder.setCancelable(true);
                        builder.setNegativeButton(getText(R.string.command_cancel),
                                new CancelClickListener());
                        android.support.v7.app.AlertDialog dialog = builder.create();

                        dialog.show();
                        // Styling is applied after show(), since AlertDialog creates its content
                        // views when shown.
                        DialogUtils.applyDialogStyle(getActivity(), dialog, true);
                    }
                } else if (listState.hasListener()) {
                    // A row of the app's own list that offers no command is itself the choice,
                    // made with the list's default command.
                    dispatchSelection(new String[]{item.getKey()}, listState.getCommandCode(), listState.getType());
                }
            }
        } catch (Exception err) {
            ErrorLogger.log("Ошибка при выборе элемента таблицы", err);
        }
    }


    /**
     * Returns false without calling the base handler when the fragment is detached or has no
     * activity. Otherwise it handles codes 19 and 20 and then always passes the event on to the
     * base.
     */
    @Override
    public boolean handleEvent(BusMessage event) {
        if (isDetached()) {
            return false;
        }
        if (getActivity() == null) return false;
        switch (event.code) {
            // Code 19 carries a whole OptionGroup, which may answer the request group, the cancel
            // group, an updateItem call, queued createItem texts, or several of these at once.
            case 19:
                OptionGroup group = (OptionGroup) event.payload;
                boolean changed = false;
                // Taken before the ids are cleared, so the reloads below run only for the event
                // that ends the request or cancel wait.
                boolean hasProcess = pendingRequestId != 0 || pendingCancelId != 0;
                if (group != null) {
                    // If the request and cancel ids are equal, one group answers both; it is then
                    // applied once as addons and once as a plain command.
                    if (pendingRequestId != 0 && group.id == pendingRequestId) {
                        pendingRequestId = 0;
                        applyResult(group,true);
                    }
                    if (pendingCancelId != 0 && group.id == pendingCancelId) {
                        pendingCancelId = 0;
                        applyResult(group, false);
                    }
                }
                // Both waits have just ended, so the buttons are rebound from the updated panel
                // and the view is refreshed.
                if (pendingRequestId == 0 && pendingCancelId == 0 && hasProcess) {
                    reloadAndRefresh();
                    refreshView();
                }

                if (group != null && pendingIds != null && pendingIds.contains(group.id)) {
                    // The cast makes this remove the Integer by value; without it, remove(int)
                    // would treat the id as an index.
                    pendingIds.remove((Object) group.id);
                    for (int i = 0; i < items.size(); i++)
                        if (items.elementAt(i) instanceof AddressOrder && ((AddressOrder) items.elementAt(i)).getGroupId() == group.id) {
                            // Stepping i back keeps the next row, which shifts into slot i, from
                            // being skipped.
                            items.remove(i--);
                            changed  = true;
                        }
                    // Appended once, however many of the group's rows were removed.
                    if (changed)
                        for (ru.calbeto.taxi.driver.tablecache.CommandResult c : (Vector<ru.calbeto.taxi.driver.tablecache.CommandResult>) group.items) {
                            // New rows use the result's rowId as key and its data as text, and are
                            // added at the end of the list.
                            items.add(new ListItem(c.rowId, c.data));
                        }
                }

                // Each answered code is removed from the group's set. An empty set removes the
                // key, so the map's size() can reach 0.
                Vector ids = group == null ? null : (Vector) pendingMap.get(group.id);
                // Each ActionItem of this group whose code is queued is updated from the result
                // with the same rowId, compared ignoring case; the first matching result is used.
                if (ids != null && ids.size() > 0 && group.items != null) {
                    for (ListItem li : (Vector<ListItem>) items) {
                        if (li instanceof ActionItem && ids.contains(((ActionItem) li).getCode()) && ((ActionItem) li).getGroupId() == group.id) {
                            ActionItem item = (ActionItem) li;
                            ids.remove(item.getCode());
                            if (ids == null || ids.size() == 0)
                                pendingMap.remove(group.id);
                            for (ru.calbeto.taxi.driver.tablecache.CommandResult c : (Vector<ru.calbeto.taxi.driver.tablecache.CommandResult>) group.items) {
                                if (c.rowId.equalsIgnoreCase(item.getCode())) {
                                    // value is reset to null before apply(c), so a value that
                                    // apply leaves unset stays null.
                                    item.value = null;
                                    item.apply(c);
                                    changed = true;
                                    break;
                                }
                            }
                        }
                    }
                }


                if (changed)
                    onListChanged();

                // Progress hides only when nothing is awaited: no request or cancel group, no
                // updateItem group and no queued createItem text. Example: if the cancel group
                // answers while one createItem text is still queued, the indicator stays.
                if (pendingRequestId == 0 && pendingCancelId == 0 && (pendingIds == null || pendingIds.size() == 0) && (pendingMap == null || pendingMap.size() == 0)) {
                    dismissProgress();
                    if (hasProcess) reloadAndRefresh();
                }
                break;
            // Code 20 carries one CommandResult rather than a whole group.
            case 20:
                ru.calbeto.taxi.driver.tablecache.CommandResult cr = (ru.calbeto.taxi.driver.tablecache.CommandResult) event.payload;
                boolean updated = false;
                // A single result for one code. It is applied only if that code was queued under
                // cr.idTable.
                ids = (Vector) pendingMap.get(cr.idTable);
                // The queued code is matched exactly here, but the row is found by code ignoring
                // case and without a group check, so the first ActionItem with that code in any
                // group is updated.
                if (ids != null && ids.size() > 0 && ids.contains(cr.rowId)) {
                    ids.remove(cr.rowId);
                    if (ids == null || ids.size() == 0)
                        pendingMap.remove(cr.idTable);
                    for (ListItem li : (Vector<ListItem>) items) {
                        if (li instanceof ActionItem) {
                            ActionItem item = (ActionItem) li;
                            if (cr.rowId.equalsIgnoreCase(item.getCode())) {
                                item.value = null;
                                item.apply(cr);
                                updated = true;
                                break;
                            }
                        }
                    }
                    if (updated)
                        onListChanged();
                }
                // Unlike code 19, ending the last wait here hides progress without reloading the
                // buttons.
                if (pendingRequestId == 0 && pendingCancelId == 0 && (pendingIds == null || pendingIds.size() == 0) && (pendingMap == null || pendingMap.size() == 0)) {
                    dismissProgress();
                }
                break;
        }

        return super.handleEvent(event);
    }

    /**
     * When the panel names a request group, records it as awaited, hides the buttons and asks the
     * presenter for it. Returns true in that case, otherwise the value passed in.
     */
    protected boolean handleReturn(boolean performed) {
        if (listState.getRequestId() != 0) {
            pendingRequestId = listState.getRequestId();
            hideActionButtons();
            presenter.requestOptionGroup(listState.getRequestId(), listState.getRequestParam(), listState.getRequestParam() != 0);
            performed = true;
        }
        return performed;
    }

    /**
     * Skips the base refresh while preferences is still null.
     */
    @Override
    public void refreshView() {

        if (preferences == null)
            return;
        super.refreshView();
    }

    /**
     * Shows up to four commands from getItems in button order and hides the unused rows; commands
     * past the fourth get no button. Example: three commands show rows one to three and hide row
     * four.
     */
    public void bindButtons() {
        try {
            if (isDetached()) return;
            if (getActivity() == null) return;

            Vector commands = getItems();
            // With no commands or no button bar, every row is hidden.
            if (commands == null || commands.size() == 0 || buttonBar == null) {
                hideActionButtons();
                return;
            }
            showRow(buttonOne, rowOne, (MenuEntry) commands.elementAt(0), orientation);
            buttonOne.setSelected(true);

            if (commands.size() == 1) {
                hideView(rowTwo);
                hideView(rowThree);
                hideView(rowFour);
            } else {
                showRow(buttonTwo, rowTwo, (MenuEntry) commands.elementAt(1), orientation);
                if (commands.size() == 2) {
                    hideView(rowThree);
                    hideView(rowFour);
                } else {
                    showRow(buttonThree, rowThree, (MenuEntry) commands.elementAt(2), orientation);
                    if (commands.size() == 3) {
                        hideView(rowFour);
                    } else
                        showRow(buttonFour, rowFour, (MenuEntry) commands.elementAt(3), orientation);
                }
            }

        } catch (Exception ex) {
            ErrorLogger.log("Ошибка при инициализаци команд", ex);
        }
    }

    /**
     * Hides rows only; button texts stay until the next bindButtons.
     */
    protected void hideActionButtons() {
        hideView(rowOne);
        hideView(rowTwo);
        hideView(rowThree);
        hideView(rowFour);
    }

    protected void onListChanged() {

    }

    /**
     * Listeners a page keeps while it is shown; the base has none.
     */
    public void registerEvents() {
    }

    public void unregisterEvents() {
    }

    public void clearAdapter() {
    }

    /**
     * Ends a page that its host drops.
     */
    public void release() {
        unregisterEvents();
        clearAdapter();
    }

    @Override
    public void onResume() {
        // Listeners are registered after the base resume and removed in onPause before the base
        // pause, so they are active only while the page is resumed.
        super.onResume();
        registerEvents();
    }

    @Override
    public void onPause() {
        unregisterEvents();
        super.onPause();
    }

    protected void onToggleChanged() {

    }

    /**
     * Rebinds the buttons from the panel's current commands and tells the presenter they changed.
     */
    protected void reloadAndRefresh() {
        bindButtons();
        presenter.onCommandsChanged();
    }

    /**
     * Called with the inflated view. It finds rows and buttons and adds the default command, then
     * either starts the request and cancel fetches with progress shown or binds the buttons at
     * once.
     */
    protected void bindViews(View view) {
        // Rows are looked up first; by default each row is its button's view.
        rowOne = findRowOne(view);
        rowTwo = findRowTwo(view);
        rowThree = findRowThree(view);
        rowFour = findRowFour(view);
        buttonOne = findButtonOne(view);
        // Click listeners are set only on buttons the subclass provides, and each listener is
        // given this screen.
        if (buttonOne != null)
            buttonOne.setOnClickListener(new ButtonOneClickListener(this));
        buttonTwo = findButtonTwo(view);
        if (buttonTwo != null)
            buttonTwo.setOnClickListener(new ButtonTwoClickListener(this));
        buttonThree = findButtonThree(view);
        if (buttonThree != null)
            buttonThree.setOnClickListener(new ButtonThreeClickListener(this));
        buttonFour = findButtonFour(view);
        if (buttonFour != null)
            buttonFour.setOnClickListener(new ButtonFourClickListener(this));
        // Orientation is read here and passed to showRow for every bound button.
        orientation = getResources().getConfiguration().orientation;
        iconResolver = new CommandIconResolver(getActivity());

        boolean handled = false;
        // A non-zero default command gets its title from the panel's command titles under the
        // mapped code, then from a DetailedPanel's custom title, then from string resources by the
        // mapped code.
        if (listState.getCommandCode() != 0) {
            String title = null;
            if (listState.getCommandTitles() != null && listState.getCommandTitles().containsKey(CodeMapper.map(listState.getCommandCode()))) {
                title = (String) listState.getCommandTitles().get(CodeMapper.map(listState.getCommandCode()));
                // A blank or whitespace-only title from the map is replaced by the i_am_here
                // string only when the panel type is 14; otherwise it stays blank.
                if ((TextFormat.isEmptyString(title) || TextFormat.isEmptyString(title.trim())) && listState.getType() == 14)
                    title = getString(R.string.i_am_here);
            } else if (listState instanceof DetailedPanel && !TextFormat.isEmptyString(((DetailedPanel) listState).customTitle))
                title = ((DetailedPanel) listState).customTitle;
            else
                title = StringResources.get(getActivity(), (short) CodeMapper.map(listState.getCommandCode()));
            // Stored as a plain command (addons false) under the unmapped code.
            listState.putCommand(false, listState.getCommandCode(), title, 0);
        }
        handled = handleReturn(handled);
        // The cancel group works like the request group in handleReturn and is awaited through
        // pendingCancelId.
        if (listState.getCancelId() != 0) {
            pendingCancelId = listState.getCancelId();
            hideActionButtons();
            presenter.requestOptionGroup(listState.getCancelId(), listState.getCancelParam(), listState.getCancelParam() != 0);
            handled = true;
        }
        // While a group is awaited the buttons stay hidden; handleEvent rebinds them through
        // reloadAndRefresh once both answers are in.
        if (handled) {
            showProgress();
        } else
            bindButtons();
    }

    /**
     * Subclasses return the first two buttons or null; the third and fourth default to null, which
     * leaves those rows unused.
     */
    protected abstract View findButtonOne(View view);

    protected abstract View findButtonTwo(View view);

    protected View findButtonThree(View view) {
        return null;
    }

    /**
     * position indexes getItems(), so it counts the id 239 entry when that method inserts one.
     * That entry opens the first panel row's action target, and other commands go through
     * logCommand. Errors are logged, not thrown.
     */
    protected void runCommand(int position) {
        try {
            MenuEntry command = (MenuEntry) getItems().elementAt(position);
            if (command.id == 239)
                navigator.open(((ListItem) listState.getItems().get(0)).getActionTarget());
            else
                logCommand(command);
        } catch (Exception err) {
            ErrorLogger.log("Ошибка при выполнении команды", err);
        }
    }

    protected View findButtonFour(View view) {
        return null;
    }

    /**
     * Marks the group id as awaited and asks the presenter for it; handleEvent drops the id when
     * code 19 answers that group.
     */
    @Override
    public void updateItem(int id, int position) {
        // Boxing lets contains and add compare by value, so repeated calls keep one entry.
        Integer temp = id;
        if (!pendingIds.contains(temp))
            pendingIds.add(temp);
        presenter.requestOptionGroup((short) id, position, true);
    }

    /**
     * Rows default to the button views, so hiding a row hides its button.
     */
    protected View findRowOne(View view) {
        return findButtonOne(view);
    }

    protected View findRowTwo(View view) {
        return findButtonTwo(view);
    }

    /**
     * Commands for the buttons come from the panel's display items. An id 239 entry is inserted
     * first when the panel is link-only and its first row has an action target. Example: two
     * display items and such a row give three entries, with the new one on button one.
     */
    @Override
    public Vector getItems() {
        Vector base = listState.getDisplayItems(getActivity());
        if (listState.isLinkOnly() && listState.getItems() != null && listState.getItems().size() > 0 && listState.getItems().elementAt(0) != null && !TextFormat.isEmptyString(((ListItem) listState.getItems().elementAt(0)).getActionTarget())) {
            base.insertElementAt(new MenuEntry(239, 0,
                    StringResources.get(getActivity(), (short) 314), 0), 0);
        }
        return base;
    }

    protected View findRowThree(View view) {
        return findButtonThree(view);
    }

    protected View findRowFour(View view) {
        return findButtonFour(view);
    }
}
