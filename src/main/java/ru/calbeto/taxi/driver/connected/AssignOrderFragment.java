/*
 * Presents an offered order with an adjustable time and two ways to take it: the close control
 * accepts it as offered, and the prompt button accepts it at the selected time. Both paths share
 * the actionSent flag, so only the first tap sends anything. setOrder must be called before the
 * view is created, because onCreateView reads the order for the description, the time and the
 * countdown. When the order has a positive timeout, a slide-out animation on the progress bar runs
 * for that long, and ProgressAnimationListener handles its end.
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
import ru.calbeto.taxi.driver.model.auction.Order;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.media.RequestData;
import ru.calbeto.taxi.driver.media.Template;
import ru.calbeto.taxi.driver.media.Templates;

public class AssignOrderFragment extends TariffBaseFragment  {
    Order order;
    TextView timeView;
    private TextView promptPriceView;
    /**
     * Set by the first accept call and never reset here. Later taps on either control return
     * without posting or sending.
     */
    boolean actionSent = false;

    public void setOrder(Order order) {
        this.order = order;
    }

    final void acceptOrder() {
        if (actionSent) {
            return;
        }
        actionSent = true;

        // Only this path clears the service cache before posting the bus message. The timed path
        // below skips that step.
        ServiceAccessor.getInstance().clearCache();
        MessageBus.post(new BusMessage(67, order.getId()));

        ServiceAccessor.getInstance().acceptOrder(order.getRequest(), order.getDetails());
    }

    final void acceptOrderAtTime() {
        if (actionSent) {
            return;
        }
        actionSent = true;

        MessageBus.post(new BusMessage(67, order.getId()));

        // Sends the request id of the time step selected at this moment, so the value reflects any
        // less or more taps made earlier.
        RequestData request = order.getTime();
        ServiceAccessor.getInstance().acceptOrderAt(request.id, order.getDetails());
    }

    private void updateButtonText() {

        promptPriceView.setText(getString(R.string.auction_take));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_assign_order, container, false);

        timeView = (TextView) rootView.findViewById(R.id.selected_time);

        promptPriceView = (TextView) rootView.findViewById(R.id.btnPromptPrice);
        rootView.findViewById(R.id.close).setOnClickListener(new AcceptOrderClickListener(AssignOrderFragment.this));
        rootView.findViewById(R.id.btnPromptPriceContainer).setOnClickListener(new PromptPriceClickListener(AssignOrderFragment.this));

        rootView.findViewById(R.id.lessTime).setOnClickListener(new AssignLessTimeClickListener(AssignOrderFragment.this));
        rootView.findViewById(R.id.moreTime).setOnClickListener(new AssignMoreTimeClickListener(AssignOrderFragment.this));

        String descriptionText = order.getDescription();

        // Template descriptions are parsed and rendered, and plain strings are shown unchanged.
        if (Templates.isTemplate(descriptionText)) {
            Template t = Templates.parse(descriptionText);
            ((TextView) rootView.findViewById(R.id.description)).setText(t.render());
        } else {
            ((TextView) rootView.findViewById(R.id.description)).setText(descriptionText);
        }

        // A zero or negative timeout hides the countdown and shows the divider in its place.
        if (order.getTimeoutSeconds() > 0) {
            setViewVisibility(rootView.findViewById(R.id.delimeter), View.GONE);
            setViewVisibility(rootView.findViewById(R.id.progress_container), View.VISIBLE);

            final View progressView = rootView.findViewById(R.id.progress);
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_right);
                // Seconds are turned into the milliseconds setDuration expects. For example, a
                // 15-second timeout gives a 15000 ms animation.
                animation.setDuration(order.getTimeoutSeconds() * 1000);
                animation.setAnimationListener(new ProgressAnimationListener(AssignOrderFragment.this, progressView));

                // The listener is attached before the start so the end callback fires. Resetting
                // and clearing any earlier animation starts the countdown from its beginning.
                animation.reset();
                progressView.clearAnimation();
                progressView.startAnimation(animation);
            }
        } else {
            setViewVisibility(rootView.findViewById(R.id.delimeter), View.VISIBLE);
            setViewVisibility(rootView.findViewById(R.id.progress_container), View.GONE);
        }

        timeView.setText(order.getTime().text);
        updateButtonText();

        return rootView;
    }



}
