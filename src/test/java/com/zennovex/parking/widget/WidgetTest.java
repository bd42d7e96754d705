/*
 * Exercises the parking widget through Robolectric's AppWidgetManager shadow: placing widgets,
 * switching each between its default picture and a photo mode, removing the photo with a
 * confirming second tap, and the activities its buttons open for taking a photo, viewing it full
 * screen and picking a default image. Photo mode is a per-widget flag kept through
 * SharedPreferenceUtil, and image files sit at YTCommonCode's per-widget paths, written with
 * TestImages. After each broadcast or tap, idleAll runs the main looper and every other looper so
 * the redrawn widget views can be read. A small ContentProvider registered under the MediaStore
 * authority answers the settings screen's path lookups.
 */
package com.zennovex.parking.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.zennovex.parking.R;
import com.zennovex.util.SharedPreferenceUtil;
import com.zennovex.util.TestImages;
import com.zennovex.util.YTCommonCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The widget's jobs, from the widget as the launcher places it and its intents. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    // FileProvider keeps the roots it read first for the whole process: one storage folder for all tests
    private static final File EXTERNAL_STORAGE = new File("target/external-storage").getAbsoluteFile();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow hosts placed widgets and renders their RemoteViews into real views the tests can
     * inspect and click.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL_STORAGE.toPath());
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private int place() {
        // Returns the new widget's id; each call gives a different one, so tests tell widgets
        // apart by it.
        return widgets.createWidget(ParkingAppWidgetProvider.class, R.layout.parking_appwidget);
    }

    /** Runs what the broadcasts and the provider's worker threads have queued. */
    private static void idleAll() {
        // Two passes: work a worker looper finishes may post back to the main looper after its
        // pass, and the second pass runs that.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        }
    }

    private View view(int widgetId, int viewId) {
        // getViewFor gives the view the shadow last rendered for that widget, so it shows an
        // update only after idleAll.
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    private boolean shown(int widgetId, int viewId) {
        return view(widgetId, viewId).getVisibility() == View.VISIBLE;
    }

    /**
     * Photo mode swaps the button sets: get-image and settings show only without a photo, remove
     * and full-screen only with one.
     */
    private void assertPhotoMode(int widgetId, boolean photo) {
        assertEquals(!photo, shown(widgetId, R.id.button_getImage));
        assertEquals(!photo, shown(widgetId, R.id.button_setting));
        assertEquals(photo, shown(widgetId, R.id.button_removeImage));
        assertEquals(photo, shown(widgetId, R.id.button_fullScreenImage));
    }

    private Bitmap image(int widgetId) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view(widgetId, R.id.button_image)).getDrawable();
        // Null when the widget shows no drawable, as for a fresh widget with no default picture.
        return drawable == null ? null : drawable.getBitmap();
    }

    /** Taps a widget button and returns the activity intent its PendingIntent starts. */
    private Intent tapForActivity(int widgetId, int viewId) {
        view(widgetId, viewId).performClick();
        idleAll();
        // Each call consumes one entry of the shadow application's started-activity queue; null if
        // the tap started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private void setPhotoMode(int widgetId) {
        // Sets only the flag; nothing redraws until an update runs.
        SharedPreferenceUtil.put(app, SharedPreferenceUtil.Key.IsWidgetTakePhoto, widgetId, true);
    }

    private int placeInPhotoMode() {
        int id = place();
        setPhotoMode(id);
        // Redraws so the flag just set shows on the placed widget.
        YTCommonCode.updateWidget(app);
        idleAll();
        return id;
    }

    private boolean photoFlag(int widgetId) {
        return SharedPreferenceUtil.get(app, SharedPreferenceUtil.Key.IsWidgetTakePhoto, widgetId, false);
    }

    private static long workerThreads() {
        // Counts live threads by the worker's name, so a test can see whether a new one appeared.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ParkingAppWidgetProvider-worker")).count();
    }

    @Test
    public void eachWidgetDrawsItsOwnMode() throws Exception {
        // Taken before placing, so a worker already alive from earlier work is counted too.
        long workers = workerThreads();
        int first = place();
        assertPhotoMode(first, false);
        assertNull(image(first));

        int second = place();
        // A default picture for the first widget and a widget copy for the second; the last
        // argument 1 is the upright EXIF orientation.
        TestImages.writeJpeg(YTCommonCode.getDefaultPhotoFile(app, first), 80, 60, 1);
        setPhotoMode(second);
        TestImages.writeJpeg(YTCommonCode.getPhotoFileForWidget(app, second), 60, 80, 1);
        app.sendBroadcast(new Intent(app, ParkingAppWidgetProvider.class).setAction(ParkingAppWidgetProvider.ACTION_UPDATE_WIDGET));
        idleAll();

        assertPhotoMode(first, false);
        // The first widget, out of photo mode, shows its 80-wide default picture; the second shows
        // its 60-wide photo copy.
        assertEquals(80, image(first).getWidth());
        assertPhotoMode(second, true);
        assertEquals(60, image(second).getWidth());
        // every provider instance and broadcast shares one worker thread
        assertEquals(workers, workerThreads());
    }

    @Test
    public void registerImagePutsThatWidgetInPhotoMode() {
        int other = place();
        int id = place();

        // The broadcast names one widget id in its extras; only that widget switches to photo
        // mode.
        app.sendBroadcast(new Intent(app, ParkingAppWidgetProvider.class)
                .setAction(ParkingAppWidgetProvider.ACTION_REGISTER_IMAGE)
                .putExtra(ParkingAppWidgetProvider.BUNDLE_KEY_APP_WIDGET_ID, id));
        idleAll();

        assertPhotoMode(id, true);
        assertPhotoMode(other, false);
    }

    @Test
    public void removeTakesASecondTapWithinOneAndAHalfSeconds() {
        int id = placeInPhotoMode();
        String pressAgain = app.getString(R.string.yt_please_press_once_again);

        // The first remove tap only shows the press-again toast and keeps the flag.
        view(id, R.id.button_removeImage).performClick();
        idleAll();
        assertEquals(pressAgain, ShadowToast.getTextOfLatestToast());
        assertTrue(photoFlag(id));

        // After 1.6 s, past the 1.5 s window, tapping the image shows a second toast and the
        // widget stays in photo mode.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1600));
        idleAll();
        view(id, R.id.button_image).performClick();
        idleAll();
        assertEquals(2, ShadowToast.shownToastCount());
        assertPhotoMode(id, true);

        // The remove tap that follows clears the flag and switches the buttons back.
        view(id, R.id.button_removeImage).performClick();
        idleAll();
        assertFalse(photoFlag(id));
        assertPhotoMode(id, false);
    }

    /**
     * A camera component with no code behind it; once registered for ACTION_IMAGE_CAPTURE in the
     * DEFAULT category the capture intent resolves, and removing it leaves no camera.
     */
    private static final ComponentName CAMERA = new ComponentName("com.example.camera", "com.example.camera.Capture");

    private ActivityController<TakePictureActivity> openTakePicture(int id) {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(CAMERA);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(CAMERA, capture);
        Intent intent = tapForActivity(id, R.id.button_getImage);
        assertEquals(TakePictureActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the widget's PendingIntent carried, so the activity gets whatever
        // extras the widget sent.
        return Robolectric.buildActivity(TakePictureActivity.class, intent).setup();
    }

    /**
     * Read and write external storage, asked for together.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static void answerPermissions(Activity activity, int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE.length, request.requestedPermissions.length);
        // Answers both requested permissions with the same result, after checking the request held
        // exactly STORAGE's two.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer, answer});
    }

    /** The request with that action among what the activity started for a result, or null. */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity, String action) {
        ShadowActivity.IntentForResult started;
        // Drains the queue: requests before the match, and the match itself, are consumed, so a
        // later call sees only requests made after it.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(started.intent.getAction())) return started;
        }
        return null;
    }

    @Test
    public void takePictureStoresTheOriginalAndAnEightHundredCopyAndShowsIt() throws Exception {
        int id = place();
        TakePictureActivity activity = openTakePicture(id).get();
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);

        ShadowActivity.IntentForResult camera = startedForResult(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is told to write to a FileProvider Uri under the app's own authority.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zennovex.parking.fileprovider", output.getAuthority());
        File taken = YTCommonCode.getTakePhotoFile(app, id);
        // That Uri maps to the take-photo file, so its folder is made first or the write through
        // the content resolver would find no directory.
        taken.getParentFile().mkdirs();
        // Writes a 1600x1200 JPEG where the camera would.
        TestImages.writeJpeg(app.getContentResolver().openOutputStream(output), 1600, 1200);

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idleAll();

        assertTrue(activity.isFinishing());
        // The temporary take-photo file is gone, the kept photo has the full 1600 width, and the
        // widget copy is 800x600: both sides halved, keeping 4:3.
        assertFalse(taken.exists());
        assertEquals(1600, BitmapFactory.decodeFile(YTCommonCode.getPhotoFile(app, id).getPath()).getWidth());
        Bitmap copy = BitmapFactory.decodeFile(YTCommonCode.getPhotoFileForWidget(app, id).getPath());
        assertEquals(800, copy.getWidth());
        assertEquals(600, copy.getHeight());
        // The flag is set and the widget redraws in photo mode with the 800-wide copy.
        assertTrue(photoFlag(id));
        assertPhotoMode(id, true);
        assertEquals(800, image(id).getWidth());
    }

    @Test
    public void takePictureChangesNothingWhenCancelledOrDenied() {
        int id = place();
        // Granted up front, so the capture request is found without answering a permission prompt.
        shadowOf(app).grantPermissions(STORAGE);
        TakePictureActivity activity = openTakePicture(id).get();
        ShadowActivity.IntentForResult camera = startedForResult(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        // A cancelled capture finishes the activity with no flag and no widget copy.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        idleAll();
        assertTrue(activity.isFinishing());
        assertFalse(photoFlag(id));
        assertFalse(YTCommonCode.getPhotoFileForWidget(app, id).exists());
        assertPhotoMode(id, false);

        // With storage denied, answering DENIED leads to no capture request and the activity
        // finishes.
        shadowOf(app).denyPermissions(STORAGE);
        activity = openTakePicture(id).get();
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertNull(startedForResult(activity, MediaStore.ACTION_IMAGE_CAPTURE));
        assertTrue(activity.isFinishing());

        shadowOf(app).grantPermissions(STORAGE);
        // Built with no intent and no camera that resolves; the activity finishes during setup.
        shadowOf(app.getPackageManager()).removeActivity(CAMERA);
        assertTrue(Robolectric.buildActivity(TakePictureActivity.class).setup().get().isFinishing());
    }

    @Test
    public void fullScreenShowsTheWidgetsOriginalPhotoUpright() throws Exception {
        int id = placeInPhotoMode();
        // Orientation 6 makes the 40x20 file show upright as 20 wide by 40 high.
        TestImages.writeJpeg(YTCommonCode.getPhotoFile(app, id), 40, 20, 6); // EXIF: turned 90 degrees

        Intent intent = tapForActivity(id, R.id.button_fullScreenImage);
        PhotoDetailActivity activity = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView_photo)).getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
    }

    /** Plays MediaStore: answers the path query for the one image it knows. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, since Robolectric creates the provider instance and the test sets these fields
         * from outside.
         */
        static String knownId;
        static String knownPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // args[0] is the first selection argument, the media id; a match gets one row holding
            // knownPath in the first projected column, any other id an empty cursor.
            if (args[0].equals(knownId)) cursor.addRow(new Object[]{knownPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private WidgetSettingActivity openSettings(int id) {
        // Registered under MediaStore's authority so the activity's media queries reach it;
        // knownId is reset to null so no id matches until a test sets one.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.knownId = null;
        Intent intent = tapForActivity(id, R.id.button_setting);
        assertEquals(WidgetSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WidgetSettingActivity.class, intent).setup().get();
    }

    /** Answers the image picker that change opened with that image and runs what follows. */
    private void pick(WidgetSettingActivity activity, String mediaId) {
        ShadowActivity.IntentForResult started = startedForResult(activity, Intent.ACTION_PICK);
        // The picked Uri is the external images Uri with the given id appended, such as "image:5".
        Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(image));
        idleAll();
    }

    private static int visibility(Activity activity, int viewId) {
        return activity.findViewById(viewId).getVisibility();
    }

    @Test
    public void settingsSavesThePickedImageFoundByItsMediaStorePath() throws Exception {
        int id = place();
        WidgetSettingActivity activity = openSettings(id);
        // With no default picture yet, the delete button and the ad view are GONE.
        assertEquals(app.getString(R.string.title_activity_widget_setting), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(View.GONE, visibility(activity, R.id.button_deleteDefaultImage));
        assertEquals(View.GONE, visibility(activity, R.id.adView));

        // Media id 5 resolves to a 1600x1200 file under the shared storage folder.
        MediaProvider.knownId = "5";
        MediaProvider.knownPath = TestImages.writeJpeg(new File(EXTERNAL_STORAGE, "DCIM/picked.jpg"), 1600, 1200, 1).getPath();
        activity.findViewById(R.id.button_changeDefaultImage).performClick();
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        // The picked 1600x1200 image is saved as an 800x600 default, the delete button and preview
        // appear, the widget shows the 800-wide picture, and a toast confirms the change.
        pick(activity, "image:5");

        Bitmap saved = BitmapFactory.decodeFile(YTCommonCode.getDefaultPhotoFile(app, id).getPath());
        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_deleteDefaultImage));
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView_photo)).getDrawable());
        assertEquals(800, image(id).getWidth());
        assertEquals(app.getString(R.string.yt_default_image_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsCopiesAnImageMediaStoreDoesNotKnowRejectsAnUnreadableOneAndDeletes() throws Exception {
        int id = place();
        // Granted up front, so pressing change goes straight to the picker with no permission
        // answer.
        shadowOf(app).grantPermissions(STORAGE);
        WidgetSettingActivity activity = openSettings(id);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        TestImages.writeJpeg(jpeg, 300, 200);
        // Bytes registered for id 7, which the provider does not know since knownId is null here.
        shadowOf(app.getContentResolver()).registerInputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), new ByteArrayInputStream(jpeg.toByteArray()));

        activity.findViewById(R.id.button_changeDefaultImage).performClick();
        pick(activity, "7");
        // The image reaches the default file from the registered stream and stays 300 wide.
        assertEquals(300, BitmapFactory.decodeFile(YTCommonCode.getDefaultPhotoFile(app, id).getPath()).getWidth());
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_deleteDefaultImage));
        assertEquals(300, image(id).getWidth());

        activity.findViewById(R.id.button_changeDefaultImage).performClick();
        // Id 9 has no provider row and no registered stream, so the activity reports the file as
        // not available.
        pick(activity, "9");
        assertEquals(app.getString(R.string.yt_this_file_is_not_available), ShadowToast.getTextOfLatestToast());

        // Id 11 resolves to a text file, which does not decode as an image, giving the same
        // not-available toast.
        MediaProvider.knownId = "11";
        File text = new File(app.getCacheDir(), "notes.txt");
        Files.writeString(text.toPath(), "not an image");
        MediaProvider.knownPath = text.getPath();
        activity.findViewById(R.id.button_changeDefaultImage).performClick();
        pick(activity, "11");
        assertEquals(app.getString(R.string.yt_this_file_is_not_available), ShadowToast.getTextOfLatestToast());

        // Delete removes the default file, hides its button and leaves the widget with no picture.
        activity.findViewById(R.id.button_deleteDefaultImage).performClick();
        idleAll();
        assertFalse(YTCommonCode.getDefaultPhotoFile(app, id).exists());
        assertEquals(View.GONE, visibility(activity, R.id.button_deleteDefaultImage));
        assertNull(image(id));
    }
}
