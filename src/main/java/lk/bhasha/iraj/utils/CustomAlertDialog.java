/*
 * DialogFragment that shows an AlertDialog built from an AlertDialogData object, with the title,
 * message and button labels rendered by the SETT engine and the buttons set in the SETT font.
 * getInstance stores the data in the fragment arguments and onCreateDialog reads it back, so the
 * dialog can be rebuilt from those arguments when the fragment is recreated. Both buttons share
 * the data's one listener, which tells them apart by its which argument.
 */
package lk.bhasha.iraj.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.models.AlertDialogData;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.SettUtil;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * CustomAlertDialog to display alert dialog with Custom header.
 */
public class CustomAlertDialog extends DialogFragment {

    public static final String DATA_OBJECT = "data";
    private AlertDialogData data;

    public static CustomAlertDialog getInstance(AlertDialogData data){
        CustomAlertDialog frag = new CustomAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DATA_OBJECT, data);
        frag.setArguments(bundle);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without arguments data stays null and the calls below throw, so instances must come from
        // getInstance.
        if (getArguments() != null) {
            data = getArguments().getParcelable(DATA_OBJECT);
        }

        final SettRenderingEngine renderingEngine = new SettRenderingEngine(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the builder attaches it as the dialog's content view.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.component_custom_dialog, null);
        TextViewPlus tvMessage = (TextViewPlus) view.findViewById(R.id.tv_message_component_custom_dialog);
        TextViewPlus tvTitle = (TextViewPlus) view.findViewById(R.id.tv_header_component_custom_dialog);

        // A null or empty title hides the header view instead of leaving a blank header.
        if (data.getAlertTitle() == null || data.getAlertTitle().equals("")){
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(Html.fromHtml("<b>" + renderingEngine.getSettString(data.getAlertTitle()) + "</b>"));
        }
        tvMessage.setText(renderingEngine.getSettString(data.getAlertMessage()));
        builder.setView(view);

        // set positive btn
        builder.setPositiveButton(renderingEngine.getSettString(data.getPositiveBtnLabel()), data.getListener());

        // set negative btn
        if (!(data.getNegativeBtnLabel() == null || data.getNegativeBtnLabel().equals(""))){
            // Added only when the negative label is non-empty, so the dialog can be a
            // single-button notice.
            builder.setNegativeButton(renderingEngine.getSettString(data.getNegativeBtnLabel()), data.getListener());
        }

        AlertDialog alertDialog = builder.create();
        // Dialog buttons exist only once the dialog is shown, so their typeface is set in this
        // listener rather than right after create.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setTypeface(SettUtil.getCustomFont(view.getContext()));
                // getButton returns null when no negative button was added.
                if (((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE) != null){
                    btn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                    btn.setTypeface(SettUtil.getCustomFont(view.getContext()));
                }

            }
        });

        return alertDialog;
    }
}
