package com.zaltelin.newfut17Simulatordraft;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * For the app's target SDK (below 30) Android gives a text toast a view whose message TextView
 * the app centres; Robolectric's toast has no view. This gives it one, and keeps Robolectric's
 * record of the toasts shown.
 */
@Implements(Toast.class)
public class LegacyToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        toast.setDuration(duration);
        toast.setText(text);
        return toast;
    }
}
