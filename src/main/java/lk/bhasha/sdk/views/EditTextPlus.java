/*
 * EditText that sets the shared SETT font after the XML attributes are read; getTextView returns
 * the view itself, since an EditText already is a TextView.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import lk.bhasha.sdk.SettUtil;

/**
 * EditText in the SDK's SETT font. getTextView gives the text view that shows the typed text.
 */
public class EditTextPlus extends EditText {
    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(SettUtil.getCustomFont(context));
    }

    public TextView getTextView() {
        return this;
    }
}
