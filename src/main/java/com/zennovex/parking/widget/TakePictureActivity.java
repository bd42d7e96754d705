/*
 * Takes a camera photo for one widget and switches that widget to photo mode; the screen has no
 * layout of its own. onCreate reads the widget id and checkPermission asks for storage access when
 * needed. dispatchTakePictureIntent then has the camera write into a file shared through
 * FileProvider, and onActivityResult turns that file into two JPEG copies. The full-size copy
 * backs PhotoDetailActivity and the 800 copy is what the widget draws. The activity finishes on
 * cancel, on denial, when no camera app exists, or when the first write fails.
 */
package com.zennovex.parking.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.zennovex.util.SharedPreferenceUtil;
import com.zennovex.util.YTCommonCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TakePictureActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult; results with any other code are ignored.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    static final int MY_PERMISSION_REQUEST_STORAGE = 2;
    /**
     * Names all three files for this widget: the camera output, the full copy and the 800 copy.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // The launching intent survives recreation, so the id is read again on every onCreate.
        mAppWidgetId = getIntent().getIntExtra(ParkingAppWidgetProvider.BUNDLE_KEY_APP_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // A recreated activity already asked: its result still comes to onActivityResult.
        if (savedInstanceState == null) checkPermission();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TAKE_PHOTO) {

            if (resultCode == RESULT_OK) {

                // The camera wrote here because this file's URI went out as EXTRA_OUTPUT, which is
                // why the data of the result intent is not read.
                File takePhotoFile = YTCommonCode.getTakePhotoFile(mContext, mAppWidgetId);// original resolution
                Bitmap rotatedOriginalBitmap = YTCommonCode.rotateImage(takePhotoFile);
                try {

                    File originalPhotoFile = YTCommonCode.getPhotoFile(mContext, mAppWidgetId);// original resolution
                    // Opening the stream truncates the file, so a new photo replaces the previous
                    // one for this widget.
                    FileOutputStream out = new FileOutputStream(originalPhotoFile);

                    // note : 원본 사진은 80% 퀄리티 저장
                    rotatedOriginalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();

                    // The flag is set once the original is written. The widget only redraws at
                    // updateWidget below, after both writes.
                    SharedPreferenceUtil.put(mContext, SharedPreferenceUtil.Key.IsWidgetTakePhoto, mAppWidgetId, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The camera output stays, and the widget keeps its mode.
                    finish();
                    return;
                }

                // Resized from the rotated bitmap already in memory, so the camera file is decoded
                // only once. If this write fails, the flag stays true, the camera file is still
                // deleted, and the widget draws whatever the 800 file then holds.
                Bitmap resizedBitmapFor800 = YTCommonCode.resizeBitmap(rotatedOriginalBitmap, 800);
                try {

                    File photoFileForWidget = YTCommonCode.getPhotoFileForWidget(mContext, mAppWidgetId);// resolution 800
                    FileOutputStream out = new FileOutputStream(photoFileForWidget);
                    resizedBitmapFor800.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Deleted only after both copies have been made from the in-memory bitmap; the
                // early return above skips this step.
                takePhotoFile.delete();

                YTCommonCode.updateWidget(mContext);

                finish();
            } else {
                // A cancel leaves both stored copies and the flag unchanged.
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Both entries must be granted, in the order requested: READ, then WRITE. Otherwise the
        // camera is not opened and this empty screen closes.
        if (requestCode == MY_PERMISSION_REQUEST_STORAGE
                && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

            dispatchTakePictureIntent();
        } else {
            finish();
        }
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Closes this empty screen when no app can handle the capture intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = YTCommonCode.getTakePhotoFile(this, mAppWidgetId);

            if (photoFile != null) {

                // The authority must equal the one declared for the app's FileProvider, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this, "com.zennovex.parking.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        } else {
            finish();
        }
    }

    private void checkPermission() {

        // Below Android 6.0 storage permissions are granted at install, so the camera opens at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED

                    && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                dispatchTakePictureIntent();
            } else {

                // The rationale check is true only after an earlier denial, so the hint appears
                // only on repeat requests.
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Read/Write external storage", Toast.LENGTH_SHORT).show();
                }
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_STORAGE);
            }
        } else {

            dispatchTakePictureIntent();
        }
    }
}
