/*
 * Robolectric tests with native graphics for the public calls of the util package: typed
 * preference storage, app version, icon recolouring and store intents, bitmap resizing and
 * EXIF-driven rotation, widget update broadcasts, a drag-and-swipe touch callback and an item
 * offset decoration. Each test works against the shared application object. The list-based tests
 * build a measured and laid-out RecyclerView first, so that view holders and children exist before
 * the callbacks are called.
 */
package com.zennovex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennovex.parking.R;
import com.zennovex.parking.YTAppConfig;
import com.zennovex.parking.adapter.SectionRecyclerViewAdapter;
import com.zennovex.parking.widget.ParkingAppWidgetProvider;
import com.zennovex.util.SharedPreferenceUtil.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** The public calls of com.zennovex.util, as callers use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharedPreferencesKeepEachTypeAndEachIdApart() {
        // The same key is written first as a float and then as an int; Java picks the put and get
        // overloads from the argument types, and each read must return the value just written.
        SharedPreferenceUtil.put(app, Key.Today, 1.5f);
        assertEquals(1.5f, SharedPreferenceUtil.get(app, Key.Today, 0f), 0f);
        SharedPreferenceUtil.put(app, Key.Today, 7);
        assertEquals(7, SharedPreferenceUtil.get(app, Key.Today, 0));
        SharedPreferenceUtil.put(app, Key.ParkingLotName, "Tower");
        assertEquals("Tower", SharedPreferenceUtil.get(app, Key.ParkingLotName, null));
        SharedPreferenceUtil.put(app, Key.IsWidgetTakePhoto, true);
        assertTrue(SharedPreferenceUtil.get(app, Key.IsWidgetTakePhoto, false));

        // This overload also takes an id, 5, so one key can hold separate values per widget; the
        // read with id 6 gets its default, false.
        SharedPreferenceUtil.put(app, Key.IsWidgetTakePhoto, 5, true);
        assertTrue(SharedPreferenceUtil.get(app, Key.IsWidgetTakePhoto, 5, false));
        assertFalse(SharedPreferenceUtil.get(app, Key.IsWidgetTakePhoto, 6, false));
        // SelectedFloorValue has not been written yet, so the default comes back.
        assertEquals("none", SharedPreferenceUtil.get(app, Key.SelectedFloorValue, "none"));

        // A null context or a null key must make put do nothing: the read below still gets "none",
        // not "B1".
        SharedPreferenceUtil.put(null, Key.SelectedFloorValue, "B1");
        SharedPreferenceUtil.put(app, null, "B1");
        assertEquals("none", SharedPreferenceUtil.get(app, Key.SelectedFloorValue, "none"));
        // A get with a null context or a null key returns the given default instead of failing.
        assertEquals("none", SharedPreferenceUtil.get(null, Key.ParkingLotName, "none"));
        assertEquals(3, SharedPreferenceUtil.get(app, null, 3));
    }

    @Test
    public void androUtilsGivesTheVersionRecoloursAndOpensTheStore() {
        // Tied to the app's current version name; the expected value must change when the version
        // does.
        assertEquals("2.1", AndroUtils.getAppVersion(app));

        int icon = R.drawable.ic_local_parking_white_36dp;
        // The hex-string and colour-int overloads must both tint the same icon. The check reads
        // only the centre pixel, so it assumes the icon is opaque at its middle.
        assertEquals(Color.RED, centrePixel(AndroUtils.changeDrawableColor(app, icon, "#FF0000")));
        assertEquals(Color.GREEN, centrePixel(AndroUtils.changeDrawableColor(app, icon, Color.GREEN)));

        Activity activity = Robolectric.setupActivity(Activity.class);
        AndroUtils.gotoMarket(activity);
        // Robolectric records started activities instead of launching them, and
        // getNextStartedActivity hands them back in start order.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.zennovex.parking", market.getDataString());
        AndroUtils.gotoDeveloperMarket(activity);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Draws the drawable at its intrinsic size and reads the middle pixel. A drawable with no
     * intrinsic size (-1 or 0) would make createBitmap throw.
     */
    private static int centrePixel(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void resizeBitmapShrinksByAWholeFactorOnlyPastTheLimit() {
        Bitmap large = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        // 2400x1800 with a limit of 800 gives 800x600: both sides divided by 3, so the aspect
        // ratio is kept.
        Bitmap resized = YTCommonCode.resizeBitmap(large, 800);
        assertEquals(800, resized.getWidth());
        assertEquals(600, resized.getHeight());
        // A limit of 0 still shrinks: 1200x1600 comes back 600 wide, which is halved.
        assertEquals(600, YTCommonCode.resizeBitmap(Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888), 0).getWidth());

        Bitmap small = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
        // At exactly the limit (800 wide) the same instance is returned, not a copy.
        assertSame(small, YTCommonCode.resizeBitmap(small, 800));
    }

    @Test
    public void rotateTurnsPicturesByTheirExifOrientation() throws Exception {
        // A 40x20 picture tagged with orientation 6. A quarter turn swaps its sides, so the File
        // and path overloads must return 20 wide and 40 high.
        File file = TestImages.writeJpeg(new File(app.getCacheDir(), "turned.jpg"), 40, 20, 6);
        assertEquals(20, YTCommonCode.rotateImage(file).getWidth());
        assertEquals(40, YTCommonCode.rotateImage(file.getPath()).getHeight());
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The stream overload applies the stream's EXIF tag to a separate bitmap of the same size.
        assertEquals(20, YTCommonCode.rotateImage(source, new FileInputStream(file)).getWidth());

        File upright = TestImages.writeJpeg(new File(app.getCacheDir(), "upright.jpg"), 40, 20, 1);
        // Orientation 1 needs no turn, so the very same bitmap must come back.
        assertSame(source, YTCommonCode.rotateImage(source, new FileInputStream(upright)));

        // A 270-degree turn also swaps the sides: 40x20 becomes 20 wide.
        assertEquals(20, YTCommonCode.rotateBitmap(source, 270).getWidth());
    }

    @Test
    public void updateWidgetSendsOneUpdatePerPlacedWidget() {
        YTCommonCode.updateWidget(app);
        // With no widget placed, nothing may be broadcast.
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());

        // The shadow places a provider instance and returns its new widget id.
        int first = shadowOf(AppWidgetManager.getInstance(app)).createWidget(ParkingAppWidgetProvider.class, R.layout.parking_appwidget);
        int second = shadowOf(AppWidgetManager.getInstance(app)).createWidget(ParkingAppWidgetProvider.class, R.layout.parking_appwidget);
        YTCommonCode.updateWidget(app);

        List<Integer> ids = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertEquals(ParkingAppWidgetProvider.ACTION_UPDATE_WIDGET, intent.getAction());
            ids.add(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
        // Exactly two broadcasts are expected, one per placed widget, in creation order, each with
        // the action and its own id.
        assertEquals(List.of(first, second), ids);
    }

    /** A laid-out list of the app's own section keys. */
    private RecyclerView list() {
        // Measuring and laying out at an exact 400x800 creates the view holders. Without it,
        // findViewHolderForAdapterPosition and getChildAt would return null.
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new SectionRecyclerViewAdapter(YTAppConfig.getNumberList(), null));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        return list;
    }

    @Test
    public void dragAndSwipeFollowsItsSwitchesAndReportsToTheContract() {
        RecyclerView list = list();
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // Needs at least three items laid out within the 800-pixel height.
        RecyclerView.ViewHolder third = list.findViewHolderForAdapterPosition(2);
        List<String> reported = new ArrayList<>();
        DragAndSwipeItemTouchHelper.ActionCompletionContract contract = new DragAndSwipeItemTouchHelper.ActionCompletionContract() {
            @Override
            public void onViewMoved(int oldPosition, int newPosition) {
                reported.add("moved " + oldPosition + ">" + newPosition);
            }

            @Override
            public void onViewSwiped(int position) {
                reported.add("swiped " + position);
            }
        };

        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipe = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // With the first flag true and the second false, only swipe movement is allowed; the
        // reverse allows only dragging.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, swipe),
                new DragAndSwipeItemTouchHelper(contract, true, false).getMovementFlags(list, first));
        DragAndSwipeItemTouchHelper helper = new DragAndSwipeItemTouchHelper(contract, false, true);
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(drag, 0), helper.getMovementFlags(list, first));

        // onMove must return true and report the adapter positions, 0 to 2. The swipe then reports
        // only the position, not the direction.
        assertTrue(helper.onMove(list, first, third));
        helper.onSwiped(third, ItemTouchHelper.LEFT);
        assertEquals(List.of("moved 0>2", "swiped 2"), reported);

        // A 100-pixel swipe to the left while the user is active must leave the item at alpha
        // 0.75, checked to within 0.001.
        helper.onChildDraw(new Canvas(), list, first, -100, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        assertEquals(0.75f, first.itemView.getAlpha(), 0.001f);
    }

    @Test
    public void itemOffsetsSurroundTheFirstItemAndSkipTheOthersTops() {
        RecyclerView list = list();
        // Each side uses an 8-pixel offset.
        ItemOffsetDecoration decoration = new ItemOffsetDecoration(8);
        Rect offsets = new Rect();

        decoration.getItemOffsets(offsets, list.getChildAt(0), list, new RecyclerView.State());
        // The first child gets 8 on every side.
        assertEquals(new Rect(8, 8, 8, 8), offsets);
        decoration.getItemOffsets(offsets, list.getChildAt(1), list, new RecyclerView.State());
        // Later children get no top offset, so neighbouring items are 8 pixels apart, not 16. The
        // Rect is reused here, so getItemOffsets must set all four sides, as the top falling back
        // to 0 shows.
        assertEquals(new Rect(8, 0, 8, 8), offsets);
    }
}
