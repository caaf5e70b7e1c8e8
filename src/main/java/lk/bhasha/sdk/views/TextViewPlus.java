/*
 * TextView that sets the shared SETT font after super has applied the XML attributes, so it
 * replaces any typeface given there.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import lk.bhasha.sdk.SettUtil;

/**
 * TextView in the SDK's SETT font.
 */
public class TextViewPlus extends TextView {
    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(SettUtil.getCustomFont(context));
    }
}
