/*
 * Offers an auction order to be taken: shows its description, its selected time and a take button,
 * plus controls to shift the time and to close. Four listeners call back into this fragment. The
 * time listeners adjust order and relabel timeView, while close and take both go through
 * inProgress, so only the first of them has any effect. acceptOrder posts bus event 67 with the
 * order id, then sends the selected time's id and the order's params to ServiceAccessor.
 */
package ru.calbeto.taxi.driver.connected;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.model.auction.Order;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.media.RequestData;
import ru.calbeto.taxi.driver.media.Template;
import ru.calbeto.taxi.driver.media.Templates;

public class TakeOrderFragment extends TariffBaseFragment
{
    Order order;
    TextView timeView;
    private TextView takeButton;
    /**
     * Set by whichever of sendCancel or acceptOrder runs first and never cleared here, so each
     * fragment instance handles one decision.
     */
    boolean inProgress = false;

    final void sendCancel()
    {
        if (inProgress) return;
        inProgress = true;
        // Closing posts the same event 67 as taking, but sends no command.
        MessageBus.post(new BusMessage(67, order.getId()));
    }

    final void acceptOrder()
    {
        if (inProgress) return;
        inProgress = true;
        MessageBus.post(new BusMessage(67, order.getId()));
        // This is the time in effect at the tap, after any earlier less- or more-time adjustments.
        RequestData data = order.getTime();
        ServiceAccessor.getInstance().sendSelectiveCommand(
                new String[]{order.getId()}, data.id, order.getParams());
    }

    private void updateButtonText()
    {
            takeButton.setText(getString(R.string.auction_take));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_take_order, container, false);
        this.timeView = (TextView) view.findViewById(R.id.selected_time);
        this.takeButton = (TextView) view.findViewById(R.id.btnTakeOrder);

        view.findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));
        view.findViewById(R.id.btnTakeOrderContainer).setOnClickListener(new TakeOrderClickListener(this));
        view.findViewById(R.id.lessTime).setOnClickListener(new LessTimeClickListener(this));
        view.findViewById(R.id.moreTime).setOnClickListener(new MoreTimeClickListener(this));

        String card = order.getDescription();
        CharSequence text = card;
        // Descriptions recognised as templates are rendered; any other description is shown as
        // plain text.
        if (Templates.isTemplate(card))
        {
        	Template template = Templates.parse(card);
        	text = template.render();
        }
        TextView descriptionView = (TextView) view.findViewById(R.id.description);
        descriptionView.setText(text);
        
        // The label starts at the order's current time; the time listeners update it after each
        // adjustment.
        this.timeView.setText(this.order.getTime().text);

        this.updateButtonText();
        
        return view;
    }
    
    /**
     * Must be called before the view is created, because onCreateView reads order right away.
     */
    public void setOrder(Order order)
    {
        this.order = order;
    }
}
