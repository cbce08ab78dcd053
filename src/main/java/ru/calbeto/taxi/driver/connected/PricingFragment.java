/*
 * Shows the pricing lines of a trip in a list above a bar of command buttons. The constructor
 * hands the host to the base class and to attachPricing, which keeps it as a TripInfoItem along
 * with the given DriverState. onCreateView inflates the layout and stores rootView. bindViews then
 * finds the button bar, fills the list from host.getLines() through a new PricingAdapter, and
 * finally lets the base class finish binding with findButtonOne and findButtonTwo.
 */
package ru.calbeto.taxi.driver.connected;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import ru.calbeto.messages.AppContext;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.ui.ContentHost;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.TripInfoItem;
import ru.calbeto.taxi.driver.media.DriverState;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;

public class PricingFragment extends CommandListScreen
{

    View rootView;
    /**
     * A listViewId of 0 makes showLines skip the list.
     */
    int listViewId = R.id.id_op_list,
            itemLayoutId = R.layout.list_item_pricing, 
    		textViewId = R.id.text_field_pricing;
    TripInfoItem host;
    DriverState pricingData;

    public PricingFragment(TripInfoItem host, AppContext ctx, PhotoCallback par, ContentHost contentHost)
    {
        super(host, ctx, par, contentHost);
        // The state is passed as null here, so pricingData stays null until attachPricing is
        // called with a state.
        this.attachPricing(host, null, par, contentHost);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup group, Bundle bundle)
    {
        Logger.debug("FragmentOrderPricing: onCreateView()");
        rootView = inflator.inflate(R.layout.order_pricing, group, false);
        bindViews(rootView);
        return rootView;
    }

    public void attachPricing(CustomizableContentPanel panelViewer, DriverState state,
                  PhotoCallback par, ContentHost contentHost)
    {
        super.setup(panelViewer, par, contentHost);
        // The cast throws ClassCastException if panelViewer is not a TripInfoItem.
        this.host = (TripInfoItem)panelViewer;
        this.pricingData = state;
    }

    void showLines()
    {
        try
        {
            if (AppConfig.isDebug())
                Logger.info("Ценообразование по заказу: обновляем содержимое окна");

            if (this.listViewId != 0)
            {
                ListView list = (ListView)this.rootView.findViewById(this.listViewId);
                if (list != null)
                {
                    List data = host.getLines();
                    // A new adapter is built on each call, so every refresh reads the current
                    // lines from host.getLines().
                    PricingAdapter adapter = new PricingAdapter(this, getActivity(), itemLayoutId, this.textViewId, data);
                    list.setAdapter(adapter);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a missing rootView, is logged, and the list keeps whatever
            // adapter it had.
            ErrorLogger.log("Ошибка при показе ценообразования", e);
        }
    }
    
    @Override
    protected void bindViews(View rootView)
    {
    	buttonBar = (LinearLayout) rootView.findViewById(R.id.id_op_bottom_buttons);
    	// showLines reads this.rootView, so onCreateView must assign rootView before calling bindViews.
    	showLines();
    	super.bindViews(rootView);
    }

    @Override
    protected View findButtonOne(View root) {
        return root.findViewById(R.id.op_b_first_command);
    }

    @Override
    protected View findButtonTwo(View root) {
        return root.findViewById(R.id.op_b_second_command);
    }
}
