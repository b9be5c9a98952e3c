/*
 * Static helpers for the ad code: checking the network, building intents that open an app's store
 * page or a plain link, looking up an installed package, closing streams without throwing,
 * formatting a color as hex text, copying a stream and linearly rescaling a number. The helpers
 * keep no state and none of them calls another.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

class Utils {

    /**
     * True only when the connectivity service exists and reports an active network that is
     * connected; a missing service gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static Intent createToGooglePlayIntent(Context context, String pkg, String url) {
        String source = context.getPackageName();
        String[] arr = (TextUtils.isEmpty(url) ? source : url).split("/");
        String referrer = "&referrer=utm_source%3D" + source + "%26utm_content%3D" + arr[arr.length - 1];

        /*
         * 调用GooglePlay跳转
         */
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        boolean canOpen = false;
        String vendingPackage = "com.android.vending";
        // Takes the first activity whose package starts with com.android and handles the market:
        // link, and records that package as the store app.
        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list != null) {
            for (ResolveInfo info : list) {
                if (info.activityInfo != null && info.activityInfo.packageName != null && info.activityInfo.packageName.startsWith("com.android")) {
                    vendingPackage = info.activityInfo.packageName;
                    canOpen = true;
                    intent.setPackage(info.activityInfo.packageName);
                    break;
                }
            }
        }
        // The market: intent is replaced by an https store-page intent carrying the referrer. It
        // stays pinned to the found store package only if that package also resolves the https
        // link; otherwise an unpinned intent is returned, as it is when no store app was found.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg + referrer));
        if (canOpen) {
            intent.setPackage(vendingPackage);
            final List<ResolveInfo> list2 = context.getPackageManager().queryIntentActivities(intent, 0);
            if (list2 == null || list2.size() <= 0) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg + referrer));
            }
        }
        return intent;
    }

    public static Intent createCustomLinkIntent(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * A NameNotFoundException means the package is not installed, giving false.
     */
    public static boolean queryInstalled(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return false;
    }

    public static void closeQuietly(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (final IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Builds #RRGGBB when alpha is 0xFF and #AARRGGBB otherwise, padding each channel to two
     * lowercase hex digits; 0xFF00FF80 gives "#00ff80" and 0x8000FF80 gives "#8000ff80".
     */
    public static String colorToString(int color) {
        int[] colors = new int[]{
                Color.alpha(color),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        };
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('#');
        for (int i = 0; i < colors.length; i++) {
            if (i == 0 && colors[i] == 0xFF) {
                continue;
            }
            if (colors[i] < 16) stringBuilder.append('0');
            stringBuilder.append(Integer.toHexString(colors[i]));
        }
        return stringBuilder.toString();
    }

    private static final int EOF = -1;

    /**
     * Reads into buffer until read returns -1, writing each chunk and returning the total byte
     * count; neither stream is closed here. The buffer needs a nonzero length, since a zero-length
     * read returns 0 and the loop would not reach -1.
     */
    public static long copy(final InputStream input, final OutputStream output, byte[] buffer) throws IOException {
        long count = 0;
        int n;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Re-maps a number from one range to another.
     *
     * @param value    The incoming value to be converted.
     * @param fromLow  Lower bound of the value's current range.
     * @param fromHigh Upper bound of the value's current range.
     * @param toLow    Lower bound of the value's target range.
     * @param toHigh   Upper bound of the value's target range.
     * @return The mapped value.
     */
    public static int map(double value, double fromLow, double fromHigh, double toLow, double toHigh) {
        // The int cast truncates toward zero, and values outside the source range are not clamped;
        // map(5, 0, 10, 0, 255) gives 127.5 and returns 127, while map(20, 0, 10, 0, 255) returns
        // 510. fromLow must differ from fromHigh, or the division yields infinity or NaN before
        // the cast.
        return (int) (toLow + ((value - fromLow) / (fromHigh - fromLow) * (toHigh - toLow)));
    }

}
