/*
 * Shows an update dialog that uses fade-and-slide animations and dismisses itself, and picks a
 * file name for a downloaded update from its URL.
 */
package com.bradalin.pack;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateUtils {
    public static void showUpdateDialog(Context context,
                                        boolean forceUpdate,
                                        boolean browserMode,
                                        String url,
                                        String message,
                                        UpdateDialog.UpdateListener listener) {
        new UpdateDialog(context, forceUpdate, browserMode, url, message, listener)
                .setEnterAnimation(new FadeSlideUpAnimation())
                .setExitAnimation(new FadeSlideDownOutAnimation())
                .setAutoDismiss(true)
                .show();
    }

    public static String guessFileName(String urlStr) {
        String fileName = null;

        // urlStr must not be null. With no '/' at all, the whole string counts as the last
        // segment.
        boolean empty = TextUtils.isEmpty(urlStr.substring(urlStr.lastIndexOf("/") + 1));
        // A URL with text after its last '/' is named by URLUtil.guessFileName, and null comes
        // back if that throws. A URL ending in '/' gets a name in the form
        // yyyy-MM-dd-HH-mm-ss_wd_update.apk, built from the current local time.
        if (!empty) {
            try {
                fileName = URLUtil.guessFileName(urlStr, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String time = dateFormat.format(new Date());
            fileName = time + "_wd_update.apk";
        }

        return fileName;
    }
}
