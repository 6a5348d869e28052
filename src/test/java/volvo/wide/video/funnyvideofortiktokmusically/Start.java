/*
 * Runs the app screen by screen rather than asserting anything. follow waits for the intent a
 * screen starts, builds that activity with the intent, and idles so its loads and ad callbacks
 * finish. It then prints every text and image size in the screen's view tree. find picks each tap
 * target by id name or exact text, depth first.
 */
package volvo.wide.video.funnyvideofortiktokmusically;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.ReplacementServer;

/**
 * The app's start, not a test: launches splashscreen under Robolectric with the replacement server on,
 * lets it run to the main screen and prints each screen reached with its texts. -Dtap=A,B taps, screen
 * after screen, the view with that text or id name: mvn -q test -Dtest=Start -Dtap=Images,img3
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class Start {

    @Test
    public void start() throws Exception {
        ReplacementServer.start();
        // The splash is followed to whatever it starts; with no tap property the run ends on that
        // screen.
        Activity screen = follow(Robolectric.setupActivity(splashscreen.class));
        // An empty property splits into a single empty string, which the isEmpty check skips, as
        // it does a stray comma.
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (!tap.isEmpty()) {
                // find returns null when nothing matches, so an unknown name ends the run with a
                // NullPointerException on the next line.
                View view = find(screen.findViewById(android.R.id.content), tap);
                // A list row has no click listener of its own; performItemClick on the parent list
                // reaches its OnItemClickListener, for example a category name in TwoFragment's
                // ListView.
                if (view.getParent() instanceof AbsListView) {
                    AbsListView list = (AbsListView) view.getParent();
                    list.performItemClick(view, list.getPositionForView(view), 0);
                } else {
                    view.performClick();
                }
                screen = follow(screen);
            }
        }
    }

    /** Waits for the screen that this one opens, lets it run and prints it. */
    static Activity follow(Activity from) throws Exception {
        Intent intent = null;
        // Up to 200 rounds of 50 ms, about ten seconds, because background threads need wall-clock
        // time; if nothing was started, intent stays null and the next line throws.
        for (int i = 0; i < 200 && intent == null; i++) {
            idle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        // The started intent goes to the new activity, so extras such as position reach it; setup
        // runs create, start and resume.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Forty more rounds, about two seconds, let the new screen's own loads finish before it is
        // printed.
        for (int i = 0; i < 40; i++) {
            idle();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + ", ads " + (splashscreen.ads ? "on" : "off"));
        print(screen.findViewById(android.R.id.content));
        return screen;
    }

    static void idle() throws InterruptedException {
        // The sleep gives background threads time to post their results; idle then runs whatever
        // reached the main looper.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, String name) {
        // getIdentifier returns 0 for an unknown name, and a view without an id has NO_ID, which
        // is -1, so a bad name never matches by id. Text must match exactly.
        if (view.getId() == view.getResources().getIdentifier(name, "id", view.getContext().getPackageName())
                || view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void print(View view) {
        Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        // An ImageView with no drawable prints nothing; subclasses of TextView, such as buttons,
        // print their text.
        if (view instanceof TextView || image != null) {
            System.out.println("  " + (image == null ? ((TextView) view).getText()
                    : "image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
