/*
 * Shows a Vector of ListItems one page at a time: list position p maps to vector index
 * page*pageSize+p, and getCount always reports a full page. movePage and setPageSize change the
 * page and notify the list. getView builds each item's view once and caches it in item.view.
 * AddressOrder items and unresolved ActionItem items call itemProvider and show a progress row
 * instead. That cached progress row stays until setPageSize drops the cached views.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.tablecache.CommandResult;
import ru.calbeto.taxi.driver.ui.ActionItem;
import ru.calbeto.taxi.driver.ui.AddressOrder;
import ru.calbeto.taxi.driver.ui.ItemProvider;
import ru.calbeto.taxi.driver.ui.ListItem;

public class PagedOrderAdapter extends ArrayAdapter{

	ItemProvider itemProvider;
	Activity activity;	
	int page, pageSize, itemLayoutRes, titleId, subtitleId;
	LayoutInflater inflater;
	View progressView;
	AbsListView.LayoutParams layoutParams;
	Vector items;
	public PagedOrderAdapter(Activity context, 
			ItemProvider itemProvider, int pageSize,int page,int itemLayoutRes,
			int titleId, int subTitleId,Vector list) 
	{
		super(context, itemLayoutRes, list);
		this.activity = context;
		inflater = activity.getLayoutInflater();
		this.itemProvider = itemProvider;
		this.page = page;
		this.pageSize = pageSize;
		this.items = list;
		this.itemLayoutRes = itemLayoutRes;
		this.titleId = titleId;
		this.subtitleId = subTitleId;
		progressView = inflater.inflate(R.layout.indeterminated_progress_item, null);
	}
	int pageOffset()
	{
		// Page 2 with pageSize 10 gives offset 20.
		return page*pageSize;
	}
	public ListItem getOrder(int index)
	{
		// Indexes past the end of the vector give null rather than throwing.
		if(pageOffset()+index<items.size())
		return (ListItem) items.get(pageOffset()+index);
		return null;
	}
	public int getPage()
	{
		return page;
	}
	public void movePage(int pages) {
		// On the first page a zero or backward move does nothing and sends no notification.
		if (pageOffset()== 0 && pages <= 0){
			return ;
		}
		// From a later page, a move whose target reaches the end is ignored. So the clamp below
		// runs only from page 0.
		if (pageOffset()!= 0 && pageOffset()+pages*pageSize >= items.size()){
			return ;
		}
		// A backward move past the start resets to page 0; the negative branch then also ends at
		// 0.
		if (pageOffset()!= 0 && pageOffset()+pages*pageSize < 0){
			page = 0;
		}
			
		if(pages>=0) {
		if(pageOffset()+pages*pageSize >= items.size()) {
			// Clamps to the last page: 25 items, size 10 gives (25-5)/10 = 2; 20 items gives
			// 20/10-1 = 1; 5 items gives 0.
			page = (items.size() % pageSize == 0) ?(items.size() >= pageSize ) ? (items.size() / pageSize) - 1 :0  : (items.size() - items.size() % pageSize) / pageSize; 
		}
		else
			page+=pages;
		}else if(pageOffset()+pages*pageSize > 0){
			page+=pages;
		}else {
			page = 0;
		}
		
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}
	public void setPageSize(int pageSize) {
		// The page resets only when the size actually changes. Cached views are always dropped so
		// the next getView re-inflates them, but the list is invalidated only if some view was
		// cached.
		boolean changed=this.pageSize!=pageSize;
		this.pageSize = pageSize;
		if(changed) page = 0;
		boolean clear = false;
		for(ListItem item:(Vector<ListItem>)items){
			if(item.view!=null) clear=true;
			item.view= null;			
		}
		if(clear) notifyDataSetInvalidated();
	}
	public boolean hasPreviousPage()
	{
		return page>0;
	}
	@Override
	public void clear() {
		if(items==null) return ;
		super.clear();
	}
	public boolean hasNextPage()
	{
		return items!=null && pageOffset()+pageSize<items.size();
	}
	@Override
	public int getCount() {
		// Always a full page; slots past the end of the list get an empty stub each.
		return this.pageSize;
	}
	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = (items!=null && pageOffset()+position<items.size()) ? getOrder(position):null;
		// Empty slots on the last page get a ViewStub, matching the full-page count.
		if(item== null) return new ViewStub(activity);
		if(layoutParams==null) layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		if(item.view == null) {
			if(item instanceof AddressOrder){
				AddressOrder addressOrder = (AddressOrder) item;
				// The progress row is cached in item.view, so updateItem is not called again for
				// this item until its view is cleared.
				itemProvider.updateItem(addressOrder.getGroupId(), addressOrder.getOffset());
				item.view = inflater.inflate(R.layout.indeterminated_progress_item, parent,false);
				item.view.setLayoutParams(layoutParams);
				return item.view;
			}else if (item instanceof ActionItem) {		
				ActionItem actionItem = (ActionItem) item;
				if (!actionItem.isResolved()) {
					// Item data is not loaded yet: ask the provider for it
					CommandResult result = itemProvider.createItem(
							actionItem.getGroupId(), actionItem.getCode(),
							actionItem.getQueryParam());
					// A result fills in the item, which then falls through to normal inflation;
					// null caches a progress row, as for AddressOrder.
					if (result != null) {
						// update the item
						actionItem.apply(result);					
					}else {
						item.view = inflater.inflate(R.layout.indeterminated_progress_item, parent,false);
						item.view.setLayoutParams(layoutParams);
						return item.view;
					}
				}
			}
			item.view = inflater.inflate( itemLayoutRes,parent,false);
			item.view.setLayoutParams(layoutParams);
			// An id of 0 skips that binding. Text is bound only at inflation, so later title
			// changes show only after the cached view is cleared.
			if(titleId!=0)((TextView)item.view.findViewById(titleId)) .setText(item.title);
			if(this.subtitleId!=0) ((TextView)item.view.findViewById(this.subtitleId)) .setText(item.getSubtitle());
		}
		// convertView is not reused; each item keeps its own view.
		return item.view;
	}

}
