/*
 * Drives the result screen against a local image-search server that each test starts and points
 * the app at through a system property. A screen is opened with a barcode value in its intent. The
 * test then polls the main looper until views change, because the search and Picasso's image load
 * run on other threads. The tests cover the stored record and thumbnail, offline and failure
 * messages, reopening from history, recreation, sharing, going back, and cancelling the load while
 * the screen is stopped.
 */
package com.dornedor.barcode;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornedor.barcode.model.GoogleImageSearch;
import com.dornedor.barcode.model.data.BarcodeDatabase;
import com.dornedor.barcode.model.data.BarcodeScan;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import imagesearch.ImageSearchServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    private ImageSearchServer m_server;

    @Before
    public void startSearchServer() throws Exception {
        m_server = new ImageSearchServer(ImageSearchServer.DEFAULT_FOLDER);
        // Must be set before any screen opens, so every search in the test goes to this server.
        System.setProperty(GoogleImageSearch.BASE_URL_PROPERTY, m_server.baseUrl());
    }

    /** Picasso is one per process: the next test must not get this one's image loads. */
    @After
    public void stopSearchServerAndPicasso() {
        m_server.stop();
        // Picasso keeps its instance in a private static field named singleton. The field is read
        // and cleared by reflection so the next test builds a new instance, and the name must
        // match the Picasso version in use.
        Picasso picasso = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        if (picasso != null) {
            picasso.shutdown();
        }
    }

    private static ActivityController<BarcodeResultActivity> open(String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeResultActivity.class)
                .putExtra(BarcodeResultActivity.BARCODE_VALUE_KEY, value);
        // setup runs create, start and resume, and the controller is returned so a test can drive
        // later lifecycle steps.
        return Robolectric.buildActivity(BarcodeResultActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds: the search and Picasso work on threads. */
    static boolean idleUntil(Callable<Boolean> condition, int rounds) throws Exception {
        // Stops early once the condition holds. Each round moves the main looper's clock 100 ms
        // and sleeps 20 ms of real time so worker threads can post back, so 100 rounds allow about
        // 10 s of looper time and 2 s of sleep.
        for (int i = 0; i < rounds && !condition.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more so that work finished during the last round still counts.
        return condition.call();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("condition not met in time", idleUntil(condition, 100));
    }

    static Callable<Boolean> visible(final BarcodeResultActivity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only VISIBLE passes; INVISIBLE and GONE both count as not shown.
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    private static String errorText(BarcodeResultActivity activity) {
        return ((TextView) activity.findViewById(R.id.error_message)).getText().toString();
    }

    @Test
    public void imageFoundIsShownAndStoredWithItsLinkAndThumbnail() throws Exception {
        BarcodeResultActivity activity = open("HELLO-42").get();
        assertEquals("HELLO-42", ((TextView) activity.findViewById(R.id.barcode_text_value)).getText().toString());
        // The image container appears once the found image has loaded.
        waitFor(visible(activity, R.id.google_image_search_view_container));

        assertTrue(((ImageView) activity.findViewById(R.id.google_image_search_view)).getDrawable() != null);
        // The first record created in a test gets id 1.
        BarcodeScan stored = BarcodeDatabase.getScanById(1);
        assertEquals("HELLO-42", stored.getBarcodeValue());
        // The stored link is the server's URL for the image it returns for HELLO-42.
        assertEquals(m_server.baseUrl() + "/images/hello.png", stored.getImageLink());
        // The thumbnail is filled in after the image loads, so it is not empty here.
        assertTrue(stored.getThumbnail().length > 0);
    }

    @Test
    public void offlineShowsNoInternetAndTryAgainSearches() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored later; a null active network makes the screen treat the
        // device as offline.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BarcodeResultActivity activity = open("HELLO-42").get();
        // Offline, the error shows at once without waiting, since no search is started.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_container).getVisibility());
        assertEquals(activity.getString(R.string.no_internet), errorText(activity));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, try again must start the search and end with the image shown.
        activity.findViewById(R.id.try_again_button).performClick();
        waitFor(visible(activity, R.id.google_image_search_view_container));
    }

    @Test
    public void failuresShowTheirMessages() throws Exception {
        BarcodeResultActivity unknown = open("NOT-IN-CATALOGUE").get();
        waitFor(visible(unknown, R.id.error_container));
        // A value the server has no image for gives the no-image message.
        assertEquals(unknown.getString(R.string.no_image_data), errorText(unknown));

        BarcodeResultActivity brokenImage = open("BROKEN-IMAGE").get();
        waitFor(visible(brokenImage, R.id.error_container));
        // This value must end in the network-error message, the same one as the unreachable server
        // below.
        assertEquals(brokenImage.getString(R.string.network_error), errorText(brokenImage));

        // With the server stopped, the request cannot connect.
        m_server.stop();
        BarcodeResultActivity serverDown = open("HELLO-42").get();
        waitFor(visible(serverDown, R.id.error_container));
        assertEquals(serverDown.getString(R.string.network_error), errorText(serverDown));
    }

    @Test
    public void historyRowReopensItsRecordAndLoadsTheStoredLinkWithoutSearching() throws Exception {
        final String link = m_server.baseUrl() + "/images/apple.png";
        // The server has no image for this value, so only the stored link can make the image
        // appear; a search would end in an error.
        BarcodeScan scan = BarcodeDatabase.createNewScan(new BarcodeDatabase.TransactionAction() {
            @Override
            public void call(BarcodeScan model) {
                model.setBarcodeValue("NOT-IN-CATALOGUE");
                model.setImageLink(link);
            }
        });
        BarcodeScannerHistoryActivity history = Robolectric.setupActivity(BarcodeScannerHistoryActivity.class);
        ((RecyclerView) history.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The intent started by the row click is taken and used to build the result screen, as the
        // system would.
        Intent intent = shadowOf(history).getNextStartedActivity();
        BarcodeResultActivity activity = Robolectric.buildActivity(BarcodeResultActivity.class, intent).setup().get();

        waitFor(visible(activity, R.id.google_image_search_view_container));
        assertEquals("NOT-IN-CATALOGUE", ((TextView) activity.findViewById(R.id.barcode_text_value)).getText().toString());
        // Still one record, so reopening from history reuses the existing record instead of saving
        // a new scan.
        assertEquals(1, BarcodeDatabase.getAllBarcodeScans().size());
        // The thumbnail is saved into that same record once the stored link loads.
        assertTrue(BarcodeDatabase.getScanById(scan.getId()).getThumbnail().length > 0);
    }

    @Test
    public void recreatedScreenReloadsItsRecord() {
        ActivityController<BarcodeResultActivity> controller = open("HELLO-42");
        // Destroys and rebuilds the screen. The value still shows and only one record exists, so
        // the rebuilt screen reloads its record rather than saving a new scan.
        controller.recreate();

        assertEquals("HELLO-42", ((TextView) controller.get().findViewById(R.id.barcode_text_value)).getText().toString());
        assertEquals(1, BarcodeDatabase.getAllBarcodeScans().size());
    }

    @Test
    public void shareOffersTheValueAsText() {
        BarcodeResultActivity activity = open("HELLO-42").get();
        // The menu item is passed in directly, so no real menu needs to be inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Scan code: HELLO-42", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backArrowAndBackKeyFinish() {
        BarcodeResultActivity byArrow = open("HELLO-42").get();
        // The home id reaches the base toolbar activity's handler, which goes back as the back key
        // does.
        byArrow.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(byArrow.isFinishing());

        BarcodeResultActivity byKey = open("HELLO-42").get();
        byKey.onBackPressed();
        assertTrue(byKey.isFinishing());
    }

    @Test
    public void stoppingCancelsTheImageLoadAndReturningStartsItAgain() throws Exception {
        ActivityController<BarcodeResultActivity> controller = open("HELLO-42");
        // Pausing and stopping right after setup must cancel the image load before it finishes.
        controller.pause().stop();

        // 30 rounds give about 3 s of looper time, and the image must not appear during them.
        assertFalse(idleUntil(visible(controller.get(), R.id.google_image_search_view_container), 30));
        // The record exists with an empty, non-null thumbnail, since no image arrived to fill it.
        assertEquals(0, BarcodeDatabase.getScanById(1).getThumbnail().length);

        // Coming back through restart, start and resume must load the image again.
        controller.restart().start().resume();
        waitFor(visible(controller.get(), R.id.google_image_search_view_container));
    }
}
