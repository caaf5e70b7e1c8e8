/*
 * Replaces both Toast.makeText overloads wherever this shadow is registered; the resource-id form
 * resolves its string and delegates to the CharSequence form.
 */
package lk.bhasha.iraj;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's ShadowToast.makeText builds a Toast with no view at all (getView() is null whatever
 * the targetSdkVersion). This shadow gives text toasts the framework's transient_notification view
 * while the app targets API 29 or lower, as a device does.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setText(text);
        // Build.VERSION_CODES.R is API 30, so only apps targeting 29 or lower get a view; at 30
        // and above the toast keeps no view, as with the base shadow.
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
            // The layout and the "message" id are looked up by name in the "android" package,
            // because the framework's internal R constants are not reachable from app code.
            int layout = context.getResources().getIdentifier("transient_notification", "layout", "android");
            View view = LayoutInflater.from(context).inflate(layout, null);
            TextView message = view.findViewById(context.getResources().getIdentifier("message", "id", "android"));
            // The text is set both on the toast and in the inflated message view, so the view
            // shows the same text the toast records.
            message.setText(text);
            toast.setView(view);
        }
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
