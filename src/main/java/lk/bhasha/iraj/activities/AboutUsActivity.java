package lk.bhasha.iraj.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import lk.bhasha.iraj.R;

/**
 * About the app.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_about_us);
        toolbar.setTitle(R.string.menu_item_about_us);
        setSupportActionBar(toolbar);
    }
}
