/*
 * Lets the driver adjust a price and a time for an auction and submit them as a bid. Price and
 * time taps change the Auction's selection in place and redraw the matching text. Price taps also
 * relabel the submit button through updateButtonText. submitBid reads whatever is selected at that
 * moment and sends it between two bus messages. Unlike the order screens, there is no single-send
 * flag, so each tap on the submit control sends another bid.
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
import ru.calbeto.taxi.driver.model.auction.Auction;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.media.RequestData;
import ru.calbeto.taxi.driver.media.Template;
import ru.calbeto.taxi.driver.media.Templates;

public class AuctionFragment extends TariffBaseFragment {
    TextView priceView;
    private TextView promptPriceView;
    TextView timeView;
    Auction auction;

    final void submitBid() {
        // Message 67 is posted before the bid and message 70 after it, both carrying the auction
        // id.
        MessageBus.post(new BusMessage(67, auction.getId()));

        RequestData price = auction.getPrice();
        RequestData time = auction.getTime();

        ServiceAccessor.getInstance().sendBid(auction.getId(), price, time);
        MessageBus.post(new BusMessage(70, auction.getId()));
    }

    final void updateButtonText() {
        Integer leaderId = auction.getLeaderId();

        // The button reads as take when the current leader id equals the selected price's id, and
        // as offer price otherwise. A null leader id always gives offer price, and because the
        // null test comes first the comparison is never reached with null.
        if (leaderId == null || leaderId != auction.getPrice().id) {
            promptPriceView.setText(getString(R.string.auction_offer_price));
        } else {
            promptPriceView.setText(getString(R.string.auction_take));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auction, container, false);

        priceView = (TextView) rootView.findViewById(R.id.selected_price);
        timeView = (TextView) rootView.findViewById(R.id.selected_time);
        promptPriceView = (TextView) rootView.findViewById(R.id.btnPromptPrice);

        rootView.findViewById(R.id.close).setOnClickListener(new AuctionCloseClickListener(AuctionFragment.this));
        rootView.findViewById(R.id.btnPromptPriceContainer).setOnClickListener(new SubmitBidClickListener(AuctionFragment.this));

        rootView.findViewById(R.id.lessPrice).setOnClickListener(new LessPriceClickListener(AuctionFragment.this));
        rootView.findViewById(R.id.morePrice).setOnClickListener(new MorePriceClickListener(AuctionFragment.this));
        rootView.findViewById(R.id.lessTime).setOnClickListener(new AuctionLessTimeClickListener(AuctionFragment.this));
        rootView.findViewById(R.id.moreTime).setOnClickListener(new AuctionMoreTimeClickListener(AuctionFragment.this));

        String descriptionText = auction.getDescription();

        if (Templates.isTemplate(descriptionText)) {
            Template t = Templates.parse(descriptionText);
            ((TextView) rootView.findViewById(R.id.description)).setText(t.render());
        } else {
            ((TextView) rootView.findViewById(R.id.description)).setText(descriptionText);
        }

        priceView.setText(auction.getPrice().text);
        timeView.setText(auction.getTime().text);
        // Called after the price text is set so the button label matches the initial selection.
        updateButtonText();

        return rootView;
    }

    public void setAuction(Auction auction) {
        this.auction = auction;
    }
}
