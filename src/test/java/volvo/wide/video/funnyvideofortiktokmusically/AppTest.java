/*
 * Robolectric tests that drive the app's screens against the replacement server and the ad stubs.
 * AsyncTasks are redirected into the background list. The until helper alternates draining that
 * list with running single main-looper tasks, so network work and UI callbacks happen in a fixed
 * order on the test thread. setUp resets splashscreen's static ad state, because screens read and
 * write those fields across tests. Helpers open a category with a prepared cat_ring, read
 * RecyclerView rows after a forced layout, and check the no-network dialog and its Retry.
 */
package volvo.wide.video.funnyvideofortiktokmusically;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Queued AsyncTask bodies: the overridden executor hands them here instead of to a thread, so
     * they run only when until drains the list.
     */
    static final List<Runnable> background = new ArrayList<>();

    /** Runs the background work and then the main looper's tasks one by one, until done. */
    static void until(BooleanSupplier done) {
        // At most 100 rounds. Each round drains the whole queue, since one task can enqueue
        // another, then runs a single main-looper task, so a posted callback can queue new work
        // before the next check.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            while (!background.isEmpty()) {
                background.remove(0).run();
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Checked once more after the loop, so a condition first met in the final round still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts, and a call returns null when nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Before
    public void setUp() throws Exception {
        // start returns at once if a server already holds the port, so the first test's server
        // answers for all later ones.
        ReplacementServer.start();
        background.clear();
        // Must precede creating any activity, or its AsyncTasks would go to Robolectric's default
        // executor instead of the background list.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Static fields survive from test to test in one JVM; without this reset, ads left off or
        // a spent interstitial from one test would carry into the next.
        splashscreen.ads = true;
        splashscreen.mInterstitialAd = null;
        splashscreen.interstitial_key = splashscreen.rewarded = splashscreen.image = splashscreen.redirect_url = null;
    }

    @Test
    public void splashWithConfigOpensMainAndShowsInterstitial() throws Exception {
        splashscreen activity = Robolectric.setupActivity(splashscreen.class);
        assertEquals(View.VISIBLE, activity.spin_kit.getVisibility());
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals("native-ad-unit", splashscreen.rewarded);
        assertEquals("interstitial-ad-unit", splashscreen.interstitial_key);
        // show cleared loaded. Idling then runs the stub's posted onAdClosed, the reload the app
        // starts in response, and that load's posted callback.
        assertFalse("shown", splashscreen.mInterstitialAd.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("next one loaded after close", splashscreen.mInterstitialAd.isLoaded());
    }

    @Test
    public void splashWithoutConfigTurnsAdsOffAndOpensMain() throws Exception {
        // A configs map with no entry for this package makes the server answer 404, which the
        // splash must treat as ads off.
        File data = File.createTempFile("data", ".json");
        Files.write(data.toPath(), "{\"configs\": {}}".getBytes());
        System.setProperty("stubs.data", data.getPath());
        try {
            splashscreen activity = Robolectric.setupActivity(splashscreen.class);
            until(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertFalse(splashscreen.ads);
            assertNull(splashscreen.interstitial_key);
            assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        } finally {
            // Cleared in finally so a failed assertion does not leave later tests reading the
            // temporary file.
            System.clearProperty("stubs.data");
        }
    }

    @Test
    public void mainListsCategoriesAndOpensThem() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The ListView is read straight from the fragment held under R.id.categories in the main
        // layout.
        ListView list = ((TwoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.categories)).listView;
        until(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        assertEquals("Animals", list.getItemAtPosition(1));
        // Same index in both lists: row 1's name in the view, and its raw object in the static
        // cat_ring.
        assertEquals("9", ((JSONObject) TwoFragment.cat_ring.get(1)).getString("catid"));
        // Reaches TwoFragment's item listener, which must pass position 1 on as the position
        // extra.
        list.performItemClick(list, 1, 1);
        Intent intent = next(activity);
        assertEquals(categoryactivitylist.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        activity.findViewById(R.id.images).performClick();
        assertEquals(viewpager.class.getName(), next(activity).getComponent().getClassName());
    }

    /**
     * Index 0 holds a dummy category and index 1 the wanted one, so the position extra 1 selects
     * catid. The lnr overlay must be up while loading and hidden after it, with the spinner
     * invisible; the final idle lets the stub AdLoader deliver its posted native ads.
     */
    static categoryactivitylist openCategory(String catid) throws Exception {
        TwoFragment.cat_ring.clear();
        TwoFragment.cat_ring.add(new JSONObject().put("catid", "1"));
        TwoFragment.cat_ring.add(new JSONObject().put("catid", catid));
        categoryactivitylist activity = Robolectric.buildActivity(categoryactivitylist.class,
                new Intent().putExtra("position", 1)).setup().get();
        assertEquals(View.VISIBLE, activity.lnr.getVisibility());
        until(() -> activity.lnr.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.spin_kit.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String row(categoryactivitylist activity, int position) {
        RecyclerView list = activity.mRecyclerView;
        // Measuring and laying out in a 1000 by 10000 frame creates holders for every row;
        // findViewHolderForAdapterPosition returns null for rows never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        // Position 4 is the ad row in these tests, so it is read from the ad layout's text1; every
        // other row is read from title.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(
                position == 4 ? android.R.id.text1 : R.id.title)).getText().toString();
    }

    @Test
    public void categoryListsRingtonesWithNativeAdAtRow4() throws Exception {
        splashscreen.rewarded = "native-ad-unit";
        categoryactivitylist activity = openCategory("7");
        // Category 7 has five ringtones, as the next test shows, so ten rows mean five ads: the
        // first at index 4 and the fifth at index 9. Their headlines follow the stub's "Ad i of
        // unit" pattern.
        assertEquals(10, activity.mRecyclerView.getAdapter().getItemCount());
        assertEquals("Laughing Baby", row(activity, 0));
        assertEquals("Ad 1 of native-ad-unit", row(activity, 4));
        assertEquals("Clown Horn", row(activity, 5));
        assertEquals("Ad 5 of native-ad-unit", ((UnifiedNativeAd) categoryactivitylist.ca_ring.get(9)).getHeadline());

        activity = openCategory("9");
        // Seven entries rather than ten or more show that the static ca_ring and ca_title were
        // refilled, not appended to, on reopening.
        assertEquals(7, categoryactivitylist.ca_ring.size());
        assertEquals("Dog Bark", categoryactivitylist.ca_title.get(1));
        assertTrue(categoryactivitylist.ca_ring.get(2) instanceof UnifiedNativeAd);
    }

    @Test
    public void categoryWithoutAdKeyListsRingtonesAndHidesOverlay() throws Exception {
        categoryactivitylist activity = openCategory("7");
        // setUp left rewarded null, so only the five ringtones are listed, and openCategory has
        // already checked that the overlay hides.
        assertEquals(5, activity.mRecyclerView.getAdapter().getItemCount());
        assertEquals("Rubber Duck", row(activity, 1));
    }

    @Test
    public void imageTapOpensCompletAfterTheInterstitial() {
        splashscreen.ads = false;
        viewpager activity = Robolectric.setupActivity(viewpager.class);
        activity.findViewById(R.id.img12).performClick();
        assertEquals(complet.class.getName(), next(activity).getComponent().getClassName());
        // With ads off, the tap starts complet at once and the lnr overlay stays invisible.
        assertEquals(View.INVISIBLE, activity.lnr.getVisibility());

        splashscreen.ads = true;
        // A fresh interstitial whose load callback is still posted, so isLoaded is false at the
        // time of the tap.
        splashscreen.mInterstitialAd = new InterstitialAd(activity);
        splashscreen.mInterstitialAd.setAdUnitId("interstitial-ad-unit");
        splashscreen.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        activity.findViewById(R.id.img1).performClick();
        assertNull("still loading", next(activity));
        assertEquals(View.VISIBLE, activity.lnr.getVisibility());
        // A second of main-looper time runs the posted load, the app's show call and the posted
        // close, after which complet is started and the ad is spent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(complet.class.getName(), next(activity).getComponent().getClassName());
        assertFalse("shown", splashscreen.mInterstitialAd.isLoaded());
    }

    @Test
    public void completShowsConfigImageAndOpensRedirect() {
        complet empty = Robolectric.setupActivity(complet.class);
        empty.image.performClick();
        // setUp nulled image and redirect_url, so no download ran and the tap started nothing.
        assertNull(empty.image.getDrawable());
        assertNull(next(empty));

        // The path is none of the API paths, so the server returns image.png from beside the data
        // file; 64 is that image's width.
        splashscreen.image = "http://adconfig.example/addmob_admin/image.png";
        splashscreen.redirect_url = "http://adconfig.example/more-apps";
        complet activity = Robolectric.setupActivity(complet.class);
        until(() -> activity.image.getDrawable() != null);
        assertEquals(64, activity.image.getDrawable().getIntrinsicWidth());
        activity.image.performClick();
        Intent intent = next(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(splashscreen.redirect_url, intent.getDataString());
    }

    @Test
    public void withoutNetworkEachScreenAsksAndRetryChecksAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored later; with no active network, each screen must raise the
        // no-network dialog.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TwoFragment.cat_ring.clear();
        TwoFragment.cat_ring.add(new JSONObject().put("catid", "7"));
        Robolectric.setupActivity(categoryactivitylist.class);
        retryWithoutNetwork();
        // On viewpager the dialog comes from an image tap, not from creating the screen.
        Robolectric.setupActivity(viewpager.class).findViewById(R.id.img5).performClick();
        retryWithoutNetwork();
        splashscreen splash = Robolectric.setupActivity(splashscreen.class);
        Dialog dialog = noNetworkDialog();
        // The network is restored before Retry, so the splash goes on: its spinner shows, and it
        // still starts the next screen.
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, splash.spin_kit.getVisibility());
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
    }

    /** The dialog is up, and its Retry, still without network, brings it up again. */
    static void retryWithoutNetwork() {
        Dialog dialog = noNetworkDialog();
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A different dialog instance after Retry proves the check ran again; reset then drops the
        // recorded dialogs, so the next screen's dialog is the latest one.
        assertTrue(dialog != noNetworkDialog());
        ShadowDialog.reset();
    }

    static Dialog noNetworkDialog() {
        // The latest dialog shown anywhere; only its message text identifies it as the no-network
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please check your internet connection.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }
}
