package mobi.brasalio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric, as the host, creates the application from the manifest, launches the
 * manifest's launcher activity, lets its start-up run and prints what the screen shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	/** Starts the launcher activity the way the home screen does and runs its first second. */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
		// Takes the first launcher activity; get(0) throws if the manifest declares none. The
		// class name makes the intent explicit, as the home screen sends it.
		main.setClassName(context, found.get(0).activityInfo.name);
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		// setup() runs the activity through create, start, resume and visible before returning.
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		// Advances the main looper's clock by 1 s, so start-up tasks posted with a delay of up to
		// 1 s have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activity;
	}

	/** The texts of the views that are shown, buttons marked with brackets. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not VISIBLE drops its whole subtree, since its children cannot be seen
		// either.
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			texts.add(view instanceof android.widget.Button ? "[" + text + "]" : text);
		} else if (view.getContentDescription() != null && view.isClickable()) {
			texts.add("[" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println("Application: " + activity.getApplication().getClass().getName());
		System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
		for (String text : visibleTexts(activity.getWindow().getDecorView())) System.out.println("  " + text);
	}
}
