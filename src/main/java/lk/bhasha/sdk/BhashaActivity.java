/*
 * Base activity that adds a Support item to the options menu of every subclass and opens
 * SupportActivity when it is chosen; all other items go to the superclass.
 */
package lk.bhasha.sdk;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base activity of the SDK. It adds the Support entry to the options menu, which opens
 * SupportActivity.
 */
public class BhashaActivity extends AppCompatActivity {
    public static final int MENU_ITEM_SUPPORT = 0x5e9;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ITEM_SUPPORT, Menu.CATEGORY_SECONDARY, "Support");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the Support selection, and any other id falls through to the
        // default handling.
        if (item.getItemId() == MENU_ITEM_SUPPORT) {
            startActivity(new Intent(this, SupportActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
