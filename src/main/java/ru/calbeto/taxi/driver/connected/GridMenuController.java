/*
 * Shows the items of a ListSource as a paged grid of icon cells, with previous and next buttons to
 * move between pages. populateGrid works out the grid shape, loads the items, builds a
 * PagedListAdapter whose page size is rows times columns and attaches it to the grid. refresh
 * repeats that, while resize only reshapes the grid and page size around the items already loaded.
 * The adapter, gridView and cells fields are shared with the page button listeners, which scroll
 * the adapter and then call updateButtons.
 */
package ru.calbeto.taxi.driver.connected;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.ui.IconResolver;
import ru.calbeto.taxi.driver.ui.MenuEntry;
import ru.calbeto.taxi.driver.ui.adapters.PagedListAdapter;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.media.ErrorLogger;

public class GridMenuController {

	Activity activity;

	ListSource menuSource;

	/**
	 * Replaced on every populateGrid; NextClickListener and PrevClickListener read this field
	 * directly, so they act on whichever adapter is current.
	 */
	PagedListAdapter adapter;
	GridCellsView gridView;
	Vector cells;

	LinearLayout pagerContainer;
	View prevButton;
	View nextButton;

	int rowCount = 3;
	int columnCount = 4;
	int itemLayoutId;

	protected SharedPreferences preferences;
	IconResolver iconResolver;

	public GridMenuController(Activity activity, final GridCellsView gridView, int itemLayoutId, final LinearLayout pagerContainer, View prevButton, View nextButton, ListSource menuSource, IconResolver iconResolver) {		

		this.itemLayoutId = itemLayoutId;
		this.gridView = gridView;
		this.pagerContainer = pagerContainer;
		this.prevButton = prevButton;
		this.nextButton = nextButton;
		this.menuSource = menuSource;
		this.activity = activity;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		this.iconResolver = iconResolver;
		// Must stay last: populateGrid runs from here and reads activity, menuSource, itemLayoutId
		// and iconResolver, so those fields have to be assigned first.
		setupListeners();
	}

	/**
	 * Rebuilds everything from scratch, and the new adapter starts again at its first
	 * page. On an exception the error is logged and the grid stays as it was.
	 */
	private void populateGrid(GridCellsView gridView) {

        if (gridView == null)
            return;

        try {

            if (adapter != null)
                adapter.clear();

            if (cells != null)
                cells.clear();

            // Rows are always 3, and columns are 3, or 2 when the orientation string is land, so a
            // page holds 9 cells in portrait and 6 in landscape.
            String rowsSetting = getRowsSetting();
            rowCount = Integer.parseInt(rowsSetting);

            String columnsSetting = getColumnsSetting();
            columnCount = Integer.parseInt(columnsSetting);

            gridView.setGridSize(rowCount, columnCount);

            cells = menuSource.getItems();

            updateContainerVisibility();

            adapter = new PagedListAdapter(activity,
                                        rowCount * columnCount,
                                        0,
                                        itemLayoutId,
                                        R.id.id_ib_image,
                                        R.id.id_ib_text,
                                        cells,
                                        false,
                                        iconResolver);

            gridView.setAdapter(adapter);

            updateButtons();
            gridView.setOnItemClickListener(new GridItemClickListener(this));

        } catch (Exception e) {
            ErrorLogger.log("Ошибка при обновлении содержимого меню", e);
        }
    }
	
	private void setupListeners() {

		populateGrid(gridView);

		prevButton.setOnClickListener(new PrevClickListener(this));

		nextButton.setOnClickListener(new NextClickListener(this));
	}

	private String getColumnsSetting() {
		final String orientation = activity.getString(R.string.orientation);
		final String landOrientation = "land";
		String columnsSetting;

		if (orientation.equalsIgnoreCase(landOrientation)) {
			columnsSetting = "2";
		}
		else {
			columnsSetting = "3";
		}
		return columnsSetting;
	}

	private String getRowsSetting() {
		String rowsSetting;

		rowsSetting = "3";

		return rowsSetting;
	}

	private void updateContainerVisibility() {

		// The pager shows only when the items overflow one page: with 9 cells per page, 10 items
		// show it, while 9 or fewer items or a null list hide it.
		if (pagerContainer != null)
			pagerContainer.setVisibility(cells != null && cells.size() != 0 && cells.size() > rowCount * columnCount ? View.VISIBLE : View.GONE);
	}

	final void updateButtons() {

		// Each button is both enabled and selected exactly when the adapter can move that way;
		// with no adapter yet, nothing changes.
		if (prevButton != null && nextButton != null && adapter != null) {

			prevButton.setEnabled(adapter.hasPrevious());
			prevButton.setSelected(adapter.hasPrevious());

			nextButton.setEnabled(adapter.hasNext());
			nextButton.setSelected(adapter.hasNext());
		}
	}

	public void refresh() {

		populateGrid(gridView);
		// populateGrid already ran both of these; repeating them here still updates the pager when
		// populateGrid logged an exception partway through.
		updateContainerVisibility();
		updateButtons();
	}

	protected void selectItem(MenuEntry item) {
		
		if (item != null){
			try {
				menuSource.logCommand(item);
			}catch(Exception ex){
				ErrorLogger.log("Ошибка при выборе пункта меню", ex);
			}
		}
	}	

	public void resize() {

		// Recomputes the grid shape without reloading items, so the existing adapter keeps its
		// cells and only its page size changes.
		String rowsSetting = getRowsSetting();
		rowCount = Integer.parseInt(rowsSetting);
		columnCount = Integer.parseInt(getColumnsSetting());

		updateContainerVisibility();

		if (adapter != null) {
				adapter.setPageSize(columnCount * rowCount);
		}
		if (gridView != null) {
			gridView.setGridSize(rowCount, columnCount, true);
		}

		updateButtons();
	}
}
