package com.melrafen.check.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Activity activity, String body, int type) {

        if (activity == null || StringUtils.isEmpty(body) || StringUtils.isEmpty(type + "")) return;
        // type is not used for display. A duration of 0 is Toast.LENGTH_SHORT.
        Toast toast = Toast.makeText(activity, body, 0);
        toast.show();

    }
}
