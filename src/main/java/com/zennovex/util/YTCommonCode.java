/*
 * Supports the parking photo feature: it asks every ParkingAppWidgetProvider instance to refresh,
 * builds the photo file paths from an index, and scales and rotates bitmaps. Rotation follows the
 * EXIF orientation tag. The file helpers only build File objects and do not create, read or check
 * the files. The rotateImage overloads share rotateBitmap to do the actual rotation.
 */
package com.zennovex.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.zennovex.parking.widget.ParkingAppWidgetProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class YTCommonCode {

    /**
     * Sends one ACTION_UPDATE_WIDGET broadcast per placed widget, each carrying that widget's id.
     * When no widgets are placed the id array is empty and nothing is sent.
     */
    public static void updateWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appwidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ParkingAppWidgetProvider.class));

        for (int i = 0; i < appwidgetIds.length; i++) {
            int appWidgetId = appwidgetIds[i];

            Intent intent = new Intent(context, ParkingAppWidgetProvider.class);
            intent.setAction(ParkingAppWidgetProvider.ACTION_UPDATE_WIDGET);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Using the widget id as the request code keeps a separate PendingIntent for each
            // widget. FLAG_UPDATE_CURRENT updates the extras of any matching PendingIntent that
            // already exists.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                // The broadcast is sent immediately. If the PendingIntent was cancelled, the error
                // is logged and the loop moves on to the next widget.
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Points to the DCIM folder under shared external storage, using the same
     * "save_photo_<index>.jpg" name as getPhotoFile. For index 2 the name is "save_photo_2.jpg".
     */
    public static File getTakePhotoFile(Context context, int photoIndex) {
        String photoFileName = "save_photo_" + photoIndex + ".jpg";
        return new File(Environment.getExternalStorageDirectory() + "/DCIM/", photoFileName);
    }

    /**
     * App-private copy in the files directory. For index 2 this is filesDir/save_photo_2.jpg.
     */
    public static File getPhotoFile(Context context, int photoIndex) {
        String photoFileName = "save_photo_" + photoIndex + ".jpg";
        return new File(context.getFilesDir(), photoFileName);
    }

    /**
     * Widget thumbnail kept beside the full photo. For index 2 the name is
     * "save_photo_2_thumb.jpg".
     */
    public static File getPhotoFileForWidget(Context context, int photoIndex) {
        String photoFileName = "save_photo_" + photoIndex + "_thumb.jpg";
        return new File(context.getFilesDir(), photoFileName);
    }

    public static File getDefaultPhotoFile(Context context, int photoIndex) {
        String photoFileName = "default_photo_" + photoIndex + ".jpg";
        return new File(context.getFilesDir(), photoFileName);
    }

    /**
     * Temporary file paired with getDefaultPhotoFile for the same index, with "_temp" added before
     * the extension.
     */
    public static File getDefaultPhotoFileForTemp(Context context, int photoIndex) {
        String photoFileName = "default_photo_" + photoIndex + "_temp.jpg";
        return new File(context.getFilesDir(), photoFileName);
    }

    /**
     * Shrinks both sides by the same whole-number factor, rounded up, when the longer side exceeds
     * maxResolution, with 0 meaning 800. For 2400x1800 at 800, the factor is 3 and the result is
     * 800x600; for 1500x1000 it is 2. When no scaling is needed, the input bitmap itself is
     * returned.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxResolution) {

        if (maxResolution == 0) maxResolution = 800;

        int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());

        if (maxSide > maxResolution) {
            // integer scale-down factor applied to both sides, large enough to reach the limit
            int ratio = (maxSide + maxResolution - 1) / maxResolution;
            // Integer division truncates each side. For 1500x1000 with ratio 2 the result is
            // 750x500, and for 801x400 at 800 it is 400x200. The last argument turns on bilinear
            // filtering.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / ratio, bitmap.getHeight() / ratio, true);
        }

        return bitmap;
    }

    /**
     * Uses the file's absolute path and delegates to the path overload.
     */
    public static Bitmap rotateImage(File src) {

        String srcPath = src.getAbsolutePath();
        return rotateImage(srcPath);
    }

    /**
     * Decodes the file and reads its EXIF orientation, rotating by 90, 180 or 270 degrees to
     * match. Any other orientation, including the mirrored ones, returns the decoded bitmap
     * unchanged. If reading the EXIF data throws IOException, the error is logged and the
     * unrotated bitmap is returned.
     */
    @Nullable
    public static Bitmap rotateImage(String srcPath) {

        if (srcPath == null) return null;

        Bitmap src = BitmapFactory.decodeFile(srcPath);
        Bitmap resultBitmap = src;

        try{
            ExifInterface ei = new ExifInterface(srcPath);
            // An image with no orientation tag counts as NORMAL and is not rotated.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    resultBitmap = rotateBitmap(src, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    resultBitmap = rotateBitmap(src, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    resultBitmap = rotateBitmap(src, 270);
                    break;

                default:
                    resultBitmap = src;

            }
        }catch (IOException e) {
            e.printStackTrace();
        }

        return resultBitmap;
    }

    /**
     * Same orientation mapping, but the EXIF data comes from the stream and the pixels come from
     * src. The stream is read here but not closed, so closing it stays with the caller.
     */
    @Nullable
    public static Bitmap rotateImage(Bitmap src, InputStream inputStream) {

        if (src == null || inputStream == null) return null;

        Bitmap resultBitmap = src;

        try{
            ExifInterface ei = new ExifInterface(inputStream);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    resultBitmap = rotateBitmap(src, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    resultBitmap = rotateBitmap(src, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    resultBitmap = rotateBitmap(src, 270);
                    break;
            }
        }catch (IOException e) {
            e.printStackTrace();
        }

        return resultBitmap;
    }

    /**
     * Rotates around the origin. createBitmap with a matrix sizes the result to the rotated
     * bounds, so 90 or 270 degrees turns 800x600 into 600x800. The final true turns on filtering.
     */
    public static Bitmap rotateBitmap(Bitmap source, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
