/*
 * Lets the user choose, preview and delete the default photo that one widget shows when it is not
 * in photo mode. The change button runs checkPermission, and performFileSearch then opens the
 * image picker. onActivityResult resolves the picked URI to a file path through getAbsolutePath,
 * or falls back to a copy made by saveUri, then writes a rotated JPEG resized to 800 into the
 * widget's default file. initView rebuilds the preview and the delete button from that file after
 * each change. A banner ad stays hidden until it loads, and its resume, pause and destroy follow
 * the activity lifecycle.
 */
package com.zennovex.parking.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.zennovex.parking.R;
import com.zennovex.util.YTCommonCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class WidgetSettingActivity extends AppCompatActivity {

    /**
     * Request code for the picker; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int READ_REQUEST_CODE = 1;
    static final int MY_PERMISSION_REQUEST_STORAGE = 2;

    private BannerAdView mAdView;
    private PhotoView mImageViewPhoto;
    private ImageButton mButtonDeleteDefaultImage;
    /**
     * Widget whose default file and temp copy this screen reads and writes; it stays
     * INVALID_APPWIDGET_ID if the intent carries no id.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setting);

        mAppWidgetId = getIntent().getIntExtra(ParkingAppWidgetProvider.BUNDLE_KEY_APP_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_widget_setting);
        setSupportActionBar(toolbar);

        mImageViewPhoto = findViewById(R.id.imageView_photo);

        ImageButton buttonChangeDefaultImage = findViewById(R.id.button_changeDefaultImage);
        buttonChangeDefaultImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkPermission();
            }
        });

        mButtonDeleteDefaultImage = findViewById(R.id.button_deleteDefaultImage);
        mButtonDeleteDefaultImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cleared by hand because initView sets a bitmap only when the file exists and
                // never clears the preview.
                mImageViewPhoto.setImageBitmap(null);
                YTCommonCode.getDefaultPhotoFile(WidgetSettingActivity.this, mAppWidgetId).delete();
                initView();
                // The redraw comes after the file is gone, so a widget in default mode then shows
                // no image.
                YTCommonCode.updateWidget(WidgetSettingActivity.this);

                Toast.makeText(WidgetSettingActivity.this, R.string.yt_default_image_changed, Toast.LENGTH_SHORT).show();
            }
        });

        FirebaseAnalytics.getInstance(this);

        mAdView = findViewById(R.id.adView);
        // Hidden until onAdLoaded, and hidden again on failure, so no empty banner space shows.
        mAdView.setVisibility(View.GONE);
        mAdView.setClientId("YOUR_ADFIT_CLIENT_ID");
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {

            }
        });
        mAdView.loadAd();

        initView();
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (mAdView == null){return;};

        mAdView.resume();
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (mAdView == null){return;};

        mAdView.pause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mAdView == null){return;};

        mAdView.destroy();
    }

    private void initView() {

        // Hidden first, so the button shows only when a default file exists and decodes to a
        // bitmap.
        mButtonDeleteDefaultImage.setVisibility(View.GONE);

        File defaultImageFile = YTCommonCode.getDefaultPhotoFile(this, mAppWidgetId);
        // A missing file leaves whatever the preview already shows; the delete handler clears the
        // preview before calling this.
        if (defaultImageFile != null && defaultImageFile.exists()) {
            Bitmap bitmap = YTCommonCode.rotateImage(defaultImageFile);
            if (bitmap != null) {
                mImageViewPhoto.setImageBitmap(bitmap);
                if (defaultImageFile.exists()) {
                    mButtonDeleteDefaultImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED

                    && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                performFileSearch();
            } else {
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Read/Write external storage", Toast.LENGTH_SHORT).show();
                }
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_STORAGE);
            }
        } else {

            performFileSearch();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Unlike TakePictureActivity, a denial leaves this screen open and shows no picker.
        if (requestCode == MY_PERMISSION_REQUEST_STORAGE
                && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

            performFileSearch();
        }
    }

    public void performFileSearch() {

        // Picks from the MediaStore images; the chosen item comes back as a content URI in the
        // data of the result.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == READ_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {

                Uri uri = data.getData();
                // With a file path, rotateImage reads the image directly; providers that give no
                // path need the copy made below.
                String path = getAbsolutePath(uri);
                if (path == null) {
                    // no file path: copy the content into a temp file
                    path = saveUri(uri);
                }

                if (path == null) {
                    Toast.makeText(this, R.string.yt_this_file_is_not_available, Toast.LENGTH_SHORT).show();
                } else {

                    Bitmap originalBitmap = YTCommonCode.rotateImage(path);
                    try {
                        // Resized to 800 and saved as an 80% JPEG, the same as the widget copy of a
                        // taken photo, so buildLayout treats both alike. A file that does not
                        // decode fails here and is reported below.
                        Bitmap resizedBitmap = YTCommonCode.resizeBitmap(originalBitmap, 800);
                        // Writing into the same default file replaces any earlier choice;
                        // buildLayout reads this file in default mode.
                        File destinationFile = YTCommonCode.getDefaultPhotoFile(this, mAppWidgetId);
                        FileOutputStream out = new FileOutputStream(destinationFile);
                        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.close();

                        // Reloads the preview from the file just written and shows the delete
                        // button.
                        initView();

                        YTCommonCode.updateWidget(this);
                        Toast.makeText(this, R.string.yt_default_image_changed, Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.yt_this_file_is_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the URI's bytes into this widget's temp file in 1024-byte chunks and returns the
     * file's path. Any exception returns null after a toast, and onActivityResult then shows its
     * own toast as well.
     */
    public String saveUri(Uri uri) {

        String path;

        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            File tempFile = YTCommonCode.getDefaultPhotoFileForTemp(this, mAppWidgetId);
            OutputStream output = new FileOutputStream(tempFile);

            byte[] buffer = new byte[1024];
            int bytes = 0;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((bytes = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, bytes);
            }
            inputStream.close();
            output.close();

            path = tempFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "사용 할 수 없는 이미지입니다.", Toast.LENGTH_SHORT).show();
            path = null;
        }
        return path;
    }

    /**
     * On KitKat and later, takes the image id from the last segment of the URI and looks up the
     * DATA column in the images table; earlier versions query the picked URI itself.
     */
    public String getAbsolutePath(Uri uri) {

        // null when no file path can be resolved
        String path = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // image:117
            // image:2567
            String wholeID = uri.getLastPathSegment();
            String imgId = "";

            // Example: "image:117" splits into [image, 117], giving 117; a plain media URI ending
            // in 117 splits into [117], also giving 117; an empty segment splits into [""], giving
            // an empty id.
            if (wholeID.split(":").length > 1) {
                imgId = wholeID.split(":")[1];
            } else if (wholeID.split(":").length > 0) {
                imgId = wholeID.split(":")[0];
            }

            // An empty id skips the query, and path stays null. So does a number from another
            // provider than MediaStore and its documents ("image:2567"): it names no image there.
            if (imgId.length() > 0 && (MediaStore.AUTHORITY.equals(uri.getAuthority()) || wholeID.startsWith("image:"))) {
                String[] column = {MediaStore.Images.Media.DATA};
                // The table depends on the storage state; see getUri.
                Uri tempUri = getUri();
                // The id is bound as a selection argument, and _ID is the key, so the query
                // matches at most one row.
                Cursor cursor = this.getContentResolver().query(tempUri, column, MediaStore.Images.Media._ID + "=?", new String[]{imgId}, null);

                // With no matching row, path stays null and the caller falls back to saveUri.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        } else {

            String[] projection = {MediaStore.Images.Media.DATA};
            // Before KitKat the picked URI is queried directly for its DATA column.
            Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Any storage state other than mounted, read-only included, selects the internal images table.
     */
    private Uri getUri() {
        String state = Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
            return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
