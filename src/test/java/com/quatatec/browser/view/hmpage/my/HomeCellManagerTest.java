/*
 * Checks HomeCellManager and the home page's links against the cell and link tables. A first
 * manager on empty tables seeds cells, links and favicons from the app's assets; later managers
 * read back what the tables hold. Adding, removing and reordering cells go through the cell table
 * and the manager's listener. The catalogue of new cells comes from a local DataServer and is
 * delivered on the main thread. Tables are emptied before each test because the database helper is
 * shared across the process, and the server setting is cleared after each.
 */
package com.quatatec.browser.view.hmpage.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.quatatec.browser.Host;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.db.helper.DbHelper;
import com.quatatec.browser.db.helper.table.CellEntity;
import com.quatatec.browser.db.helper.table.LinkEntity;
import com.quatatec.browser.db.provider.BookmarkStore;
import com.quatatec.browser.view.hmpage.HomePageView;
import com.quatatec.browser.view.hmpage.my.addhomecell.AddGroupCellInfo;
import com.quatatec.browser.view.hmpage.my.addhomecell.NewCellListListener;
import com.quatatec.browser.view.hmpage.my.homecellview.CellItemInfo;
import com.quatatec.stub.DataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeCellManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Events from the change listener, written as + or - followed by the cell id.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void emptyTables() throws Exception {
        // The helper is process-wide: rows of an earlier test would stay.
        DbHelper.getInstance().getCellDao().deleteBuilder().delete();
        DbHelper.getInstance().getLinkDao().deleteBuilder().delete();
    }

    @After
    public void tearDown() {
        RemoteDataSource.setServer(null);
    }

    private static String titles(List<CellEntity> cells) {
        StringBuilder sb = new StringBuilder();
        for (CellEntity c : cells) {
            sb.append(c.title).append(',');
        }
        return sb.toString();
    }

    private static CellItemInfo cell(String cellId, String title, String url) {
        CellItemInfo info = new CellItemInfo();
        info.cellId = cellId;
        info.title = title;
        info.url = url;
        return info;
    }

    /**
     * Polls up to 500 times at 10 ms intervals, about five seconds, running main-looper tasks each
     * round, until the list reaches size. On timeout it returns quietly and the caller's
     * assertions report the failure.
     */
    static void await(List<?> got, int size) throws InterruptedException {
        for (int i = 0; i < 500 && got.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void firstRunSeedsCellsLinksAndFaviconsFromAssets() {
        HomeCellManager manager = new HomeCellManager(ctx);
        // Seeded from the assets in this order.
        assertEquals("Baidu,Wikipedia,GitHub,Sina,", titles(CellEntity.getAll()));
        // Cells read back carry ids the table assigned, above zero.
        assertTrue(manager.getCells().get(0).id > 0);
        assertEquals(5, LinkEntity.getInstance().getAllByNum().size());
        // The favicon for the seeded qq.com link must be stored under url_key home/qq.com in the
        // bookmark provider.
        Cursor c = ctx.getContentResolver().query(BookmarkStore.Favicons.CONTENT_URI, null, "url_key=?",
                new String[]{"home/qq.com"}, null);
        assertTrue(c.moveToFirst());
        c.close();
        // later runs read the tables, not the assets
        CellEntity.deleteByCellId("sina");
        // With Sina's row gone, a new manager sees 3 cells, which shows it did not seed again.
        assertEquals(3, new HomeCellManager(ctx).getCells().size());
    }

    @Test
    public void addRemoveAndOrderGoThroughTheCellTable() {
        HomeCellManager manager = new HomeCellManager(ctx);
        manager.setListener(new CellChangeListener() {
            @Override
            public void addCell(CellItemInfo info) {
                heard.add("+" + info.cellId);
            }

            @Override
            public void deleteCell(CellItemInfo info) {
                heard.add("-" + info.cellId);
            }
        });
        CellItemInfo bbc = cell("u1", "BBC", "https://www.bbc.com/");
        bbc.index = 4; // the grid appends it last
        manager.addCell(bbc);
        // A second cell with an already stored URL is not added: BBC appears only once, and the
        // listener hears nothing for it.
        manager.addCell(cell("u9", "BBC again", "https://www.bbc.com/"));
        assertEquals("Baidu,Wikipedia,GitHub,Sina,BBC,", titles(CellEntity.getAll()));

        // the saved order puts the new cell first
        List<CellItemInfo> order = new ArrayList<>(manager.getCells());
        // The same bbc object goes to the front, then every item's index is rewritten to its
        // position before saving.
        order.add(0, bbc);
        for (int i = 0; i < order.size(); i++) {
            order.get(i).index = i;
        }
        // saveCells stores cells in the order their index fields give.
        manager.saveCells(order);
        assertEquals("BBC,Baidu,Wikipedia,GitHub,Sina,", titles(CellEntity.getAll()));

        // Removal deletes BBC's row and tells the listener, which ends up with one add and one
        // delete.
        manager.removeCell(bbc);
        assertEquals("Baidu,Wikipedia,GitHub,Sina,", titles(CellEntity.getAll()));
        assertEquals(Arrays.asList("+u1", "-u1"), heard);
    }

    @Test
    public void catalogueArrivesOnTheMainThreadAndFailureClosesTheDialog() throws Exception {
        // One group line and one item line form a catalogue whose group 1 holds item u1.
        DataServer server = new DataServer(Arrays.asList("group\t1\tNews\t\t",
                "item\tu1\tBBC\tWorld news\thttps://www.bbc.com/\t")).start(0);
        RemoteDataSource.setServer(server.url());
        HomeCellManager manager = new HomeCellManager(ctx);
        final List<AddGroupCellInfo> got = new ArrayList<>();
        NewCellListListener listener = new NewCellListListener() {
            @Override
            public void onNewCellList(AddGroupCellInfo info) {
                got.add(info);
            }

            @Override
            public void onFailed() {
                got.add(null);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first load must succeed; the server is stopped only after its result arrives, so the
        // second load fails.
        manager.loadNewCells(listener, activity);
        await(got, 1);
        server.stop();
        // With the server stopped, onFailed is called and recorded as null.
        manager.loadNewCells(listener, activity);
        await(got, 2);
        assertNotNull(got.get(0));
        assertEquals("u1", got.get(0).data.get(0).groupData.get(0).itemId);
        assertEquals(null, got.get(1));
        // The latest dialog shown must be closed once the failure is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLinkSeededOnFirstStartCanBeDeletedAtOnce() {
        // the home page lives across tests: a fresh one seeds the links as a first start does
        HomePageView.release();
        // Clearing the controller's static instance gives the new activity a fresh controller, as
        // HomePageViewTest's setup does.
        ReflectionHelpers.setStaticField(HomePageController.class, "instance", null);
        Host.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Two seconds of looper time let the activity seed the links and fill the recycler view.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        RecyclerView links = (RecyclerView) main.findViewById(R.id.hp_recycler_view);
        // A long click on the first link enters edit mode, which shows its cross icon.
        links.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        links.getChildAt(0).findViewById(R.id.cross_icon).performClick();
        // Five seeded links less the deleted one leave four rows in the link table.
        assertEquals(4, LinkEntity.getInstance().getAllByNum().size());
        // edit mode's flags are static: leave it
        main.findViewById(R.id.bottombar_edit_layer).performClick();
    }
}
