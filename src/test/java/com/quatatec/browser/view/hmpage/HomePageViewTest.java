/*
 * Drives the home page inside MainActivity through its cell grid and link groups. It checks edit
 * mode, drag reordering, deletion, taps that load URLs, and how link groups map a touch to a link.
 * Before each test the home page's shared state and the cell table are reset, and the pager is
 * moved to its second page, where the grid sits. Animations only advance while frames are drawn,
 * so frames steps the looper in 16 ms slices and draws the window after each. touch and longPress
 * send gestures to the grid, tapGroup builds a link group on its own, and stored reads cell order
 * back from the table.
 */
package com.quatatec.browser.view.hmpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.quatatec.browser.Host;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.db.helper.DbHelper;
import com.quatatec.browser.db.helper.table.CellEntity;
import com.quatatec.browser.view.hmpage.my.HomePageController;
import com.quatatec.browser.view.hmpage.my.homelinkview.GroupDataView;
import com.quatatec.browser.view.hmpage.my.homelinkview.ItemView;
import com.quatatec.browser.view.hmpage.my.homelinkview.LinkItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomePageViewTest {

    private MainActivity activity;
    private GridView grid;
    /**
     * Down time for every grid touch in the class, so each gesture's events share one start.
     */
    private final long t0 = SystemClock.uptimeMillis();

    @Before
    public void startOnTheCellPage() throws Exception {
        // The home page's singletons and the cell table outlive a test; a device starts a new process.
        HomePageView.release();
        // The controller's static instance is cleared by reflection so the new activity gets a
        // fresh one.
        Field f = HomePageController.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // An empty cell table makes the home page seed its default cells again, Baidu, Wikipedia,
        // GitHub and Sina in that order.
        DbHelper.getInstance().getCellDao().deleteBuilder().delete();
        Host.prepare();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // A second of frames lets start-up finish before the pager moves.
        frames(1000);
        ((ViewPager) activity.findViewById(R.id.hp_container)).setCurrentItem(1, false);
        // A second of frames after the page change lets the pager settle before the grid is looked
        // up.
        frames(1000);
        grid = (GridView) activity.findViewById(R.id.cell_layer);
    }

    /** Animations run only while frames are drawn. */
    private void frames(int ms) {
        View root = activity.getWindow().getDecorView();
        // One bitmap the size of the window is reused for every frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // A 1000 ms request draws 63 frames, at t = 0, 16, up to 992.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    private void touch(int action, float x, float y) {
        // Event time is the current uptime while the down time stays t0; coordinates are in the
        // grid's own space.
        grid.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Holds a finger on the cell until the long press, then lifts it. */
    private void longPress(int cell) {
        View v = grid.getChildAt(cell);
        // The finger lands 10 px inside the cell's top-left corner.
        touch(MotionEvent.ACTION_DOWN, v.getLeft() + 10, v.getTop() + 10);
        // Held 800 ms, past the platform's long-press timeout, so edit mode starts before the
        // lift.
        frames(800);
        touch(MotionEvent.ACTION_UP, v.getLeft() + 10, v.getTop() + 10);
        frames(800);
    }

    private static String stored() {
        StringBuilder sb = new StringBuilder();
        for (CellEntity c : CellEntity.getAll()) sb.append(c.title).append(',');
        return sb.toString();
    }

    private int badge(int cell) {
        // Visibility of a cell's delete badge.
        return grid.getChildAt(cell).findViewById(R.id.item_delete).getVisibility();
    }

    @Test
    public void longPressShowsTheEditLayerAndDeleteBadges() {
        longPress(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottombar_edit_layer).getVisibility());
        // Cell 3 is checked to show that badges appear beyond the pressed cell.
        assertEquals(View.VISIBLE, badge(3));
    }

    @Test
    public void dragMovesTheCellAndTheOrderIsStored() {
        View from = grid.getChildAt(0), to = grid.getChildAt(2);
        float y = from.getTop() + 10;
        touch(MotionEvent.ACTION_DOWN, from.getLeft() + 10, y);
        // Holding 800 ms picks the cell up before the drag starts.
        frames(800);
        // The finger moves in 10 px steps from cell 0 to cell 2. Each step gets 50 ms of frames so
        // the grid can shift its cells.
        for (float x = from.getLeft() + 10; x <= to.getLeft() + 10; x += 10) {
            touch(MotionEvent.ACTION_MOVE, x, y);
            frames(50);
        }
        // A pause over the target lets the last shift settle before the release.
        frames(500);
        touch(MotionEvent.ACTION_UP, to.getLeft() + 10, y);
        frames(800);
        // Leaving edit mode through the layer stores the order. Baidu, dragged from first to
        // third, now follows Wikipedia and GitHub.
        activity.findViewById(R.id.bottombar_edit_layer).performClick();
        assertEquals("Wikipedia,GitHub,Baidu,Sina,", stored());
    }

    @Test
    public void deleteBadgeRemovesTheCell() {
        longPress(0);
        // Cell 1 is Wikipedia in the seeded order; its row must be gone from the table right after
        // the badge click.
        grid.getChildAt(1).findViewById(R.id.item_delete).performClick();
        frames(800);
        assertEquals("Baidu,GitHub,Sina,", stored());
        assertEquals(3, grid.getCount());
    }

    @Test
    public void tapOnTheEditLayerLeavesEditMode() {
        longPress(0);
        activity.findViewById(R.id.bottombar_edit_layer).performClick();
        frames(300);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottombar_edit_layer).getVisibility());
        assertEquals(View.INVISIBLE, badge(3));
        assertEquals(5, grid.getCount());
    }

    @Test
    public void tappedCellLoadsInTheTab() {
        // Item 1 is Wikipedia in the seeded order.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        frames(300);
        assertEquals("https://www.wikipedia.org/", activity.getDesk().getCurrentTab().getLoadingUrl());
    }

    @Test
    public void tappedLinkLoadsInTheTab() {
        ((ViewPager) activity.findViewById(R.id.hp_container)).setCurrentItem(0, false);
        frames(500);
        // g_one is a link on the pager's first page; the test expects it to load qq.com.
        activity.findViewById(R.id.g_one).performClick();
        frames(300);
        assertEquals("https://www.qq.com/", activity.getDesk().getCurrentTab().getLoadingUrl());
    }

    @Test
    public void cellTapStillLoadsAfterAnotherHomePageIsDestroyed() {
        // A second home page is built and destroyed. The state it releases must not stop this
        // page's cells from loading.
        new HomePageView(activity).destroy();
        tappedCellLoadsInTheTab();
    }

    private static LinkItemInfo link(String icon) {
        LinkItemInfo info = new LinkItemInfo();
        info.itemTitle = "QQ";
        info.itemIcon = icon;
        return info;
    }

    @Test
    public void onlyALinkWithoutIconGetsTheDefaultLogo() {
        // Both items come from the same layout, so only the icon given to init differs.
        ItemView plain = (ItemView) LayoutInflater.from(activity).inflate(R.layout.home_page_item, null);
        ItemView withIcon = (ItemView) LayoutInflater.from(activity).inflate(R.layout.home_page_item, null);
        plain.init(link(null));
        withIcon.init(link("icons/qq.png"));
        // With no icon, the image view gets a background logo; with an icon path it has none.
        assertNotNull(plain.findViewById(R.id.item_img).getBackground());
        assertNull(withIcon.findViewById(R.id.item_img).getBackground());
    }

    /** Lays out a link group 320 px wide, draws it, taps (x, y) and returns the indexes heard. */
    private List<Integer> tapGroup(int groupId, int links, float x, float y) {
        GroupDataView view = new GroupDataView(activity);
        // setCellList is expected to set the height in these layout params, which the layout call
        // then reads.
        view.setLayoutParams(new ViewGroup.LayoutParams(320, 0));
        List<LinkItemInfo> list = new ArrayList<>();
        for (int i = 0; i < links; i++) list.add(link(null));
        view.setCellList(groupId, list);
        view.layout(0, 0, 320, view.getLayoutParams().height);
        // Math.max keeps the bitmap at least 1 px tall, since a bitmap cannot have zero height.
        view.draw(new Canvas(Bitmap.createBitmap(320, Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        final List<Integer> heard = new ArrayList<>();
        view.setTouchListener((group, index) -> heard.add(index));
        // Down and up at one point and time make a tap; the listener hears the index of the link
        // under it.
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_UP, x, y, 0));
        return heard;
    }

    @Test
    public void linkGroupTapsOpenTheTappedLink() {
        float dp = activity.getResources().getDisplayMetrics().density;
        // a text group shorter than a row, and an empty icon group
        assertEquals("[0]", tapGroup(2, 2, 20 * dp, 10 * dp).toString());
        // Group 1 is an icon group; even with no links, a tap still reports one index.
        assertEquals(1, tapGroup(1, 0, 10, 10 * dp).size());
        // the lower part of the second icon row
        assertEquals("[5]", tapGroup(1, 15, 10, (24 + 86 + 68) * dp).toString());
        // the right padding of a text row
        assertEquals("[2]", tapGroup(2, 6, 318, 10 * dp).toString());
    }
}
