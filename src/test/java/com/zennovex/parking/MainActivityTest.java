/*
 * Drives MainActivity through Robolectric and checks the position screen from launch onward:
 * loading the floor and section lists, composing the board text from taps, backspace and reset,
 * restoring and saving values in the default SharedPreferences, and posting the parking
 * notification. Each test builds the activity with open(), which relies on the paused AsyncTask
 * executor that setUp installs so the background load runs only when asked. Helpers find list
 * cells by adapter position, tap them, then idle the main looper so posted work settles before any
 * assertion. Expected board text is built from the same format resource the app uses.
 */
package com.zennovex.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennovex.util.AndroUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Locale;

/** The position screen's jobs, run from MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MainActivityTest {
    // positions in YTAppConfig's lists
    private static final int FLOOR_5 = 4, FLOOR_3 = 6, FLOOR_2 = 7, FLOOR_B2 = 10, FLOOR_B3 = 11;
    /**
     * Key positions run past the floor list's; KEY_BLANK names a cell whose tap leaves the board
     * text unchanged, as composeJoinsTheFloorAndTheKeysInOrder checks.
     */
    private static final int KEY_1 = 5, KEY_2 = 6, KEY_3 = 7, KEY_7 = 11, KEY_A = 15, KEY_B = 16, KEY_C = 17, KEY_BLANK = 41;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences file is the one the activity restores from and saves to, so tests
     * seed it before open() and read it after a save or destroy.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * A fresh executor per test: AsyncTask background work waits in it until runAll, so nothing
     * loads before open() asks for it.
     */
    private PausedExecutorService executor;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        executor = new PausedExecutorService();
        // Installed before any activity is built, so tasks the activity starts while being created
        // land in this executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /** Launches MainActivity as the launcher does and lets PositionFragment's data load. */
    private void open() {
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // launcher start would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the queued background loads first, then idles the main looper so their results,
        // which AsyncTask delivers on the main thread, reach the lists; idling first would leave
        // those results unposted.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
    }

    private View cell(int recyclerViewId, int position) {
        RecyclerView grid = activity.findViewById(recyclerViewId);
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // asking for a cell that is not laid out throws here.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int recyclerViewId, int position) {
        cell(recyclerViewId, position).performClick();
        // Idles so whatever the click posts settles before the next tap or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int viewId) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String board() {
        return ((TextView) activity.findViewById(R.id.textViewBoard)).getText().toString();
    }

    private String position(String floor, String section) {
        // Builds expected board text through the app's own format resource, so tests hold whatever
        // its wording is; position("5", "") gives the floor-only text the board shows once the
        // keys are gone.
        return app.getString(R.string.yt_parkingPositionFormat, floor, section);
    }

    private boolean floorMarked(int position) {
        // Reads the selected state FloorRecyclerViewAdapter sets while binding: true only for the
        // cell whose text equals the adapter's selected floor.
        return cell(R.id.recyclerViewSectionFloor, position).isSelected();
    }

    private void assertEditButtonsShown(boolean shown) {
        // Hidden means GONE, not INVISIBLE, for both buttons.
        int visibility = shown ? View.VISIBLE : View.GONE;
        assertEquals(visibility, activity.findViewById(R.id.imageButtonBackspace).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.buttonReset).getVisibility());
    }

    private ShadowNotificationManager notifications() {
        // The shadow NotificationManager records posted and cancelled notifications, so size and
        // getNotification reflect what the activity did.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void startsAndLoadsFloorsAndSectionKeys() {
        open();

        RecyclerView floors = activity.findViewById(R.id.recyclerViewSectionFloor);
        RecyclerView sections = activity.findViewById(R.id.recyclerViewSection);
        // Without a Korean region there are 18 floor cells and 45 key cells; a fresh start shows
        // an empty board with the edit buttons hidden.
        assertEquals(18, floors.getAdapter().getItemCount());
        assertEquals(45, sections.getAdapter().getItemCount());
        assertEquals("", board());
        assertEditButtonsShown(false);
    }

    @Test
    public void openRestoresTheSavedPosition() {
        // commit writes synchronously, so the values are in place before onCreate reads them.
        prefs.edit().putString("ParkingLotName", "Tower").putString("SelectedFloorValue", "B3")
                .putString("SelectedSectionValue", "12").commit();

        open();

        assertEquals("Tower", ((EditText) activity.findViewById(R.id.editTextParkingLotName)).getText().toString());
        assertEquals(position("B3", "12"), board());
        // Only the restored floor's cell is marked.
        assertTrue(floorMarked(FLOOR_B3));
        assertFalse(floorMarked(FLOOR_2));
        // A restored position counts as board text, so the edit buttons show.
        assertEditButtonsShown(true);
    }

    @Test
    @Config(qualifiers = "+en-rKR")
    public void openInKoreaAddsTheHangulKeysLast() {
        // The +en-rKR qualifier adds region KR; the 60 cells are the usual 45 keys followed by 15
        // more, the first added one at position 45.
        open();

        RecyclerView sections = activity.findViewById(R.id.recyclerViewSection);
        assertEquals(60, sections.getAdapter().getItemCount());
        // Taps on cells 45 and 58 join their texts in tap order.
        tap(R.id.recyclerViewSection, 45);
        tap(R.id.recyclerViewSection, 58);
        assertEquals("가하", board());
    }

    @Test
    public void composeJoinsTheFloorAndTheKeysInOrder() {
        open();

        tap(R.id.recyclerViewSection, KEY_C);
        tap(R.id.recyclerViewSection, KEY_3);
        assertEquals("C3", board());
        assertEditButtonsShown(true);

        // The blank key adds nothing, so the board stays "C3".
        tap(R.id.recyclerViewSection, KEY_BLANK);
        assertEquals("C3", board());

        // A second floor tap replaces the first: the board uses floor 2 and only its cell stays
        // marked.
        tap(R.id.recyclerViewSectionFloor, FLOOR_3);
        tap(R.id.recyclerViewSectionFloor, FLOOR_2);
        assertEquals(position("2", "C3"), board());
        assertTrue(floorMarked(FLOOR_2));
        assertFalse(floorMarked(FLOOR_3));
    }

    @Test
    public void backspaceRemovesKeysThenTheFloorAndLongPressClearsTheSection() {
        open();
        tap(R.id.recyclerViewSectionFloor, FLOOR_5);
        tap(R.id.recyclerViewSection, KEY_1);
        tap(R.id.recyclerViewSection, KEY_2);

        // Backspace removes the last key first, "12" to "1" to nothing with floor 5 kept; a third
        // press drops the floor, clearing its mark and hiding the edit buttons.
        click(R.id.imageButtonBackspace);
        assertEquals(position("5", "1"), board());
        click(R.id.imageButtonBackspace);
        assertEquals(position("5", ""), board());
        click(R.id.imageButtonBackspace);
        assertEquals("", board());
        assertFalse(floorMarked(FLOOR_5));
        assertEditButtonsShown(false);

        tap(R.id.recyclerViewSectionFloor, FLOOR_5);
        tap(R.id.recyclerViewSection, KEY_A);
        tap(R.id.recyclerViewSection, KEY_B);
        // Asserted without idling: the long press clears both keys at once but keeps floor 5.
        activity.findViewById(R.id.imageButtonBackspace).performLongClick();
        assertEquals(position("5", ""), board());
    }

    @Test
    public void resetClearsTheScreenTheSavedValuesAndTheNotification() {
        prefs.edit().putString("ParkingLotName", "Tower").putString("SelectedFloorValue", "B3")
                .putString("SelectedSectionValue", "12").commit();
        // A notification is posted before launch so the reset has one to cancel; size 0 afterwards
        // shows it went.
        AndroUtils.sendNotification(app, "Tower", "", "B3");
        open();

        // Reset empties the name field, board and floor mark and removes all three saved keys.
        click(R.id.buttonReset);

        assertEquals("", ((EditText) activity.findViewById(R.id.editTextParkingLotName)).getText().toString());
        assertEquals("", board());
        assertFalse(floorMarked(FLOOR_B3));
        assertFalse(prefs.contains("ParkingLotName"));
        assertFalse(prefs.contains("SelectedFloorValue"));
        assertFalse(prefs.contains("SelectedSectionValue"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void saveStoresNotifiesLogsAndCloses() {
        open();
        ((EditText) activity.findViewById(R.id.editTextParkingLotName)).setText("Mall");
        tap(R.id.recyclerViewSectionFloor, FLOOR_B2);
        tap(R.id.recyclerViewSection, KEY_7);

        // Save stores name, floor and section as separate keys, posts a notification titled with
        // the lot name whose text is the position and whose tap opens MainActivity, logs under the
        // FirebaseAnalytics tag, and finishes the activity.
        click(R.id.buttonSave);

        assertEquals("Mall", prefs.getString("ParkingLotName", null));
        assertEquals("B2", prefs.getString("SelectedFloorValue", null));
        assertEquals("7", prefs.getString("SelectedSectionValue", null));
        Notification notification = notifications().getNotification(0);
        assertEquals("Mall", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(position("B2", "7"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(logged("FirebaseAnalytics", "SaveParking ParkingPosition=" + position("B2", "7")));
        assertTrue(activity.isFinishing());

        // Destroying after a save still leaves exactly one notification.
        controller.pause().stop().destroy();
        assertEquals(1, notifications().size());
    }

    @Test
    public void leavingWithTextSavesUnderTheDefaultTitleAndWithoutTextDoesNothing() {
        // Leaving with an empty board posts nothing and stores no section.
        open();
        controller.pause().stop().destroy();
        assertEquals(0, notifications().size());
        assertFalse(prefs.contains("SelectedSectionValue"));

        open();
        tap(R.id.recyclerViewSection, KEY_B);
        controller.pause().stop().destroy();

        // With only key B entered, the section is stored, no floor is, the title is the
        // yt_myCarLocation text since the name is empty, and the text is the bare section rather
        // than the position format.
        assertEquals("B", prefs.getString("SelectedSectionValue", null));
        assertNull(prefs.getString("SelectedFloorValue", null));
        Notification notification = notifications().getNotification(0);
        assertEquals(app.getString(R.string.yt_myCarLocation), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void bannerIsAskedForOnlyInKoreanAndStaysHiddenWithoutAnAd() {
        open();
        assertFalse(logged("BannerAdView", "ad requested"));
        // The banner view is INVISIBLE, not GONE, whether or not an ad was requested.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // Language ko with no country: the ad is requested, yet the key list stays at 45.
        Locale.setDefault(new Locale("ko"));
        open();
        assertTrue(logged("BannerAdView", "ad requested"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // the Hangul keys follow the country alone
        assertEquals(45, ((RecyclerView) activity.findViewById(R.id.recyclerViewSection)).getAdapter().getItemCount());
    }

    /**
     * Matches on the start of the message only, so entries that carry more text after it still
     * count.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) return true;
        }
        return false;
    }
}
