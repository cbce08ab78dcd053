/*
 * Order list adapter for CustomizingListFragment that changes only how a row's duration is shown.
 * Its constructor passes every argument on to CustomizingListAdapter and keeps the fragment, whose
 * activity is used for formatting. bindDuration blanks the value view when the server config shows
 * orders; otherwise it shows a duration only on the row at position 1.
 */
package ru.calbeto.taxi.driver.connected;

import android.app.Activity;

import java.util.List;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.ui.ItemProvider;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.adapters.CustomizingListAdapter;
import ru.calbeto.taxi.driver.ui.adapters.ViewHolder;
import ru.calbeto.taxi.driver.media.DriverState;
import ru.calbeto.taxi.driver.media.TextFormat;

class OrderListAdapter extends CustomizingListAdapter {
    final CustomizingListFragment owner;

    /**
     * Passes the fragment to the superclass after the driver state, a different position from this
     * constructor's parameter list.
     */
    public OrderListAdapter(CustomizingListFragment context, Activity activity, ItemProvider provider, DriverState source,
                            int type, int complexViewId, int item_image_id, int item_button_id, int indTextId, int check_list_item_id,
                            int button_msg_id, int check_box_id, List<ListItem> pItems, long orderId, int pFlags) {
        super(activity, provider, source, context, type, complexViewId, item_image_id, item_button_id, indTextId, check_list_item_id, button_msg_id, check_box_id, pItems, orderId, pFlags);
        owner = context;
    }

    @Override
    protected void bindDuration(int position, ViewHolder holder, ListItem item) {
        if (holder.valueView != null) {
            // When showOrders is off, getCountOf(0) is read as minutes and turned into
            // milliseconds. For example, 5 becomes 300000 ms before formatDuration.
            if (ServerConfig.getInstance().showOrders)
                holder.valueView.setText("");
            else
                holder.valueView.setText(position == 1 ? TextFormat.formatDuration(owner.getActivity(), item.getCountOf(0) * 60 * 1000, true) : "");
        }
    }

}
