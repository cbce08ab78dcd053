/*
 * Pages a Vector of MenuEntry items without any tinting: a row position becomes a list index by
 * adding pageIndex * pageSize, getCount always reports a full page, and getView returns one cached
 * view per entry. Before building a view it asks ServerConfig whether the entry's id is allowed.
 * scrollPages and setPageSize change the page and notify the attached view, while hasPrevious and
 * hasNext tell callers whether a move has anywhere to go.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Vector;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.ui.MenuEntry;
import ru.calbeto.taxi.driver.ui.IconResolver;

/**
 * Shows the items one page at a time. Each entry keeps one inflated view, and entries whose code
 * is not allowed get an empty stub of their own.
 */
public class PagedListAdapter extends ArrayAdapter
{
	int pageSize, pageIndex;
	int layoutResId, iconViewId, titleViewId, subtitleViewId;
	AbsListView.LayoutParams cellLayoutParams;
	Activity activity;
	Vector items;
	LayoutInflater inflater;
	boolean fitToHeight;
	Vector slots = new Vector();
	IconResolver iconProvider;
	HashMap viewCache = new HashMap();
	
	public PagedListAdapter(Activity activity, int pageSize, int pageIndex, int layoutResId, int iconViewId, int titleViewId, int subtitleViewId, Vector items, boolean fitToHeight, IconResolver provider)
	{
		super(activity, layoutResId, items);
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.slots.setSize(this.pageSize);
		this.items = items;
		this.layoutResId = layoutResId;
		this.iconViewId = iconViewId;
		this.titleViewId = titleViewId;
		this.subtitleViewId = subtitleViewId;
		this.fitToHeight = fitToHeight;
		this.iconProvider = provider;
	}
	
	/**
	 * Same as the full constructor with subtitleViewId 0, so no subtitle is bound.
	 */
	public PagedListAdapter(Activity activity, int pageSize, int pageIndex, int layoutResId, int iconViewId, int titleViewId, Vector items, boolean fitToHeight, IconResolver provider)
	{
		this(activity, pageSize, pageIndex, layoutResId, iconViewId, titleViewId, 0, items, fitToHeight, provider);
	}
	
	int pageOffset()
	{
		return this.pageIndex * pageSize;
	}
	
	public MenuEntry getEntry(int pos)
	{
		// Callers need a non-null items list; rows past its end give null.
		return (this.pageOffset() + pos < items.size() ? (MenuEntry) items.get(this.pageOffset() + pos) : null);
	}
	
	@Override
	@SuppressLint("InlinedApi")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MenuEntry entry =
				( (items != null && this.pageOffset() + position < items.size()) ? getEntry(position) : null);
		
		// Rows past the end get a new, uncached stub on every call.
		if (entry == null)
		{
			return new ViewStub(activity);
		}
		// The grid asks for its first cell before it has a height, so the shared height is set again.
		if (fitToHeight && cellLayoutParams != null) cellLayoutParams.height = parent.getHeight() / pageSize;
		
		// The allow check runs once per entry, since its result, stub or view, is cached; a later
		// change in ServerConfig shows only after that cache entry is dropped.
		if (!viewCache.containsKey(entry))
		{
			// entries whose code is not allowed are shown as an empty stub
			if (!ServerConfig.getInstance().isAllowedCode(entry.id))
			{
				viewCache.put(entry, new ViewStub(activity));
			} else
			{
				
				if (cellLayoutParams == null)
				{
					// Built only once, from the first cell, and shared by every cell. With
					// fitToHeight each row gets the parent height divided by the page size: 800 / 5 =
					// 160.
					cellLayoutParams = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, fitToHeight ? parent.getHeight() / pageSize
									: AbsListView.LayoutParams.MATCH_PARENT);
					
				}
				// Inflated without attaching to the parent, so the shared cellLayoutParams set
				// next fix the size.
				View view = this.inflater.inflate(this.layoutResId, parent, false);
				
				viewCache.put(entry, view);
				view.setLayoutParams(cellLayoutParams);
				
				// A negative iconResId keeps the layout's icon; 0 falls back to the IconResolver,
				// or to 0 when there is none.
				if (this.iconViewId != 0 && entry.iconResId >= 0)
				{
					ImageView iconView = (ImageView) view.findViewById(this.iconViewId);
					iconView
							.setImageResource(entry.iconResId != 0 ? entry.iconResId
									: (this.iconProvider == null ? 0 : this.iconProvider
											.iconForItem(entry)));
				}
				if (this.titleViewId != 0)
				{
					
					((TextView) view.findViewById(this.titleViewId)).
							setText(entry.title);
				}
				if (this.subtitleViewId != 0)
				{
					((TextView) view.findViewById(this.subtitleViewId)).
							setText(entry.subtitle);
				}
			}
		}
		
		return (View) viewCache.get(entry);
		
	}
	
	/**
	 * Same clamping as in HighlightPagedAdapter: with 12 items and pageSize 5, +1 goes from page 0
	 * to 1 to 2 and then stops, a forward move past the end from page 0 lands on page 2, and
	 * backward moves stop at page 0.
	 */
	public void scrollPages(int pages)
	{
		
		if ((this.pageOffset() == 0) && pages <= 0) return;
		if (this.pageOffset() != 0 && this.pageOffset() + (pageSize * pages) >= items.size()) return;
		if (this.pageOffset() != 0 && this.pageOffset() + (pageSize * pages) < 0)
		{
			this.pageIndex = 0;
		}
		if (pages >= 0)
		{
			if (this.pageOffset() + (pageSize * pages) >= items.size())
			{
				if (items.size() % pageSize == 0)
				{
					if (items.size() < pageSize) this.pageIndex = 0;
					else this.pageIndex = (items.size() / pageSize) - 1;
				} else
				{
					this.pageIndex =
							(items.size() - items.size() % pageSize) / pageSize;
					
				}
			} else this.pageIndex += pages;
		} else
		{
			if (this.pageOffset() + (pageSize * pages) > 0) this.pageIndex += pages;
			else this.pageIndex = 0;
		}
		
		this.notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}
	
	public boolean hasPrevious()
	{
		return this.pageIndex > 0;
	}
	
	public boolean hasNext()
	{
		// True while items remain after this page: with 12 items and pageSize 5 it is false on
		// page 2.
		return items != null && this.pageOffset() + pageSize < items.size();
	}
	
	/**
	 * A new size returns to page 0 and drops the cached view of each entry so rows are rebuilt;
	 * the view is notified only if one was dropped.
	 */
	public void setPageSize(int pageSize)
	{
		boolean changed = this.pageSize != pageSize;
		this.pageSize = pageSize;
		if (changed)
		{
			
			this.pageIndex = 0;
			this.slots = new Vector();
			this.slots.setSize(this.pageSize);
			
		}
		boolean dropped = false;
		if (changed)
		for (MenuEntry me : (Vector<MenuEntry>)items)
		{
			if(viewCache.containsKey(me)) dropped = true;
			viewCache.remove(me);
		}
		if(dropped) this.notifyDataSetInvalidated();
	}
	
	@Override
	public int getCount()
	{
		// Always a full page. Rows past the end get an empty stub each.
		return this.pageSize;
	}
	
	@Override
	public Object getItem(int position)
	{
		// Null for rows past the end, since getCount always reports a full page.
		return this.getEntry(position);
	}
	
	@Override
	public void clear()
	{
		// super.clear empties the list given to the ArrayAdapter constructor, which is this items
		// Vector.
		if (items == null) return;
		super.clear();
	}
	
}
