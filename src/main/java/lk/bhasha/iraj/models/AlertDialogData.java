package lk.bhasha.iraj.models;

import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What CustomAlertDialog shows: title, message, button labels and the buttons' listener. The
 * listener is not parcelled; it lives as long as this object.
 */
public class AlertDialogData implements Parcelable {
    private String alertTitle;
    private String alertMessage;
    private String positiveBtnLabel;
    private String negativeBtnLabel;
    private DialogInterface.OnClickListener listener;

    public AlertDialogData(String alertTitle, String alertMessage, String positiveBtnLabel,
                           String negativeBtnLabel, DialogInterface.OnClickListener listener) {
        this.alertTitle = alertTitle;
        this.alertMessage = alertMessage;
        this.positiveBtnLabel = positiveBtnLabel;
        this.negativeBtnLabel = negativeBtnLabel;
        this.listener = listener;
    }

    private AlertDialogData(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), null);
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public String getPositiveBtnLabel() {
        return positiveBtnLabel;
    }

    public String getNegativeBtnLabel() {
        return negativeBtnLabel;
    }

    public DialogInterface.OnClickListener getListener() {
        return listener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alertTitle);
        dest.writeString(alertMessage);
        dest.writeString(positiveBtnLabel);
        dest.writeString(negativeBtnLabel);
    }

    public static final Creator<AlertDialogData> CREATOR = new Creator<AlertDialogData>() {
        @Override
        public AlertDialogData createFromParcel(Parcel in) {
            return new AlertDialogData(in);
        }

        @Override
        public AlertDialogData[] newArray(int size) {
            return new AlertDialogData[size];
        }
    };
}
