/*
 * Collects stand-alone Android helpers: posting a notification that reopens MainActivity, reading
 * the installed version name, producing colour-tinted copies of drawable resources, and opening
 * store pages. Every method is static and keeps no state between calls. Each one takes the Context
 * or Activity it needs as an argument.
 */
package com.zennovex.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.zennovex.parking.MainActivity;
import com.zennovex.parking.R;

public class AndroUtils {

    /**
     * Sets up the tap action and the channel first, then builds the notification. The subtext and
     * body are added only when they have content. It is posted under the fixed id 0, so each call
     * replaces the notification left by the previous call instead of adding another.
     */
    public static void sendNotification(Context context, String title, String subText, String messageBody) {

        Intent intent = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are finished and that
        // instance comes to the front; no second copy is stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT allows this PendingIntent to be sent only once, so only the first tap on
        // the notification launches the activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // The same id must be used to register the channel below and to build the notification, or
        // on Oreo and later the notification has no valid channel.
        String channelId = "PARKING_CHANNEL_ID";
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Creating the channel on every call is allowed. When a channel with this id already
            // exists, the user's importance and sound settings for it are kept.
            NotificationChannel channel = new NotificationChannel(channelId, "PARKING", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On Oreo and later the channel's importance and sound take over from the priority and
        // sound set here. Those setters only take effect on earlier versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_local_parking_white_36dp)
                .setAutoCancel(true)
                    .setContentTitle(title)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

        // A null or empty subtext is skipped, so no blank subtext line is shown.
        if (subText != null && !subText.equals("")) {
            notificationBuilder.setSubText(subText);
        }

        if (messageBody != null && !messageBody.equals("")) {
            notificationBuilder.setContentText(messageBody);
        }

        notificationManager.notify(0, notificationBuilder.build());

    }

    /**
     * Returns the manifest versionName of this package. It returns null when the lookup of the
     * app's own package throws NameNotFoundException, and it can also pass on a null versionName.
     */
    @Nullable
    public static String getAppVersion(Context context) {
        String version;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        return version;
    }

    /**
     * Decodes the resource to a bitmap, wraps it in a BitmapDrawable and tints it with a colour
     * string. Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
     * IllegalArgumentException on text it cannot parse.
     */
    public static Drawable changeDrawableColor(Context context, @DrawableRes int drawableOriginalId, String colorString) {

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableOriginalId);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        Drawable changedColorDrawable = new BitmapDrawable(context.getResources(), bitmap);
        // SRC_IN keeps each pixel's alpha and replaces its colour with the filter colour, so the
        // icon's shape stays the same and only its colour changes.
        changedColorDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_IN));

        return changedColorDrawable;
    }

    /**
     * Same as the String overload, but takes an already packed ARGB int such as Color.RED, so no
     * parsing can fail.
     */
    public static Drawable changeDrawableColor(Context context, @DrawableRes int drawableOriginalId, int color) {

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableOriginalId);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        Drawable changedColorDrawable = new BitmapDrawable(context.getResources(), bitmap);
        changedColorDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        return changedColorDrawable;
    }

    /**
     * Opens this app's listing through the market: scheme. startActivity throws
     * ActivityNotFoundException when no installed app handles that URI.
     */
    public static void gotoMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Opens the developer's store page with a plain ACTION_VIEW intent. As with gotoMarket, it
     * throws if nothing can handle the URI.
     */
    public static void gotoDeveloperMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
        activity.startActivity(intent);
    }
}
