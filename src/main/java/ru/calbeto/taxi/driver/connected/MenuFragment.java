/*
 * Shows a paged grid of menu entries from menuSource, three rows by three columns, with left and
 * right buttons for paging. onCreateView inflates the layout, bindViews finds the grid and
 * buttons, and bindGrid builds a PagedListAdapter over menuSource's items sized to one grid page.
 * Item clicks go to MenuItemClickListener and the page buttons to MinusClickListener and
 * PlusClickListener. updateArrowButtons enables each button only when the adapter has a page in
 * that direction. menuSource must be set before the view is created.
 */
package ru.calbeto.taxi.driver.connected;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.ui.MenuEntry;
import ru.calbeto.taxi.driver.ui.adapters.PagedListAdapter;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

public class MenuFragment extends TariffBaseFragment {
    /**
     * Supplies the menu items and receives chosen entries; bindGrid and onMenuItemSelected both
     * call it and log any exception.
     */
    ListSource menuSource;

    int columns;
    int rows;
    Vector items;
    PagedListAdapter menuAdapter;
    GridCellsView gridView;
    View rootView;

    ImageButton leftButton, rightButton;
    LinearLayout scrollButtons;

    GridCellsView grid;

    /**
     * Rows and columns are fixed strings, both giving 3 when parsed, so one page holds 9 entries.
     */
    private String getRowSetting() {
        return ""+ 3;
    }

    private String getColumnSetting() {
        return "3";
    }

    /**
     * Clears the old adapter and item list, then rebuilds the grid size, the adapter and the click
     * listener. Any failure, such as an unparsable setting, is logged, and the grid may be left
     * only partly set up.
     */
    private void bindGrid(GridCellsView aGrid) {
        if (aGrid != null) {
            try {
                grid = aGrid;
                if (menuAdapter != null) {
                    menuAdapter.clear();
                }
                if (items != null) {
                    items.clear();
                }

                columns = Integer.parseInt(getColumnSetting());
                rows = Integer.parseInt(getRowSetting());
                updateScrollVisibility(columns * rows);
                aGrid.setGridSize(rows, columns);

                items = menuSource.getItems();
                // The page size is rows times columns, the same value refreshView later passes to
                // setPageSize.
                menuAdapter = new PagedListAdapter(getActivity(), rows * columns,
                        0, R.layout.grid_item, 0, R.id.id_ib_text, items, false, null);

                aGrid.setAdapter(menuAdapter);
                updateArrowButtons();

                aGrid.setOnItemClickListener(new MenuItemClickListener(this));
            } catch (Exception e) {
                ErrorLogger.log("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0438 \u0441\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0433\u043e \u043c\u0435\u043d\u044e", e);
            }
        }
    }

    /**
     * Does nothing until both the root view and the adapter exist; the arrow buttons are found in
     * bindViews before bindGrid calls this.
     */
    final void updateArrowButtons() {
        if (rootView != null && menuAdapter != null) {
            leftButton.setEnabled(menuAdapter.hasPrevious());
            rightButton.setEnabled(menuAdapter.hasNext());
        }
    }

    /**
     * The arrow listeners are attached after bindGrid, so the adapter exists before paging can be
     * triggered.
     */
    private void bindViews(View rootView) {
        gridView = (GridCellsView) rootView.findViewById(R.id.menu_items);
        leftButton = (ImageButton) rootView.findViewById(R.id.menu_button_left);
        rightButton = (ImageButton) rootView.findViewById(R.id.menu_button_right);
        scrollButtons = (LinearLayout) rootView.findViewById(R.id.menu_scroll_buttons);
        bindGrid(gridView);

        leftButton.setOnClickListener(new MinusClickListener(this));
        rightButton.setOnClickListener(new PlusClickListener(this));
    }

    /**
     * Forwards the chosen entry to menuSource.logCommand; errors are logged and not rethrown, so a
     * failing command does not escape the click.
     */
    protected void onMenuItemSelected(MenuEntry entry) {
        try {
            menuSource.logCommand(entry);
        } catch (Exception e) {
            ErrorLogger.log("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0432\u044b\u0431\u043e\u0440\u0435 \u043f\u0443\u043d\u043a\u0442\u0430 \u043c\u0435\u043d\u044e", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("FragmentMenu: onCreateView()");

        rootView = inflater.inflate(R.layout.menu_v2, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Hides the page buttons when there are no items or every item fits in one page, and shows
     * them otherwise. Example: with a 9-cell grid, 9 items hide them and 10 show them. Before the
     * view exists, it does nothing.
     */
    private void updateScrollVisibility(int aCount) {
        if (rootView != null) {
            // кнопки прокрутки могут быть явно скрыты
            View scrollButtons;
            if (items == null || items.size() == 0
                    // если пунктов меню меньше, чем размер отображаемой сетки,
                    // скрываем кнопки прокрутки
                    || items.size() <= aCount
                    ) {
                scrollButtons = rootView.findViewById(R.id.menu_scroll_buttons);
                scrollButtons.setVisibility(View.GONE);
            } else {
                scrollButtons = rootView.findViewById(R.id.menu_scroll_buttons);
                scrollButtons.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reapplies the grid and page size and recomputes button visibility without reloading the
     * items. menuAdapter must already exist, so bindGrid must have run first.
     */
    @Override
    public void refreshView() {
        columns = Integer.parseInt(getColumnSetting());
        rows = Integer.parseInt(getRowSetting());

        updateScrollVisibility(columns * rows);
        menuAdapter.setPageSize(columns * rows);
        if (grid != null) {
            grid.setGridSize(rows, columns, true);
        }

        updateArrowButtons();
        super.refreshView();
    }
}
