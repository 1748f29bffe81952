/*
 * Drives the screen that adds catalogue cells to the home page with no network: a catalogue is
 * built in memory and handed straight to onNewCellList. The cell table is emptied and one cell is
 * saved first, so the screen's added marks can be checked against a known home page. A bound row's
 * icon is then clicked twice to show that it adds and removes the cell by URL. Finishing the
 * screen must return RESULT_OK.
 */
package com.quatatec.browser.view.hmpage.my.addhomecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatatec.browser.R;
import com.quatatec.browser.db.helper.DbHelper;
import com.quatatec.browser.db.helper.table.CellEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomePageAddActivityTest {

    /**
     * Wraps the groups in a response with code 200, the same type and code the remote fetch
     * yields.
     */
    private static AddGroupCellInfo catalogue(AddGroupCellItemInfo... groups) {
        AddGroupCellInfo info = new AddGroupCellInfo();
        info.code = 200;
        info.data = Arrays.asList(groups);
        return info;
    }

    private static AddGroupCellItemInfo group(AddCellItemInfo... items) {
        AddGroupCellItemInfo group = new AddGroupCellItemInfo();
        group.groupData = Arrays.asList(items);
        return group;
    }

    /**
     * Reuses the id as the title, so each test item only needs an id and a URL.
     */
    private static AddCellItemInfo item(String id, String url) {
        AddCellItemInfo item = new AddCellItemInfo();
        item.itemId = id;
        item.itemTitle = id;
        item.itemUrl = url;
        return item;
    }

    @Test
    public void listsTheCatalogueAndTogglesCellsOnTheHomePage() throws Exception {
        HomePageAddActivity activity = Robolectric.buildActivity(HomePageAddActivity.class).setup().get();
        // Clears every stored cell, so the single cell saved next is the whole home page.
        DbHelper.getInstance().getCellDao().deleteBuilder().delete();
        CellEntity onHome = new CellEntity();
        onHome.url = "https://www.baidu.com/";
        CellEntity.saveCell(onHome);
        AddCellItemInfo baidu = item("u1", "https://www.baidu.com/");
        AddCellItemInfo bbc = item("u2", "https://www.bbc.com/");
        // Baidu's URL matches the saved cell, so it is marked added; BBC and GitHub are not.
        activity.onNewCellList(catalogue(group(baidu), group(bbc, item("u3", "https://github.com/"))));
        // the groups are flattened into one list; the entry already on the home page shows as added
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.hp_add_list);
        // One item in the first group plus two in the second gives three rows.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(baidu.added);
        assertFalse(bbc.added);

        // View type 0 is passed directly; binding position 1 gives the BBC row in the flattened
        // order baidu, bbc, github.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        View icon = holder.itemView.findViewById(R.id.hp_add_cell_item_icon);
        // The first click stores BBC as a home cell and the second removes it again.
        icon.performClick();
        assertTrue(CellEntity.getInstance().existsByUrl("https://www.bbc.com/"));
        icon.performClick();
        assertFalse(CellEntity.getInstance().existsByUrl("https://www.bbc.com/"));

        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
