/*
 * Drives a paged grid of MenuEntry cells shown in a GridCellsView. The constructor calls
 * setupGrid, which reads the grid size from preferences, shows the progress bar, asks dataSource
 * for zones and installs a HighlightPagedAdapter over the cells vector the controller itself
 * edits. handleEvent then fills and updates that shared vector: option group 75 rebuilds the cells
 * and ends loading, group 1 retitles them, group 76 loads zones, code 40 rewrites subtitles and
 * counts, and code 41 sets the highlighted id. Because adapter and controller share one vector,
 * each change is followed by an adapter or grid refresh. refreshControls recomputes the scroll
 * buttons after the size or contents change.
 */
package ru.calbeto.taxi.driver.connected;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Vector;

import ru.calbeto.events.Callback;
import ru.calbeto.events.bus.CellUpdate;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.taxi.driver.tablecache.CommandResult;
import ru.calbeto.taxi.driver.tablecache.OptionGroup;
import ru.calbeto.taxi.driver.tablecache.TableStorage;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.model.cells.CellValue;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.ActionItem;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.MenuEntry;
import ru.calbeto.taxi.driver.ui.adapters.HighlightPagedAdapter;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;

public class TariffGridController implements Callback {
    ScreenCallback dataSource;
    GridCellsView gridView;

    /**
     * These defaults are replaced in setupGrid by preference values, which default to 3 by 3.
     */
    int columns = 3, rows = 4;
    HighlightPagedAdapter gridAdapter;
    Activity activity;

    Vector selectedCells = new Vector();
    /**
     * Shared with gridAdapter and filled in place, so it is cleared rather than replaced once the
     * adapter holds it.
     */
    Vector cells;

    /**
     * True from setupGrid until option group 75 arrives; meanwhile the grid and scroll buttons are
     * disabled.
     */
    boolean loading = false;

    /**
     * Stays null until option group 76 is received.
     */
    Vector zones = null;
    UpdateListener listener;

    /**
     * Set by onChanged.
     */
    boolean dataReady = false;

    protected SharedPreferences preferences;


    LinearLayout scrollButtons;
    View nextButton;
    View prevButton;
    ProgressBar progressBar;

    /**
     * All views are stored before initListeners, because setupGrid uses gridView, scrollButtons
     * and progressBar without null checks.
     */
    public TariffGridController(Activity activity, ProgressBar progressBar, GridCellsView gridView, LinearLayout scrollButtons, View prevButton, View nextButton, ScreenCallback dataSource)
    {
        this.dataSource = dataSource;
        this.gridView = gridView;
        this.scrollButtons = scrollButtons;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.progressBar = progressBar;
        this.activity = activity;

        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        initListeners();
        if (listener != null)
            listener.onUpdate();

        updateCellValues(this.dataSource.getCellValues());
    }




    /**
     * Every cell is first reset to a zero placeholder, so cells missing from cellEntries show
     * zeros instead of old values. Compact shows firstValue and full shows "first, second".
     * blank blanks compact cells and leaves only secondValue in full ones. Example:
     * values 3 and 5 give "3", "3, 5", "" or "5".
     */
    private void updateCells(Vector cellEntries, boolean compact, boolean blank)
    {
        for (int i=0; i<cells.size(); i++)
        {
            MenuEntry cell = (MenuEntry) cells.elementAt(i);
            // Counts are reset too, so a cell absent from cellEntries shows count 0.
            cell.count = 0;
            if (compact)
                if (blank)
                    cell.subtitle = "";
                else
                    cell.subtitle = "0";
            else
            {
                if (blank)
                    cell.subtitle = "0";
                else
                    cell.subtitle = "0, 0";
            }
        }
        if (cellEntries != null)
        {
            for (int i = 0; i < cellEntries.size(); i++)
            {
                CellValue cellEntry = (CellValue) cellEntries.elementAt(i);
                // Linear search by id; the break means that if two cells share an id, only the
                // first is updated.
                for (int j = 0; j < cells.size(); j++)
                {
                    MenuEntry are = (MenuEntry) cells.elementAt(j);

                    if (are.id == cellEntry.id)
                    {
                        if (compact)
                        {
                            if (blank)
                                are.subtitle = "";
                            else
                                are.subtitle = String.format("%d", cellEntry.firstValue);
                        }
                        else
                        {
                            if (blank)
                                are.subtitle = String.format("%d", cellEntry.secondValue);
                            else
                                are.subtitle = String.format("%d, %d", cellEntry.firstValue, cellEntry.secondValue);
                        }

                        are.count = cellEntry.count;
                        break;
                    }
                }
            }
        }

        // The adapter's view cache is cleared after the grid refresh, so no view keeps an old
        // subtitle.
        gridView.refreshCells();
        gridAdapter.clearViewCache();
    }

    /**
     * A null group leaves the previous zones untouched; each rowId must parse as an int or the
     * NumberFormatException propagates.
     */
    private void loadZones(OptionGroup zoneOG)
    {
        if (zoneOG != null)
        {
            zones = new Vector();
            for (CommandResult res : (Vector<CommandResult>) zoneOG.items)
            {
                zones.add(new MenuEntry(Integer.parseInt(res.rowId), res.data, res.tag1));
            }

        }
    }


    /**
     * Any exception, such as a non-numeric size preference, is logged and leaves the grid partly
     * set up, possibly without an adapter.
     */
    private void setupGrid(GridCellsView grid)
    {
        if (grid != null)
        {
            try
            {
                if (gridAdapter != null)
                    gridAdapter.clear();

                if (cells != null)
                {
                    cells.clear();
                }

                // Example: a columns preference of "4" and no rows preference give a 3 by 4 grid
                // with 12 cells per page.
                columns = Integer.parseInt(this.preferences.getString("grid_columns_count", "3"));
                rows = Integer.parseInt(this.preferences.getString("grid_rows_count", "3"));

                grid.setGridSize(rows, columns);
                cells = new Vector();

                // This loading state lasts until option group 75 arrives in handleEvent.
                loading = true;
                gridView.setEnabled(false);
                scrollButtons.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                dataSource.requestZones();

                // The page size is columns times rows, backed by the shared cells vector.
                gridAdapter = new HighlightPagedAdapter(activity,
                        columns * rows, 0, R.layout.grid_item,
                        0, R.id.id_ib_text, R.id.id_grid_cell_common_text,
                        cells, false,
                        null, ServiceAccessor.getInstance().getCurrentDistrict());


                grid.setAdapter(gridAdapter);
                grid.setOnItemClickListener(new MenuItemClickListener(this));

                refreshControls();
            }
            catch (Exception err)
            {
                ErrorLogger.log("Ошибка при обновлении содержимого стоянок", err);
            }
        }
    }




    /**
     * The grid is built first; prevButton and nextButton must be non-null, since their listeners
     * are set without checks.
     */
    private void initListeners() {
        setupGrid(gridView);

        prevButton.setOnClickListener(new MenuClickListener(this));
        nextButton.setOnClickListener(new AreasNextClickListener(this));
    }

    /**
     * Example: a 3 by 3 grid shows the buttons for 10 cells and hides them for 9 or for none.
     */
    private void updateScrollButtons() {

        if (scrollButtons != null) {
            // Виден только если ячеек больше, чем помещается на одной странице
            scrollButtons.setVisibility(
                    (cells != null && cells.size() != 0 && cells.size() > (columns * rows)) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Enabled and selected both mirror the adapter's paging state; nothing changes while a button
     * or the adapter is missing.
     */
    final void updateButtons() {
        if (prevButton != null && nextButton != null && gridAdapter != null) {
            prevButton.setEnabled(gridAdapter.hasPrevious());
            prevButton.setSelected(gridAdapter.hasPrevious());
            nextButton.setEnabled(gridAdapter.hasNext());
            nextButton.setSelected(gridAdapter.hasNext());
        }
    }




    @Override
    public void onChanged()
    {
        dataReady = true;
    }

    /**
     * Each item must be an ActionItem whose code parses as an int, matched against the cell ids.
     * Subtitles are compared ignoring case, so "a" over "A" is no change, and only entries that
     * really changed are passed to the adapter.
     */
    public void updateCellValues(Vector pts)
    {
        if (pts != null)
        {
            boolean changed = false;
            Vector changedMenuEntries = new Vector();

            for (ListItem pt : (Vector<ListItem>)pts)
            {
                for (MenuEntry are : (Vector<MenuEntry>)cells)
                {
                    if (are.id == Integer.parseInt(((ActionItem)pt).getCode()))
                    {
                        if (!are.subtitle.equalsIgnoreCase(((ActionItem)pt).getValueText()))
                        {
                            are.subtitle = ((ActionItem)pt).getValueText();
                            changedMenuEntries.add(are);
                            changed = true;
                        }
                        break;
                    }
                }
            }

            if (changed)
            {
                gridAdapter.updateItemViews(changedMenuEntries);
                gridAdapter.notifyDataSetChanged();
            }
        }
    }





    protected void onZoneSelected(MenuEntry zone)
    {
        try
        {
            // The zone id is sent as a string with 0 as the second argument; any failure is
            // logged, not thrown.
            this.dataSource.selectZone("" + zone.id, 0);
        }
        catch (Exception err)
        {
            ErrorLogger.log("Ошибка при выборе района", err);
        }

	}


    /**
     * Handles a message from the event bus
     * @param msg message to handle
     * @return always false
     */
    public boolean handleEvent(BusMessage msg)
    {
        // Always returns false, so other listeners receive the same message.
        switch (msg.code)
        {
            case 40:
                // Payload must be a CellUpdate; its compact and blank flags choose the subtitle
                // format.
                CellUpdate so = (CellUpdate) msg.payload;
                updateCells(so.cellValues, so.compact, so.blank);
            break;

            case 19:

                OptionGroup oog = (OptionGroup) msg.payload;
                if (oog != null)
                {
                    // Group 75 carries the cell list: it ends the loading state and rebuilds cells
                    // in place.
                    if (oog.id == 75)
                    {
                        loading = false;
                        gridView.setEnabled(true);
                        scrollButtons.setEnabled(true);
                        progressBar.setVisibility(View.INVISIBLE);

                        cells.clear();
                        for (CommandResult oigItem : (Vector<CommandResult>) oog.items)
                        {
                            // The title comes from table 1 by row id; a row missing from
                            // TableStorage gives an empty title.
                            CommandResult tariff = TableStorage.getInstance().getRowByName(
                                    1,
                                    oigItem.rowId);

                            // The last argument compares tag1 with tag2: 2 if tag1 is greater, 1
                            // if smaller, 0 if equal, so tag1 5 and tag2 3 give 2.
                            cells.add(new MenuEntry(
                                            Integer.parseInt(oigItem.rowId),
                                            0,
                                            (tariff == null) ? "" : tariff.data,
                                            oigItem.description,
                                            ((oigItem.tag1 > oigItem.tag2) ? 2 : ((oigItem.tag1 < oigItem.tag2) ? 1 : 0))));
                        }

                        // Both notifications are sent, then the grid and controls are refreshed
                        // for the new cell count.
                        gridAdapter.notifyDataSetChanged();
                        gridAdapter.notifyDataSetInvalidated();

                        gridView.refreshCells();
                        refreshControls();

                        gridView.requestLayout();
                    }
                    else if (oog.id == 1)
                    {
                        // Group 1 retitles each cell that has a row in TableStorage; cells without
                        // one keep their title.
                        boolean changed = false;
                        Vector changedControls = new Vector();

                        if (cells != null && cells.size() > 0)
                        {
                            for (MenuEntry are : (Vector<MenuEntry>)cells)
                            {
                                CommandResult ts = TableStorage.getInstance().getRowByName(oog.id, "" + are.id);
                                if (ts != null)
                                {
                                    are.title = ts.data;
                                    changedControls.add(are);
                                    changed = true;
                                }
                            }
                        }
                        if (changed)
                        {
                            gridAdapter.updateItemViews(changedControls);
                            gridAdapter.notifyDataSetChanged();
                        }

                    }
                    else if (oog.id == 76)
                    {
                        loadZones((OptionGroup) msg.payload);
                    }
                }

                break;

            case 41:
                    // Payload must be an Integer id, and gridAdapter must already exist.
                    gridAdapter.setHighlightId(((Integer) msg.payload));
                    gridView.refreshCells();
                break;
        }

        return false;
    }


    protected void reloadSettings()
    {
        columns = Integer.parseInt(preferences.getString("grid_columns_count", "3"));
        rows = Integer.parseInt(preferences.getString("grid_rows_count", "3"));

        // The page size is updated before refreshControls, so the button states use the new size.
        if (gridAdapter != null)
            gridAdapter.setPageSize((columns * rows));

        refreshControls();
        if (gridView != null)
            gridView.setGridSize(rows, columns, true);
    }




    void refreshControls()
    {
        updateScrollButtons();
        updateButtons();
    }

    /**
     * Does nothing while listener is null.
     */
    public void notifyUpdated()
    {
        if (listener != null)
            listener.onUpdate();
    }
}
