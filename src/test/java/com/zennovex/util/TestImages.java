/*
 * Writes solid blue JPEG files for tests. The stream overload fills a bitmap with blue, compresses
 * it at quality 90 and closes the stream. The file overload writes the picture through the stream
 * overload first, then reopens the finished file to set its EXIF orientation tag.
 */
package com.zennovex.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes real JPEG pictures for the tests. */
public final class TestImages {
    private TestImages() {
    }

    public static void writeJpeg(OutputStream out, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Closing here flushes the file overload's stream before ExifInterface reopens the same
        // path; without it the EXIF step could read a half-written JPEG.
        out.close();
    }

    /** A JPEG of width x height whose EXIF orientation is exifOrientation (6 is 90 degrees). */
    public static File writeJpeg(File file, int width, int height, int exifOrientation) throws IOException {
        // The mkdirs result is ignored, so a parent that already exists is fine.
        file.getParentFile().mkdirs();
        writeJpeg(new FileOutputStream(file), width, height);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        // Rewrites the file on disk with the new orientation tag.
        exif.saveAttributes();
        return file;
    }
}
