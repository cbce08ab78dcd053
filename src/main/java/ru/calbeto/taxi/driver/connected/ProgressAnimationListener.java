/*
 * Handles the end of an offered order's countdown: it clears the service cache, hides the progress
 * bar and posts bus message 67 with the order id. No accept or time request is sent from here. Any
 * exception is logged so the animation callback does not throw.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;
import android.view.animation.Animation;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.media.Logger;

 class ProgressAnimationListener implements Animation.AnimationListener {

    final AssignOrderFragment fragment;
    final View progressView;

    ProgressAnimationListener(AssignOrderFragment fragment, View progressView) {
            this.fragment = fragment;
            this.progressView = progressView;
        }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            ServiceAccessor.getInstance().clearCache();

            progressView.setVisibility(View.GONE);
            MessageBus.post(new BusMessage(67, fragment.order.getId()));
        } catch (Exception x) {
            Logger.log(x);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
