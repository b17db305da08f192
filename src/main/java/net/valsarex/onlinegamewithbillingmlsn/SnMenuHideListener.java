/*
 * Runs when the menu hide animation ends, clearing the activity's menu-visible flag and then
 * refreshing its view so the change shows.
 */
package net.valsarex.onlinegamewithbillingmlsn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Окончание анимации меню: сбрасывает флаг и обновляет вид */
class SnMenuHideListener  extends AnimatorListenerAdapter
{
	final SocialNetworkActivity activity;
		
	SnMenuHideListener(SocialNetworkActivity parent)
	{
		activity = parent;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		activity.snMenuVisible = false;
		activity.updateView();
	}
}
