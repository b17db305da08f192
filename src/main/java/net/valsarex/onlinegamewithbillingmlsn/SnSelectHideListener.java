/*
 * Runs when the network selector's hide animation ends: it marks the selector invisible and
 * redraws through updateView, so the view changes only once the animation is over.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SnSelectHideListener extends AnimatorListenerAdapter {

    final SocialNetworkActivity activity;

     SnSelectHideListener(SocialNetworkActivity host) {

        activity = host;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        activity.snSelectVisible = false;
        activity.updateView();
    }
}
