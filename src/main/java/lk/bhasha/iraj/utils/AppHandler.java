package lk.bhasha.iraj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.activities.NewsFeedDetailActivity;
import lk.bhasha.iraj.interfaces.IAsyncResponse;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.SettUtil;
import lk.bhasha.sdk.views.TextViewPlus;

import org.json.JSONException;

/**
 * Holds only static helpers and no state. Each method takes the Context, View or Activity it works
 * on.
 */
@SuppressWarnings("ConstantConditions")
public class AppHandler {

    /**
     * Method to return true if there is any network available.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        boolean connected = false;
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();

        // Only networks whose type name is WIFI or MOBILE are counted, ignoring case. A connected
        // network of any other type still gives false, and so does an empty list.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            }

            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
            }
        }

        if (haveConnectedWifi || haveConnectedMobile) {
            connected = true;
        }

        return connected;
    }

    /**
     * A method to write a serializable object on a file.
     */
    public static void writeOnFile(Context context, String fileName, Object obj) {
        // Opening in MODE_PRIVATE replaces any earlier file of the same name. obj must be
        // Serializable. Otherwise the write throws an IOException, which is only logged, so the
        // caller gets no sign of failure. The streams are closed either way.
        try {
            if (context != null) {
                try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                     ObjectOutputStream os = new ObjectOutputStream(fos)) {
                    os.writeObject(obj);
                }
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A method to read objects from file and return the first object.
     */
    public static Object readFromFile(Context context, String fileName) {
        // Stays null when context is null, the file is absent or the read fails. Callers must cast
        // the result to whatever type writeOnFile stored.
        Object obj = null;

        try {
            if (context != null) {
                try (FileInputStream fis = context.openFileInput(fileName);
                     ObjectInputStream is = new ObjectInputStream(fis)) {
                    obj = is.readObject();
                }
            }
        } catch (IOException | ClassNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * A method to render text compatible with SETT before showing the snackbar to user
     */
    public static Snackbar showSnackBar(View view, String text, int duration) {
        // render text with SETT engine
        SettRenderingEngine renderingEngine = new SettRenderingEngine(view.getContext());
        String renderedText = renderingEngine.getSettString(text);

        // show snack bar
        Snackbar snackbar = Snackbar.make(view, renderedText, duration);
        // Fetches the Snackbar's own message view by id so that the SETT font is applied to the
        // rendered text.
        TextView snackBarTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackBarTextView.setTypeface(SettUtil.getCustomFont(snackBarTextView.getContext()));
        snackbar.show();

        return snackbar;
    }

    /**
     * A method to render text compatible with SETT before showing the toast to user
     */
    public static void showToast(Context context, String text, int duration) {
        // render text with SETT engine
        SettRenderingEngine renderingEngine = new SettRenderingEngine(context);
        String renderedText = renderingEngine.getSettString(text);

        // show toast
        Toast toast = Toast.makeText(context, renderedText, duration);
        // Expects the default toast layout: a LinearLayout whose first child is the message
        // TextView. A toast whose view differs fails this cast.
        TextView toastTextView = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
        toastTextView.setTypeface(SettUtil.getCustomFont(context));
        toast.show();
    }

    /**
     * A method to return the amount of time elapsed, after the item was posted.
     */
    public static String formatDate(Context context, long duration) {
        String s;
        StringBuilder res = new StringBuilder();
        // Uses only the largest whole unit, truncated. For example, 90,061,000 ms gives "1" with
        // the day string and 7,200,000 ms gives "2" with the hour string. Anything under 1000 ms,
        // including negative values, gives the "now" string.
        if (duration >= 1000) {
            long days = duration / (24 * 60 * 60 * 1000);
            if (days > 0) {
                res.append(String.format(context.getString(R.string.string_day), days));
                s = res.toString();
            } else {
                long count = duration / (60 * 60 * 1000);
                if (count > 0) {
                    res.append(String.format(context.getString(R.string.string_hour), count));
                    s = res.toString();
                } else {
                    count = duration / (60 * 1000);
                    if (count > 0) {
                        res.append(String.format(context.getString(R.string.string_minute), count));
                        s = res.toString();
                    } else {
                        count = duration / 1000;
                        if (count > 0) {
                            res.append(String.format(context.getString(R.string.string_second), count));
                        }
                        s = res.toString();
                    }
                }
            }
        } else {
            s = context.getString(R.string.string_now);
        }
        return s;
    }

    /**
     * A method to convert a date string to the milliseconds elapsed since that date
     */
    public static long convertDateToMillis(String date) {
        long now = System.currentTimeMillis();
        // SimpleDateFormat keeps mutable state, so a new one is built on each call rather than
        // shared. The date is read in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long millis;
        try {
            // 'millis' is the amount of milliseconds after the item was posted.
            millis = now - simpleDateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable date counts as elapsed since the epoch, so it shows as a large number
            // of days.
            millis = now;
        }
        return millis;
    }

    /**
     * A method to show a empty screen message.
     */
    public static void showMessageForEmptyScreen(Context context, ViewGroup parent,
                                                 int icon, String msg, String btnLabel,
                                                 View.OnClickListener listener,
                                                 boolean isCenterInParent){
        // Inflating against parent without attaching makes parent generate the layout params. The
        // casts below therefore need parent to be a RelativeLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.component_message, parent, false);
        if (isCenterInParent){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // -1 is RelativeLayout.TRUE, the value that verb rules such as CENTER_IN_PARENT
            // expect.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            view.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            view.setLayoutParams(layoutParams);
        }
        parent.addView(view);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_message_icon_component_message);
        TextViewPlus tvMsg = (TextViewPlus) view.findViewById(R.id.tv_message_component_message);
        Button btnTryAgain = (Button) view.findViewById(R.id.btn_try_again_component_message);
        // Without a listener the button is hidden and btnLabel is ignored.
        if (listener == null){
            btnTryAgain.setVisibility(View.GONE);
        } else{
            btnTryAgain.setText(btnLabel);
            btnTryAgain.setOnClickListener(listener);
        }
        ivIcon.setImageResource(icon);
        tvMsg.setText(msg);
    }

    /**
     * A method to get the drawable resource, based on API level 21.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, int drawableReference){
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The two-argument form exists from API 21. A null theme means no theme attributes are
            // resolved.
            drawable = context.getResources().getDrawable(drawableReference, null);
        } else {
            drawable = context.getResources().getDrawable(drawableReference);
        }

        return drawable;
    }

    /**
     * A method to get the display metrics in point object
     */
    public static Point getDisplayMetricsInPointObject(Context context){
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        // x holds the width and y the height, in pixels, for the current orientation.
        display.getSize(point);
        return point;
    }

    /**
     * A method to convert DP to pixels.
     */
    public static int convertDpToPx(Context context, int dpValue){
        // The cast truncates. For example, 10 dp at density 1.5 gives 15 px, and 3 dp gives 4 px
        // rather than 4.5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density);
    }

    public static int convertPxToDp(Context context, int pxValue){
        // The cast truncates. For example, 7 px at density 2 gives 3 dp.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density);
    }

    /**
     * A method to get progress percentage
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration){
        Double progress = 0.0;
        long currentSeconds = (int) (currentDuration/1000);
        long totalSeconds = (int) (totalDuration/1000);
        // Both values are cut to whole seconds first, so 45,900 of 180,000 ms is 45/180, which
        // gives 25. A total under 1000 ms divides by zero in double arithmetic. That gives 0 when
        // current is also under a second (NaN) and Integer.MAX_VALUE otherwise (Infinity).
        progress = (((double)currentSeconds)/ totalSeconds)*100;
        return progress.intValue();
    }

    /**
     * A method to get current duration
     */
    public static int progressToTimer(int progress, int totalDuration) {
        // The total is cut to whole seconds and the result is whole seconds in ms. For example, 25
        // with 181,500 gives 181 * 0.25 = 45.25, which becomes 45, returned as 45,000.
        int currentDuration = (int) ((progress / 100.0) * (totalDuration / 1000));
        return currentDuration * 1000;
    }

    /**
     * A method to get text parsed from bold html. Newlines are converted to html line breaks
     * before parsing, and the result is converted to Sett compatible.
     */
    public static String getHtmlStyledText(SettRenderingEngine sett, String text){
        final String TAG = "<br/>";
        // Raw newlines would collapse into spaces when parsed as HTML. As <br/> they come back as
        // line breaks in the parsed text.
        text = text.replace("\n", TAG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the one-argument fromHtml is deprecated, and legacy mode keeps its
            // behaviour.
            text = Html.fromHtml("<b>" + text + "</b>", Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            text = Html.fromHtml("<b>" + text + "</b>").toString();
        }
        return sett.getSettString(text);
    }

    /**
     * A method to get color after API level 23
     */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The two-argument form exists from API 23. A null theme means no theme attributes are
            // resolved.
            return context.getResources().getColor(id, null);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * A method to hide soft keyboard
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Some view in the activity must have focus. getCurrentFocus() returns null otherwise, and
        // the call then fails.
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * A method to get status bar height.
     */
    public static int getStatusBarHeight(Context context){
        int result = 0;
        // The platform status bar dimension is found by name. When it is missing, 0 is returned
        // and nothing is subtracted.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);

            // Amount is reduced in order to avoid spaces in the toolbar
            result -= (int) context.getResources().getDimension(R.dimen.AMOUNT_TO_REDUCE_FROM_TOOLBAR_MARGIN_PRIMARY);
        }
        return result;
    }

    /**
     * A method to get actionbar height
     */
    public static int getActionBarHeight(Context context){
        int mActionBarSize;
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize}
        );
        // The value is in pixels, or 0 when the theme has no actionBarSize. The TypedArray must be
        // recycled once read.
        mActionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return mActionBarSize;
    }

    /**
     * A method to save user details in shared preferences
     */
    static void saveUserInSharedPreference(Context context, int returnedId, String fbId,
                                           String email, String name){
        // Stored in the "iraj" preferences file. apply() writes in the background, so a read
        // straight after sees the new values only through this same SharedPreferences.
        SharedPreferences sharedPreferences = context.getSharedPreferences("iraj", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("user_id", returnedId);
        editor.putString("fb_user_id", fbId);
        editor.putString("fb_user_email", email);
        editor.putString("fb_user_name", name);
        editor.apply();
    }

    /**
     * A method to show a log out alert for MainActivity or NewsFeedDetailActivity contexts.
     */
    public static void logoutUser(final Context context){

        // create positive btn listener
        DialogInterface.OnClickListener positiveBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The Facebook session is cleared before the activity is told. context must be a
                // MainActivity or a NewsFeedDetailActivity, since any other type fails the cast
                // when Ok is pressed.
                LoginManager.getInstance().logOut();
                if (context instanceof MainActivity){
                    ((MainActivity) context).notifyLogout();
                }else{
                    ((NewsFeedDetailActivity) context).notifyLogout();
                }

            }
        };

        // create negative btn listener
        DialogInterface.OnClickListener negativeBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        };

        // show alert dialog
        showAlertDialog(context, context.getString(R.string.msg_logout), "Confirm Logout", "Ok","Cancel", positiveBtnListener, negativeBtnListener);
    }

    /**
     * Internal method to show alert dialog
     */
    private static void showAlertDialog(Context context, String msg, String title, String positiveBtnLabel,
                                 String negBtnLabel, DialogInterface.OnClickListener positiveBtnListener,
                                        DialogInterface.OnClickListener negativeBtnListener){
        // A button is added only when its listener is non-null. The dialog is cancelable, so the
        // back key closes it without calling either listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(true);
        if (positiveBtnListener != null){
            builder.setPositiveButton(positiveBtnLabel, positiveBtnListener);
        }
        if (negativeBtnListener != null){
            builder.setNegativeButton(negBtnLabel, negativeBtnListener);
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A method to initialize LoginManager
     */
    public static void initializeFacebookLoginManager(final Context context, CallbackManager mCallbackManager){
        // Registers on the shared LoginManager. context must implement IAsyncResponse, because it
        // is cast when the user details are sent.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                final String userId = accessToken.getUserId();
                String GRAPH_PATH_FOR_USER = "/" + userId;
                GraphRequest requestGetProfile = new GraphRequest(AccessToken.getCurrentAccessToken(), GRAPH_PATH_FOR_USER,
                        null, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            // getJSONObject is null when the request failed, and getString throws
                            // when the profile has no email, for example when the email permission
                            // was not granted. Either ends as a failed registration below.
                            String email = response.getJSONObject().getString("email");
                            String fullName = response.getJSONObject().getString("name");

                            // The 6 is passed through to SendUserDetailsToServer as given.
                            SendUserDetailsToServer sendUserDetailsToServer = new SendUserDetailsToServer(context, 6);
                            sendUserDetailsToServer.setAsyncResponse((IAsyncResponse) context);
                            sendUserDetailsToServer.execute(userId, email, fullName);

                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                            // Reported as SendUserDetailsToServer reports a refusal: the user is
                            // told and logged out.
                            Message msg = new Message();
                            msg.what = 6;
                            msg.obj = new Object[]{false, context.getString(R.string.msg_unexpected_error), null};
                            ((IAsyncResponse) context).onProcessFinished(msg);
                        }
                    }
                });
                Bundle paramProfile = new Bundle();
                // Asks the Graph API for exactly these fields, which the callback reads email and
                // name from.
                paramProfile.putString("fields", "id,email,name");
                requestGetProfile.setParameters(paramProfile);
                requestGetProfile.executeAsync();
            }

            // A cancelled login shows nothing to the user.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Log.d(AppHandler.class.getSimpleName(), "Facebook: " + error.getMessage());
                AppHandler.showToast(context, "Could not login with Facebook. Try again later.", Toast.LENGTH_SHORT);
            }
        });
    }

}
