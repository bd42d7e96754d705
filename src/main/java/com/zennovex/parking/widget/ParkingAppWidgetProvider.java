/*
 * Draws each home-screen widget of this provider in one of two modes, chosen per widget id by the
 * IsWidgetTakePhoto preference: a taken photo with remove and full-screen buttons, or a default
 * photo with camera and settings buttons. Button taps come back either as activity launches or as
 * broadcasts to this same receiver, where onReceive changes the preference and asks for a redraw.
 * Redraws started from onReceive run on one static worker thread, and each rebuilds every widget
 * of this provider from the preference and photo files. Removing a photo takes two taps on the
 * same widget, tracked in a static in-memory map.
 */
package com.zennovex.parking.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zennovex.parking.MainActivity;
import com.zennovex.parking.R;
import com.zennovex.util.SharedPreferenceUtil;
import com.zennovex.util.YTCommonCode;

import java.io.File;
import java.util.HashMap;

public class ParkingAppWidgetProvider extends AppWidgetProvider {

    /**
     * Custom broadcast actions handled in onReceive: REGISTER turns photo mode on, CLICK_DELETE
     * runs the two-tap removal, and UPDATE only redraws. Of these, only CLICK_DELETE is attached
     * to a widget button in buildLayout.
     */
    public static final String ACTION_REGISTER_IMAGE = "ACTION_REGISTER_IMAGE";
    public static final String ACTION_CLICK_DELETE = "ACTION_CLICK_DELETE";
    public static final String ACTION_UPDATE_WIDGET = "ACTION_UPDATE_WIDGET";

    /**
     * Handler of the single worker thread, created by the first constructor call and never
     * replaced; redraws and delete-mode resets run on it in posting order.
     */
    private static Handler sWorkerQueue;
    /**
     * Keys are "TouchMod_" plus the widget id, and values are STATE_NORMAL_MODE or
     * STATE_DELETE_MODE. The map is static and in memory, so it is shared by every receiver
     * instance and empties when the process ends.
     */
    private static HashMap<String, String> mWidgetTouchStateMap = new HashMap<>();
    /**
     * Only the string values matter: the map holds "0" or "1", and onReceive treats any non-null
     * value other than "0" as delete mode.
     */
    private static String STATE_NORMAL_MODE = "0";
    private static String STATE_DELETE_MODE = "1";

    /**
     * Extra key that carries the widget id in every PendingIntent built here; onReceive and the
     * three activities read the id back with it.
     */
    public static final String BUNDLE_KEY_APP_WIDGET_ID = "AppWidgetId";

    /**
     * The system makes a new instance for each broadcast. Only the first starts the worker thread,
     * and every instance posts to the shared static handler on it.
     */
    public ParkingAppWidgetProvider() {
        if (sWorkerQueue != null) return;
        HandlerThread workerThread = new HandlerThread("ParkingAppWidgetProvider-worker");
        workerThread.start();
        sWorkerQueue = new Handler(workerThread.getLooper());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes the standard widget broadcasts to onUpdate and the other
        // callbacks; custom actions match none of those and fall through to the checks below.
        super.onReceive(context, intent);

        // System broadcasts carry no such extra, so for them the id is INVALID_APPWIDGET_ID; none
        // of the branches below match those actions.
        int appWidgetId = intent.getIntExtra(BUNDLE_KEY_APP_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        if (ACTION_UPDATE_WIDGET.equals(intent.getAction())) {

            updateWidget(context);

        } else if (ACTION_REGISTER_IMAGE.equals(intent.getAction())) {

            // The flag is stored per widget id, so only this widget switches to photo mode,
            // although the redraw rebuilds all widgets.
            SharedPreferenceUtil.put(context, SharedPreferenceUtil.Key.IsWidgetTakePhoto, appWidgetId, true);
            updateWidget(context);

        } else if (ACTION_CLICK_DELETE.equals(intent.getAction())) {

            // a second tap within 1.5 seconds removes the photo
            final String key = "TouchMod_" + appWidgetId;
            // Example: a tap at 0 s finds no entry or "0", shows the toast, stores "1" and queues
            // a reset for 1.5 s. A tap at 1.0 s finds "1" and removes. A tap at 2.0 s finds "0"
            // again and starts the cycle over.
            String mode = mWidgetTouchStateMap.get(key);
            if(mode != null && !mode.equals(STATE_NORMAL_MODE)) {
                mWidgetTouchStateMap.put(key, STATE_NORMAL_MODE);
                // Only the flag is cleared here, and buildLayout then falls back to the default
                // photo; no photo file is deleted in this class.
                SharedPreferenceUtil.put(context, SharedPreferenceUtil.Key.IsWidgetTakePhoto, appWidgetId, false);
                updateWidget(context);

            } else {
                Toast.makeText(context, R.string.yt_please_press_once_again, Toast.LENGTH_SHORT).show();
                mWidgetTouchStateMap.put(key, STATE_DELETE_MODE);
                // The reset is posted rather than awaited because onReceive returns right away;
                // the static handler outlives this receiver instance.
                sWorkerQueue.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWidgetTouchStateMap.put(key, STATE_NORMAL_MODE);
                    }
                }, 1500);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on the calling thread, not on the worker, and rebuilds only the ids the system
        // passes in.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = buildLayout(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    private void updateWidget(final Context context) {

        // Posted runnables carry what 0, so this drops every redraw and delete-mode reset still
        // queued on the worker, and back-to-back update requests collapse into one run.
        sWorkerQueue.removeMessages(0);
        sWorkerQueue.post(new Runnable() {
            @Override
            public void run() {

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName componentName = new ComponentName(context, ParkingAppWidgetProvider.class);
                // Every placed instance of this provider is rebuilt, not just the one that was
                // tapped, because buildLayout reads the state of each id itself.
                int[] widgetIdArray = appWidgetManager.getAppWidgetIds(componentName);

                for (int i = 0; i < widgetIdArray.length; i++) {

                    if (widgetIdArray[i] != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        RemoteViews views = buildLayout(context, widgetIdArray[i]);
                        appWidgetManager.updateAppWidget(widgetIdArray[i], views);
                    }
                }
            }
        });
    }

    private RemoteViews buildLayout(Context context, int appWidgetId) {

        // A widget with no saved flag gets false, so a new widget starts in default-photo mode.
        boolean isTakePhoto = SharedPreferenceUtil.get(context, SharedPreferenceUtil.Key.IsWidgetTakePhoto, appWidgetId, false);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.parking_appwidget);

        // The open-app button is hidden in both modes.
        views.setViewVisibility(R.id.button_openApp, View.GONE);

        if (isTakePhoto) {

            File photoFile = YTCommonCode.getPhotoFileForWidget(context, appWidgetId); // 800 resolution
            // An empty or missing file, or one that BitmapFactory cannot decode, gives a null
            // bitmap, which clears the image.
            if (photoFile != null && photoFile.length() > 0) {
                views.setImageViewBitmap(R.id.button_image, BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
            } else {
                views.setImageViewBitmap(R.id.button_image, null);
            }

            views.setViewVisibility(R.id.button_getImage, View.GONE);
            views.setViewVisibility(R.id.button_removeImage, View.VISIBLE);
            views.setViewVisibility(R.id.button_fullScreenImage, View.VISIBLE);
            views.setViewVisibility(R.id.button_setting, View.GONE);
            // In photo mode the image and the remove button both send ACTION_CLICK_DELETE back to
            // this receiver, so tapping the photo itself also starts the two-tap removal.
            views.setOnClickPendingIntent(R.id.button_image, getPendingSelfIntent(context, ACTION_CLICK_DELETE, appWidgetId));
            views.setOnClickPendingIntent(R.id.button_removeImage, getPendingSelfIntent(context, ACTION_CLICK_DELETE, appWidgetId));
            views.setOnClickPendingIntent(R.id.button_fullScreenImage, movePhotoDetailIntent(context, appWidgetId));

        } else {

            File defaultPhotoFile = YTCommonCode.getDefaultPhotoFile(context, appWidgetId); // 800 resolution
            if (defaultPhotoFile != null && defaultPhotoFile.length() > 0) { //파일크기가 0 보다 큰 경우만! 이거 중요합니다..
                views.setImageViewBitmap(R.id.button_image, BitmapFactory.decodeFile(defaultPhotoFile.getAbsolutePath()));
            } else {
                views.setImageViewBitmap(R.id.button_image, null);
            }

            views.setViewVisibility(R.id.button_getImage, View.VISIBLE);
            views.setViewVisibility(R.id.button_removeImage, View.GONE);
            views.setViewVisibility(R.id.button_fullScreenImage, View.GONE);
            views.setViewVisibility(R.id.button_setting, View.VISIBLE);
            // In default mode the image and the camera button both open TakePictureActivity for
            // this widget id.
            views.setOnClickPendingIntent(R.id.button_image, takePictureIntent(context, appWidgetId));
            views.setOnClickPendingIntent(R.id.button_getImage, takePictureIntent(context, appWidgetId));
            views.setOnClickPendingIntent(R.id.button_setting, getSettingImageIntent(context, appWidgetId));
        }

        return views;
    }

    protected PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId) {

        Bundle data = new Bundle();
        data.putInt(BUNDLE_KEY_APP_WIDGET_ID, appWidgetId);

        // Targets the runtime class, so a subclass would receive its own broadcasts.
        Intent intent = new Intent(context, this.getClass());
        intent.setAction(action);
        intent.putExtras(data);

        // The request code is the widget id, so each widget keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
        // action and id.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * MainActivity 를 여는 intent.
     */
    private PendingIntent getMainActivityIntent(Context context, int appWidgetId) {

        Bundle data = new Bundle();
        data.putInt(BUNDLE_KEY_APP_WIDGET_ID, appWidgetId);

        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtras(data);
        return PendingIntent.getActivity(context, appWidgetId, i, 0);

    }

    private PendingIntent takePictureIntent(Context context, int appWidgetId) {

        Bundle data = new Bundle();
        data.putInt(BUNDLE_KEY_APP_WIDGET_ID, appWidgetId);

        Intent intent = new Intent(context, TakePictureActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the activity that already exists in the
        // task, instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(data);
        // The request code is the widget id. The activity PendingIntents for one widget stay
        // distinct because their target classes differ, and flag 0 keeps a matching existing one
        // as it is, which carries the same id.
        return PendingIntent.getActivity(context, appWidgetId, intent, 0);
    }

    private PendingIntent movePhotoDetailIntent(Context context, int appWidgetId) {

        Bundle data = new Bundle();
        data.putInt(BUNDLE_KEY_APP_WIDGET_ID, appWidgetId);

        Intent intent = new Intent(context, PhotoDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(data);
        return PendingIntent.getActivity(context, appWidgetId, intent, 0);
    }

    private PendingIntent getSettingImageIntent(Context context, int appWidgetId) {

        Bundle data = new Bundle();
        data.putInt(BUNDLE_KEY_APP_WIDGET_ID, appWidgetId);

        Intent intent = new Intent(context, WidgetSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(data);
        return PendingIntent.getActivity(context, appWidgetId, intent, 0);
    }

}
