/*
 * Asks the driver to confirm an auction result, showing its price, time and description while a
 * progress bar counts down. There are three exits: Ready sends a ready confirmation, while closing
 * the dialog or letting the countdown finish sends the confirm request. Each exit goes through the
 * actionSent guard, so the first one wins. For example, after a Ready tap the timeout's end
 * callback reaches confirmDeal and returns without sending. setConfirmation must come before
 * onCreateView, which reads every displayed value from it.
 */
package ru.calbeto.taxi.driver.connected;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.model.auction.AuctionConfirmation;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.media.Template;
import ru.calbeto.taxi.driver.media.Templates;

public final class AuctionConfirmationFragment extends TariffBaseFragment {

    AuctionConfirmation confirmation;
    View readyButton;
    private TextView priceView;
    private TextView timeView;
    /**
     * Shared by all three send methods and only ever set to true, so each fragment sends at most
     * one answer.
     */
    boolean actionSent = false;

    public void setConfirmation(AuctionConfirmation confirmation) {
        this.confirmation = confirmation;
    }

    final void confirmDeal() {
        if (actionSent) {
            return;
        }
        actionSent = true;

        // In each path the bus message with the confirmation id goes out before the service
        // request.
        MessageBus.post(new BusMessage(67, confirmation.getId()));

        ServiceAccessor.getInstance().confirmAuction(confirmation.getConfirmRequest(), confirmation.getRequest());
    }

    final void sendReady() {
        if (actionSent) {
            return;
        }
        actionSent = true;

        MessageBus.post(new BusMessage(67, confirmation.getId()));

        // The ready request is sent along with the confirmation's shared request, just as
        // confirmDeal pairs the confirm request with it.
        ServiceAccessor.getInstance().sendReadyConfirmation(confirmation.getReadyRequest(), confirmation.getRequest());
    }

    // Closing the dialog sends the same answer as the timeout does
    final void dismiss() {
        if (actionSent) {
            return;
        }
        actionSent = true;

        MessageBus.post(new BusMessage(67, confirmation.getId()));

        ServiceAccessor.getInstance().confirmAuction(confirmation.getConfirmRequest(), confirmation.getRequest());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auction_confirmation, container, false);

        priceView = (TextView) rootView.findViewById(R.id.selected_price);
        timeView = (TextView) rootView.findViewById(R.id.selected_time);

        readyButton = rootView.findViewById(R.id.btnReady);

        rootView.findViewById(R.id.close).setOnClickListener(new ConfirmationCloseClickListener(AuctionConfirmationFragment.this));
        rootView.findViewById(R.id.btnReady).setOnClickListener(new ReadyClickListener(AuctionConfirmationFragment.this));

        final View progressView = rootView.findViewById(R.id.progress);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_right);
        // setDuration takes milliseconds, so getDuration is used as a millisecond value with no
        // conversion. Unlike the order screen, the countdown always starts here with no
        // zero-timeout branch, so the layout must contain the progress view.
        animation.setDuration(confirmation.getDuration());
        animation.setAnimationListener(new ConfirmationAnimationListener(AuctionConfirmationFragment.this, progressView));

        animation.reset();
        progressView.clearAnimation();
        progressView.startAnimation(animation);

        String descriptionText = confirmation.getDescription();

        if (Templates.isTemplate(descriptionText)) {
            Template t = Templates.parse(descriptionText);
            ((TextView) rootView.findViewById(R.id.description)).setText(t.render());
        } else {
            ((TextView) rootView.findViewById(R.id.description)).setText(descriptionText);
        }

        priceView.setText(confirmation.getPrice().text);
        timeView.setText(confirmation.getTime().text);

        return rootView;
    }



}
