/*
 * Shows a short toast with the given text, doing nothing when the activity is null or the text is
 * empty, blank or "null".
 */
package com.melrafen.check.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Activity activity, String body, int type) {

        if (activity == null || StringUtils.isEmpty(body) || StringUtils.isEmpty(type + "")) return;
        // type is not used for display.
        Toast toast = Toast.makeText(activity, body, Toast.LENGTH_SHORT);
        toast.show();

    }
}
