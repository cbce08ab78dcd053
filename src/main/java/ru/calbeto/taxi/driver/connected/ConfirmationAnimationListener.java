/*
 * Ends the confirmation countdown. When the animation finishes, the progress bar is hidden and
 * confirmDeal is called, which sends the confirm request only if no answer was sent before. Errors
 * are logged rather than thrown from the callback.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;
import android.view.animation.Animation;

import ru.calbeto.taxi.driver.media.Logger;

 class ConfirmationAnimationListener implements Animation.AnimationListener {

     final AuctionConfirmationFragment fragment;
     final View progressView;

     ConfirmationAnimationListener(AuctionConfirmationFragment fragment, View progressView) {
         this.fragment = fragment;
         this.progressView = progressView;
     }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {

            progressView.setVisibility(View.GONE);
            fragment.confirmDeal();

        } catch (Exception x) {
            Logger.log(x);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
