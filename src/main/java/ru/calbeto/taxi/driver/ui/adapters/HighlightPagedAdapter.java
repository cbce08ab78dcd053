/*
 * Shows a Vector of MenuEntry items in an adapter view one fixed-size page at a time, building one
 * view per entry from a layout and caching it by entry. A row position becomes a list index by
 * adding pageIndex * pageSize, and getCount always reports a full page. After binding icon, title
 * and subtitle, getView tints the cached view with theme colors: green for the entry whose id
 * equals highlightId, otherwise red or green by status. Tints are painted on the cached views and
 * never reset, so setHighlightId clears the cache. scrollPages and setPageSize move or resize the
 * page and then notify the attached view.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.app.Activity;
import android.content.res.TypedArray;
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

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.ui.MenuEntry;
import ru.calbeto.taxi.driver.ui.IconResolver;

public class HighlightPagedAdapter extends ArrayAdapter {
    int pageSize, pageIndex;
    /**
     * 0 turns highlighting off; any other value paints the entry with that id green and stops
     * status 3 from turning green.
     */
    int highlightId;
    /**
     * A child view id of 0 skips binding that child.
     */
    int layoutResId, iconViewId, titleViewId, subtitleViewId;
    AbsListView.LayoutParams cellLayoutParams;
    Activity activity;
    Vector items;
    LayoutInflater inflater;
    boolean fitToHeight;
    Vector slots = new Vector();
    IconResolver iconProvider;
    /**
     * One built view per MenuEntry key; views survive page changes and are dropped only by
     * clearViewCache or a page size change.
     */
    HashMap viewCache = new HashMap();

    View emptyView;

    public HighlightPagedAdapter(Activity activity, int pageSize, int pageIndex, int layoutResId, int iconViewId, int titleViewId, int subtitleViewId, Vector items, boolean fitToHeight, IconResolver provider, int highlightId) {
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
        this.emptyView = new ViewStub(activity);
        this.highlightId = highlightId;
    }

    int pageOffset() {
        return this.pageIndex * pageSize;
    }

    /**
     * Null when the row lies past the end of the list, as on a last page that is not full.
     */
    public MenuEntry getEntry(int pos) {
        return (this.pageOffset() + pos < items.size() ? (MenuEntry) items.get(this.pageOffset() + pos) : null);
    }

    /**
     * Re-binds icon, title and subtitle of the given entries that already have a cached view, so
     * changed data shows without rebuilding; entries without one are skipped, and colors are left
     * untouched.
     */
    public void updateItemViews(Vector items)
    {
        if(items==null) return;
        for(MenuEntry ent : (Vector<MenuEntry>)items){
            View view = ( View)viewCache.get(ent);
            if (view != null)
            {
                // A negative iconResId keeps the layout's icon, 0 asks the IconResolver (or sets 0
                // when there is none), and any other value is used as is.
                if (this.iconViewId != 0 && ent.iconResId >= 0)
                {
                    ImageView iconView = (ImageView) view.findViewById(this.iconViewId);
                    iconView
                            .setImageResource(ent.iconResId != 0 ? ent.iconResId
                                    : (this.iconProvider == null ? 0 : this.iconProvider
                                    .iconForItem(ent)));
                }
                if (this.titleViewId != 0)
                {

                    ((TextView) view.findViewById(this.titleViewId)).
                            setText(ent.title);
                }
                if (this.subtitleViewId != 0)
                {
                    ((TextView) view.findViewById(this.subtitleViewId)).
                            setText(ent.subtitle);
                }

            }
        }



    }

    /**
     * New views start from the layout, so this also drops colors painted on the old ones.
     */
    public void clearViewCache(){
        viewCache.clear();
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Checked here too so that a null items list gives a stub instead of failing in getEntry.
        MenuEntry entry =
                ((items != null && this.pageOffset() + position < items.size()) ? getEntry(position) : null);

        if (entry == null) {
            return new ViewStub(activity);
        }
        // The grid asks for its first cell before it has a height, so the shared height is set again.
        if (fitToHeight && cellLayoutParams != null) cellLayoutParams.height = parent.getHeight() / pageSize;

        // Each entry is inflated and bound once; later calls return the cached view, so
        // convertView is never reused.
        if (!viewCache.containsKey(entry)) {
            if (cellLayoutParams == null) {
                // Built only once and shared by every cell. With fitToHeight the height is the parent
                // height divided by the page size.
                cellLayoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, fitToHeight ? parent.getHeight() / pageSize
                        : AbsListView.LayoutParams.MATCH_PARENT);

            }

                View view = this.inflater.inflate(this.layoutResId, parent, false);

                viewCache.put(entry, view);
                view.setLayoutParams(cellLayoutParams);

                if (this.iconViewId != 0 && entry.iconResId >= 0) {
                    ImageView iconView = (ImageView) view.findViewById(this.iconViewId);
                    iconView
                            .setImageResource(entry.iconResId != 0 ? entry.iconResId
                                    : (this.iconProvider == null ? 0 : this.iconProvider
                                    .iconForItem(entry)));
                }
                if (this.titleViewId != 0) {

                    ((TextView) view.findViewById(this.titleViewId)).
                            setText(entry.title);
                }
                if (this.subtitleViewId != 0) {
                    ((TextView) view.findViewById(this.subtitleViewId)).
                            setText(entry.subtitle);
                }
        }

        View view = (View)viewCache.get(entry);

        if (view != emptyView) {
            // Colors are painted on the cached view on every call and never reset, so an entry
            // once tinted stays tinted until its view leaves the cache, which setHighlightId
            // brings about.
            if (this.highlightId != 0 && entry.id == highlightId) {
                try {
                    // Indices 0, 1 and 2 follow the attribute array: background, title color,
                    // subtitle color; a missing attribute gives id 0, getColor then throws, and
                    // the catch logs it.
                    TypedArray attrs = getContext().getTheme()
                            .obtainStyledAttributes(new int[]{R.attr.extra_color__green_background, R.attr.extra_color__green_main, R.attr.extra_color__green_extra});

                    int bgColor = attrs
                            .getResourceId(0, 0);
                    view.setBackgroundColor(getContext().
                            getResources().getColor(bgColor));

                    TextView titleView = (TextView) view.findViewById(this.titleViewId);
                    if (titleView != null) {
                        titleView.setTextColor(getContext().getResources()
                                .getColor(attrs.getResourceId(1, 0)));
                    }
                    TextView subtitleView = (TextView) view.findViewById(this.subtitleViewId);
                    if (subtitleView != null) {
                        subtitleView.setTextColor(getContext().getResources()
                                .getColor(attrs.getResourceId(2, 0)));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
          else
          {
              // status 1 is drawn red; status 3 is drawn green only while no highlight id is set
              int status = entry.status;
              // Status 0 keeps the layout's own colors.
              if(status==0) return view;
              if (status == 1)
              {
                  TypedArray attrs = getContext().getTheme()
                          .obtainStyledAttributes(new int[]{R.attr.extra_color__red_background, R.attr.extra_color__red_main, R.attr.extra_color__red_extra});

                  int bgColor = attrs
                          .getResourceId(0, 0);
                  view.setBackgroundColor(getContext().
                          getResources().getColor(bgColor));

                  TextView titleView = (TextView) view.findViewById(this.titleViewId);
                  if (titleView != null) {
                      titleView.setTextColor(getContext().getResources()
                              .getColor(attrs.getResourceId(1, 0)));
                  }
                  TextView subtitleView = (TextView) view.findViewById(this.subtitleViewId);
                  if (subtitleView != null) {
                      subtitleView.setTextColor(getContext().getResources()
                              .getColor(attrs.getResourceId(2, 0)));
                  }
              }
              else if (status == 3 && this.highlightId == 0)
              {
                  try {
                      TypedArray attrs = getContext().getTheme()
                              .obtainStyledAttributes(new int[]{R.attr.extra_color__green_background, R.attr.extra_color__green_main, R.attr.extra_color__green_extra});

                      int bgColor = attrs
                              .getResourceId(0, 0);
                      view.setBackgroundColor(getContext().
                              getResources().getColor(bgColor));

                      TextView titleView = (TextView) view.findViewById(this.titleViewId);
                      if (titleView != null) {
                          titleView.setTextColor(getContext().getResources()
                                  .getColor(attrs.getResourceId(1, 0)));
                      }
                      TextView subtitleView = (TextView) view.findViewById(this.subtitleViewId);
                      if (subtitleView != null) {
                          subtitleView.setTextColor(getContext().getResources()
                                  .getColor(attrs.getResourceId(2, 0)));
                      }
                  }
                  catch (Exception ex)
                  {
                      ex.printStackTrace();

                  }
              }
       }
        }
        return view;
    }

    /**
     * From page 0 a zero or negative move does nothing, and from a later page a move landing at or
     * past the end does nothing. With 12 items and pageSize 5, +1 goes from page 0 to 1 and from 1
     * to 2, then stops since 10 + 5 >= 12.
     */
    public void scrollPages(int pages) {

        if ((this.pageOffset() == 0) && pages <= 0) return;
        if (this.pageOffset() != 0 && this.pageOffset() + (pageSize * pages) >= items.size())
            return;
        if (this.pageOffset() != 0 && this.pageOffset() + (pageSize * pages) < 0) {
            this.pageIndex = 0;
        }
        // A forward move past the end gets here only from page 0 and lands on the last page: 12
        // items give (12 - 2) / 5 = 2, 10 items give 10 / 5 - 1 = 1, and an empty list stays on 0.
        if (pages >= 0) {
            if (this.pageOffset() + (pageSize * pages) >= items.size()) {
                if (items.size() % pageSize == 0) {
                    if (items.size() < pageSize) this.pageIndex = 0;
                    else this.pageIndex = (items.size() / pageSize) - 1;
                } else {
                    this.pageIndex =
                            (items.size() - items.size() % pageSize) / pageSize;

                }
            } else this.pageIndex += pages;
        } else {
            // From page 3 with pageSize 5, -2 gives offset 5 and page 1; -3 or more gives page 0.
            if (this.pageOffset() + (pageSize * pages) > 0) this.pageIndex += pages;
            else this.pageIndex = 0;
        }

        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();

    }

    public boolean hasPrevious() {
        return this.pageIndex > 0;
    }

    /**
     * With 12 items and pageSize 5 this is true on pages 0 and 1, and false on page 2 since 10 + 5
     * is not below 12.
     */
    public boolean hasNext() {
        return items != null && this.pageOffset() + pageSize < items.size();
    }

    /**
     * A new size returns to page 0 and drops the cached view of every entry, so rows are inflated
     * again; the view is notified only if something was dropped.
     */
    public void setPageSize(int pageSize) {
        boolean changed = this.pageSize != pageSize;
        this.pageSize = pageSize;
        if (changed) {

            this.pageIndex = 0;
            this.slots = new Vector();
            this.slots.setSize(this.pageSize);

        }
        boolean dropped = false;
        if (changed)
            for (MenuEntry me : (Vector<MenuEntry>) items) {
                if (viewCache.containsKey(me)) dropped = true;
                viewCache.remove(me);
            }
        if (dropped) this.notifyDataSetInvalidated();

    }


    @Override
    public int getCount() {
        // Always a full page. Rows past the end get an empty stub each.
        return this.pageSize;
    }

    @Override
    public Object getItem(int position) {
        return this.getEntry(position);
    }

    @Override
    public void clear() {
        // super.clear empties the list given to the ArrayAdapter constructor, which is this items
        // Vector.
        if (items == null) return;
        super.clear();
    }

    public void setHighlightId(int id)
    {
        // Only a real change clears the cache, so views are rebuilt without the old highlight
        // colors.
        if(this.highlightId!=id){
          this.highlightId = id;
          clearViewCache();
        }

    }

}
