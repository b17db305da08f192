package net.valsarex.onlinegame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Clears rateRequestShown only when the hide animation ends, so JsMessageHandler cannot show
 * another request while the old one is still animating out.
 */
class RateRequestHideListener extends AnimatorListenerAdapter {

    private final ValsarexOnlineGameActivity activity;

    RateRequestHideListener(ValsarexOnlineGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.rateRequestShown = false;
        activity.updateView();
    }
}
