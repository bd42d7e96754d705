/*
 * Shows the full-resolution photo for the widget id in the launching intent in a zoomable
 * PhotoView, using the bitmap that YTCommonCode.rotateImage returns for the file. It opens from
 * the full-screen button of a widget in photo mode.
 */
package com.zennovex.parking.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.zennovex.parking.R;
import com.zennovex.util.YTCommonCode;

public class PhotoDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);

        Intent intent = getIntent();
        final int appWidgetId = intent.getIntExtra(ParkingAppWidgetProvider.BUNDLE_KEY_APP_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        PhotoView imageView = findViewById(R.id.imageView_photo);

        // Reads getPhotoFile, the full-size copy, not the 800 copy that the widget draws.
        imageView.setImageBitmap(YTCommonCode.rotateImage(YTCommonCode.getPhotoFile(this, appWidgetId)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
