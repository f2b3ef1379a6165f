/*
 * Builds the navigation drawer on a plain AppCompatActivity: a layout, three items in two groups,
 * then one item checked. The test reads back the NavigationView's menu to see item order, group
 * ids, icons and which item is checked.
 */
package com.evlatra.browserframework.Drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.evlatra.browserframework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NavigationBaseSettingTest {

    @Test
    public void drawerListsItemsByGroupWithOneChecked() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NavigationBaseSetting setting = new NavigationBaseSetting(activity);
        // Inflates activity_main into the activity, which is why fragment_container can be found
        // afterwards.
        setting.setNavigationDrawer(R.layout.activity_main);
        ArrayList<DrawerItemInfo> items = new ArrayList<>();
        // The first DrawerItemInfo argument turns up as the menu item's group id: Help, given 1,
        // reports group 1.
        items.add(new DrawerItemInfo(0, R.id.nav_wifisd, "Wi-Fi SD", R.drawable.ic_drawer_wifisd_grey));
        items.add(new DrawerItemInfo(0, R.id.nav_downloads, "Download", R.drawable.ic_drawer_download_grey));
        items.add(new DrawerItemInfo(1, R.id.nav_help, "Help", R.drawable.ic_drawer_help_grey));

        setting.setDrawer(R.drawable.img_wifisd_header, false, items);
        // Checks one item by id. The asserts below show the other two stay unchecked.
        setting.setItemChecked(R.id.nav_downloads);

        Menu menu = setting.getNavigationView().getMenu();
        assertNotNull(activity.findViewById(R.id.fragment_container));
        assertEquals(3, menu.size());
        // Menu items follow the list's order, so Help, added last, is item 2.
        assertEquals("Help", menu.getItem(2).getTitle());
        assertEquals(1, menu.getItem(2).getGroupId());
        assertNotNull(menu.getItem(0).getIcon());
        assertTrue(menu.findItem(R.id.nav_downloads).isChecked());
        assertFalse(menu.findItem(R.id.nav_wifisd).isChecked());
        assertFalse(menu.findItem(R.id.nav_help).isChecked());
    }
}
