/*
 * Shows a transparent, full-window form that collects a name and phone number and subscribes the
 * device to a promotion over the network. onCreate reads the promotion id and description from the
 * intent. The submit handler checks the input and passes it to subscribePromotion, which sends the
 * request and waits asynchronously. On a successful reply the screen shows the server's "state"
 * text, records the promotion id as true in the "iraj" preferences and finishes with RESULT_OK;
 * every other exit leaves the default RESULT_CANCELED.
 */
package lk.bhasha.iraj.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.api.ApiClient;
import lk.bhasha.iraj.api.ServiceGenerator;
import lk.bhasha.sdk.util.AppHandler;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromotionActivity extends Activity {

    /**
     * Private "iraj" preferences; after a successful subscription the promotion id is written here
     * as a boolean key set to true.
     */
    private SharedPreferences pref;
    private EditText etName, etPhone;
    private ProgressBar progressBar;
    /**
     * Both come from the launching intent and are null if the extras are absent; promoId is sent
     * to the server and reused as the preference key.
     */
    private String promoId, description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, because a window feature can no longer be
        // requested once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_promotion);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The result starts as cancelled, so back, closeDialog or any failed request report
        // RESULT_CANCELED; only a parsed successful response switches it to RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
        pref = getSharedPreferences("iraj", Context.MODE_PRIVATE);
        // Extras must be read before initializeViews, which fills the description text view from
        // the description field.
        getExtras(getIntent());
        initializeViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stretches the window to the full screen in both directions each time the screen starts,
        // after the content view is in place.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void initializeViews() {
        int width = AppHandler.getWidth(this);
        etName = (EditText) findViewById(R.id.et_name_activity_promotion);
        etPhone = (EditText) findViewById(R.id.et_phone_activity_promotion);
        TextView tvDescription = (TextView) findViewById(R.id.tv_description_activity_promotion);
        tvDescription.setText(description);
        Button btnSubmit = (Button) findViewById(R.id.btn_submit_activity_promotion);
        // Sizes are fractions of the width from AppHandler.getWidth: with a width of 1080 pixels
        // the button is 540 wide and the top image 360 by 360.
        btnSubmit.getLayoutParams().width = width / 2;
        ImageView ivTop = (ImageView) findViewById(R.id.iv_top_activity_promotion);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ivTop.getLayoutParams();
        params.width = width / 3;
        params.height = width / 3;
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_activity_promotion);
        // Tints the spinner's indeterminate drawable with the app's progress colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.color_progress), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Takes a View, the signature an XML onClick handler needs.
     */
    public void subscribeToPromotion(View view) {
        String name = etName.getText().toString();
        String phone = etPhone.getText().toString();
        // Input made only of whitespace counts as empty, and emptiness is reported before any
        // phone-format message.
        if (!name.trim().isEmpty() && !phone.trim().isEmpty()) {
            // The phone must be exactly 10 characters, start with '0' and match Android's general
            // phone pattern. For example, "0771234567" passes, while "771234567" (9 characters) or
            // "+94771234567" (12 characters) fail. The length is taken from the untrimmed text.
            if (phone.length() == 10 && Character.valueOf(phone.charAt(0)).equals('0') && Patterns.PHONE.matcher(phone).matches()) {
                // The spinner is shown before the request, and subscribePromotion and its
                // callbacks hide it again.
                progressBar.setVisibility(View.VISIBLE);
                subscribePromotion(phone, name);
            } else {
                Toast.makeText(this, "Enter valid phone number", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Fields can not be empty", Toast.LENGTH_SHORT).show();
        }
    }

    private void getExtras(Intent intent) {
        promoId = intent.getStringExtra("id");
        description = intent.getStringExtra("desc");
    }

    private void subscribePromotion(String phone, String name) {
        if (lk.bhasha.iraj.utils.AppHandler.isNetworkAvailable(this)) {
            // ANDROID_ID identifies the device to the server alongside the name and phone.
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            ApiClient client = ServiceGenerator.createService(this, ApiClient.class);
            HashMap<String, String> map = new HashMap<>();
            map.put("promotion_id", promoId);
            map.put("device_id", deviceId);
            map.put("user_name", name);
            map.put("telephone", phone);
            // enqueue runs the request off the main thread, and Retrofit on Android delivers the
            // callbacks on the main thread, so they can touch views and show toasts directly.
            Call<ResponseBody> result = client.subscribeToPromotion(map);
            result.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressBar.setVisibility(View.GONE);
                    // A non-2xx response only hides the spinner; no message is shown and the form
                    // stays open.
                    if (response.isSuccessful()) {
                        try {
                            String result = response.body().string();
                            // Expects a body shaped like {"subscribers":[{"state":"..."}]} and
                            // shows the first subscriber's state. A missing key or an empty array
                            // throws JSONException, which leads to the generic error toast.
                            String message = new JSONObject(result).getJSONArray("subscribers").getJSONObject(0).getString("state");
                            Toast.makeText(PromotionActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Marks this promotion as subscribed before the screen closes; apply
                            // writes the change asynchronously.
                            pref.edit().putBoolean(promoId, true).apply();
                            setResult(Activity.RESULT_OK);
                            finish();
                        } catch (IOException e) {
                            Toast.makeText(PromotionActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (JSONException e) {
                            Toast.makeText(PromotionActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failures such as no connection or a timeout arrive here rather
                    // than in onResponse.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(PromotionActivity.this, "Failed to subscribe promotion", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // With no network the request is never sent, so the spinner shown by
            // subscribeToPromotion is hidden here.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finishing here keeps the RESULT_CANCELED set in onCreate.
     */
    public void closeDialog(View view) {
        finish();
    }
}
