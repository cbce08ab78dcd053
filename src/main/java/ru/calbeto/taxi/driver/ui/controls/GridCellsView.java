package ru.calbeto.taxi.driver.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Grid that shows one page of cells in the given number of columns; the adapter pages the cells.
 */
public class GridCellsView extends GridView {
    int rows = 1;
    int columns = 1;

    public GridCellsView(Context context) {
        super(context);
    }

    public GridCellsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridSize(int rows, int columns) {
        setGridSize(rows, columns, true);
    }

    /**
     * redraw false only stores the size; the next refreshCells shows it.
     */
    public void setGridSize(int rows, int columns, boolean redraw) {
        this.rows = rows > 0 ? rows : 1;
        this.columns = columns > 0 ? columns : 1;
        setNumColumns(this.columns);
        if (redraw) {
            refreshCells();
        }
    }

    /**
     * Redraws the cells of the current page.
     */
    public void refreshCells() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        invalidateViews();
        requestLayout();
    }
}
