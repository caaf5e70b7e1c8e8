/*
 * Button that sets the shared SETT font from SettUtil after super has applied the XML attributes,
 * so it replaces any typeface set in XML.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import lk.bhasha.sdk.SettUtil;

/**
 * Button in the SDK's SETT font.
 */
public class ButtonPlus extends Button {
    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(SettUtil.getCustomFont(context));
    }
}
