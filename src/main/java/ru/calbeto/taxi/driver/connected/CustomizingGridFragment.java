/*
 * Shows the screen's list items as a paged grid whose rows and columns come from the stored
 * preferences grid_rows_count and grid_columns_count, so each page holds rows times columns items.
 * onCreateView calls bindViews, which finds the views and builds the PagedOrderAdapter through
 * populateGrid before it attaches the previous and next page listeners. refreshView, onListChanged
 * and the page listeners then keep the adapter, the cells, the scroll-button visibility and the
 * page buttons in step. The current page is saved under group_offset and handed back to the
 * adapter in onActivityCreated.
 */
package ru.calbeto.taxi.driver.connected;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.DriverState;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.ui.ActiveOrderScreen;
import ru.calbeto.taxi.driver.ui.ContentHost;
import ru.calbeto.taxi.driver.ui.AddressOrder;
import ru.calbeto.taxi.driver.ui.ActionItem;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.adapters.PagedOrderAdapter;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.messages.AppContext;

public class CustomizingGridFragment extends CommandListScreen {

	View rootView;
	LinearLayout scrollButtons;
	GridCellsView gridView;
	View leftButton;
	View rightButton;
	PagedOrderAdapter gridAdapter;
	/**
	 * populateGrid and refreshView replace both sizes with values from preferences, where each
	 * defaults to 3 when unset.
	 */
	int columnsCount = 3;
	int rowsCount = 4;
	Vector items2 = new Vector();
    DriverState settings;

    /**
     * Runs init after the superclass constructor, so setup has run and settings is stored before
     * any view exists.
     */
    public CustomizingGridFragment(ActiveOrderScreen activeOrderScreen, AppContext context, DriverState settings, PhotoCallback photoCallback, ContentHost contentHost) {
        super(activeOrderScreen, context, photoCallback, contentHost);
        init(activeOrderScreen, settings, photoCallback, contentHost);
    }

    /**
     * Clears the old adapter and the old item list, reads the sizes, builds a new adapter over
     * listState's items, and gives each AddressOrder or ActionItem its own update before it sets
     * the page buttons. Any exception is logged and the grid stays as far as it got. This includes
     * a NumberFormatException from a non-numeric size preference.
     */
    private void populateGrid(GridCellsView grid) {
		try {
			if (grid == null) {
				return;
			}

			if (gridAdapter != null) {
                gridAdapter.clear();
            }

			if (items != null) {
                items.clear();
            }

			columnsCount = Integer.parseInt(preferences.getString("grid_columns_count", "3"));
			rowsCount = Integer.parseInt(preferences.getString("grid_rows_count", "3"));

			updateScrollButtons();
			grid.setGridSize(rowsCount, columnsCount);
			items = listState.getItems();
			// With the default sizes, 3 rows by 3 columns gives the adapter a page size of 9.
			gridAdapter = new PagedOrderAdapter(getActivity(),
                    this, columnsCount * rowsCount, 0,
                    R.layout.grid_item,
                    R.id.id_ib_text, 0, items);
			grid.setAdapter(gridAdapter);
            Iterator iterator = items.iterator();
            ListItem item;
            // An AddressOrder goes to updateItem with its group and offset, and an ActionItem has
            // the item built by createItem applied to it. Other item types get no update.
            while (iterator.hasNext()) {
                item = (ListItem) iterator.next();
                if (item instanceof AddressOrder) {
                    AddressOrder addressOrder = (AddressOrder) item;
                    updateItem(addressOrder.getGroupId(), addressOrder.getOffset());
                } else if (item instanceof ActionItem) {
                    ActionItem actionItem = (ActionItem) item;
                    actionItem.apply(createItem(actionItem.getGroupId(), actionItem.getCode(), actionItem.getQueryParam()));
                }
            }
			// This runs only after the adapter exists, because updatePageButtons returns early
			// while gridAdapter is null.
			updatePageButtons();
			grid.setOnItemClickListener(new GridItemClickListener(this));
		} catch (Exception e) {
			ErrorLogger.log("Ошибка при обновлении содержимого меню", e);
		}
	}

	// Enables and highlights the page buttons according to the adapter's paging state.
	final void updatePageButtons() {
		// rootView is null until onCreateView runs, and gridAdapter is null until populateGrid has
		// run.
		if (rootView == null || gridAdapter == null) {
			return;
		}
		leftButton.setEnabled(gridAdapter.hasPreviousPage());
		rightButton.setEnabled(gridAdapter.hasNextPage());
        leftButton.setSelected(gridAdapter.hasPreviousPage());
        rightButton.setSelected(gridAdapter.hasNextPage());
	}

	// Shows the scroll buttons only when the items do not fit on one page.
	private void updateScrollButtons() {
		if (rootView == null) {
			return;
		}
		// On a 3 by 3 grid, 9 items fit on one page and the buttons are hidden. With 10 items a
		// second page is needed, so the buttons are shown.
		if (items == null || items.size() == 0 || items.size() <= columnsCount * rowsCount) {
			rootView.findViewById(R.id.menu_scroll_buttons).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.menu_scroll_buttons).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug("FragmentCustomizingGrid: onCreateView()");
		rootView = inflater.inflate(R.layout.customizing_grid, container, false);
		bindViews(rootView);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("FragmentCustomizingGrid: onCreate()");
		super.onCreate(savedInstanceState);
	}

	public void init(ActiveOrderScreen activeOrderScreen, DriverState settings,
			PhotoCallback photoCallback, ContentHost contentHost) {
		super.setup(activeOrderScreen, photoCallback, contentHost);
		this.settings = settings;
	}

	@Override
	public void refreshView()
	{
		// Without preferences the sizes cannot be read, so nothing changes. gridAdapter must already
		// exist from populateGrid.
		if(preferences == null) return;
		// Unlike in populateGrid, a non-numeric size here throws out of this method uncaught.
		columnsCount = Integer.parseInt(preferences.getString("grid_columns_count", "3"));
		rowsCount = Integer.parseInt(preferences.getString("grid_rows_count", "3"));

		updateScrollButtons();
		// The adapter keeps its items and changes only its page size, and then the grid cells are
		// resized to match.
		gridAdapter.setPageSize(columnsCount * rowsCount);

		if(gridView != null) {
            gridView.setGridSize(rowsCount, columnsCount, true);
        }

		updatePageButtons();

		super.refreshView();
	}
	
	@Override
	protected void onListChanged()
	{
		// Both gridAdapter and gridView must already exist. The adapter is notified before the
		// cells are refreshed, and then the buttons are recomputed for the new item count.
		gridAdapter.notifyDataSetChanged();
		gridView.refreshCells();
		updateScrollButtons();
		updatePageButtons();
		
		super.onListChanged();
	}
	
	@Override
	protected void bindViews(View view) {
        gridView = (GridCellsView) view.findViewById(R.id.cg_lv_content);
        leftButton = view.findViewById(R.id.menu_button_left);
        rightButton = view.findViewById(R.id.menu_button_right);
        scrollButtons = (LinearLayout) view.findViewById(R.id.cg_menu_scroll_buttons);
        // The grid and gridAdapter are set up before the page buttons get listeners that use them.
        this.populateGrid(this.gridView);
        leftButton.setOnClickListener(new PrevPageClickListener(this));
        rightButton.setOnClickListener(new NextPageClickListener(this));
        buttonBar = (LinearLayout) view.findViewById(R.id.ll_buttons);

        super.bindViews(view);
    }
	
	/**
	 * Supplies the first command button from this layout. findButtonTwo, findRowOne and findRowTwo
	 * supply the second button and the two button rows in the same way.
	 */
	@Override
	protected View findButtonOne(View layout) {
		return layout.findViewById(R.id.b_first_command);
	}

	@Override
	protected View findButtonTwo(View layout) {
		return layout.findViewById(R.id.b_second_command);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// While there is no adapter nothing is stored, and on restore Bundle.getInt then returns 0
		// for the missing key.
		if (gridAdapter != null) {
            outState.putInt("group_offset", gridAdapter.getPage());
        }
		super.onSaveInstanceState(outState);
	}

	@Override
	protected View findRowOne(View layout) {
		return layout.findViewById(R.id.btnFirstContainer);
	}

	@Override
	protected View findRowTwo(View layout) {
		return layout.findViewById(R.id.btnSecondContainer);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Back to the page that onSaveInstanceState stored.
		if (savedInstanceState != null && gridAdapter != null) {
			gridAdapter.movePage(savedInstanceState.getInt("group_offset"));
			updatePageButtons();
		}
	}

	/**
	 * Only logs the call before the normal destroy.
	 */
	@Override
	public void onDestroy() {
		Logger.debug("FragmentCustomizingGrid: onDestroy()");
		super.onDestroy();
	}

}
