// Stand-in for the FancyToast library (no served version has these calls): a plain Android Toast
// with the given text and duration; the type only names the kind of message.
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.widget.Toast;

public class FancyToast {

    public static final int SUCCESS = 1, ERROR = 4;

    public static Toast makeText(Context context, String message, int duration, int type, boolean androidIcon) {
        return Toast.makeText(context, message, duration);
    }
}
