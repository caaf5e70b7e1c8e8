package lk.bhasha.iraj.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.adapters.SocialPageAdapter;

/**
 * The artist's social pages, one tab each.
 */
public class SocialPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_page);
        String[] titles = getResources().getStringArray(R.array.social_page_titles);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_activity_social_page);
        viewPager.setAdapter(new SocialPageAdapter(getSupportFragmentManager(), titles.length, 2));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout_activity_social_page);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }
}
