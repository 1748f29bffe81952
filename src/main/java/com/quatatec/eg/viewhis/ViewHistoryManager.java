/*
 * Keeps a back/forward history of SunView pages: each HistoryItem is a page of a SunViewPager, and
 * items plus currentIndex mark the shown one, with items after the current one dropped each time
 * insertItem adds one. A new URL may first go into tempItem, whose page is appended to the pager
 * but not to items. restoreTempView promotes it on progress 65 or more, on an error, or on commit.
 * Pager callbacks and goBack, goForward and goHome move currentIndex. updatePreloadWindow then
 * keeps nearby items active, and dispatchAction reports an action name to the listener. The list
 * serializes to Parcel bytes and back.
 */
package com.quatatec.eg.viewhis;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;

import com.caltanix.AppInjector;
import com.quatatec.browser.theme.ImmersiveMode;
import com.quatatec.browser.util.StringUtils;
import com.quatatec.eg.client.SunView;
import com.quatatec.eg.client.SunViewFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ViewHistoryManager {
    SunViewFactory viewSource;
    private SunViewPager pager;
    Context context;
    private HistoryItem tempItem;
    private ActivityManager activityManager;
    /**
     * Available-memory level under which goBack frees view memory; set in the constructor from the
     * system threshold.
     */
    private long lowMemThreshold;
    /**
     * Sizes of the window of active items kept by updatePreloadWindow; the default also bounds
     * trimItems.
     */
    private static int defaultKeepCount =9;
    private static int reducedKeepCount = 5; //必须小于 defaultKeepCount；

    /**
     * memory info 需要内存小于低内存线才认为需要回收
     */
    private ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    private List<HistoryItem> items = new ArrayList<>();
    /**
     * -1 means no current item; getCurrentItem then returns null.
     */
    private int currentIndex = -1;

    //可用于判断是否是从何种方式进入当前页，或者停滞界面等等
    private HistoryListener listener;

    /**
     * While true, dispatchAction and the pager's onPageScrolled do nothing; goHome sets it around
     * its openUrl call.
     */
    boolean suppressCallbacks =false;

    public interface HistoryListener {
        void onAction(String action);
    }

    /**
     * 移除错误提示view,和停止任务,该任务作为附加对象添加到Item
     */
    private Runnable removeErrorViewTask = new Runnable() {
        @Override
        public void run() {
            dispatchAction("removeItemErrorView");
        }
    };

    public ViewHistoryManager() {
        // Injection fills context and viewSource, so it must come before the next line reads
        // context.
        AppInjector.getInstance().getComponent().inject(this);
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        // The threshold plus half of it, with the extra clamped to 20..60 MiB. Example: a 128 MiB
        // threshold adds 60 MiB (188 total); a 32 MiB threshold adds 20 MiB (52 total).
        lowMemThreshold = memoryInfo.threshold + Math.max(Math.min(memoryInfo.threshold / 2, 60 << 20), 20 << 20);
        // Registration is undone only by destroy(false).
        EventBus.getDefault().register(this);

        pager = new SunViewPager(context);
        pager.setPageListener(new SunViewPager.PageListener() {
            @Override
            void onPageScrolled(int newPage) {
                if (suppressCallbacks) return;
                // Reselecting the current page shows it again. A jump of more than one page walks
                // through each index in between, so every page passed is shown and reported; for
                // example, going from 2 to 5 calls showPage for 3, 4 and 5.
                if (currentIndex == newPage) {
                    showPage(newPage);
                } else if (newPage >= 0) {
                    //当页面切换非当前前页、后页，中间的都完成postion变更
                    if (Math.abs(currentIndex - newPage) != 1 ) {
                        int temp = currentIndex;
                        while (temp != newPage) {
                            if (temp > newPage) temp--;
                            else temp++;
                            showPage(temp);
                        }
                    } else {
                        showPage(newPage);
                    }

                }
            }

            private void showPage(int newPage) {
                // The index changes first so the preload window centres on the new page; the
                // action name is goForward whatever the direction.
                currentIndex = newPage;
                updatePreloadWindow(false);
                // 记录返回到了哪一页
                dispatchAction("goForward");
                getCurrentItem().setPreloading(false);
                getCurrentItem().getView().onResume();
            }

            @Override
            void onScrollStart() {
                //切换
                stopCurrent();
            }

            /**
             * 如果view的后退键可以消费，就消费。
             */
            @Override
            boolean onEdgeHit(int direction) {
                // A negative direction asks whether the current view has its own back history, a
                // positive one its own forward history; zero falls back to the default.
                HistoryItem currentItem = getCurrentItem();
                if (currentItem == null || currentItem.getView() == null) {
                    return false;
                }

                // 处理当前view返回，需要首先判断，如果可以返回就执行返回而不是切换到前一个。
                if (direction < 0) {
                    return currentItem.getView().canGoBack();
                } else if (direction > 0) {
                    return currentItem.getView().canGoForward();
                } else {
                    return super.onEdgeHit(direction);
                }
            }

            @Override
            void onPageChanged(int direction) {
                // Forwards the pager's page change to goBack or goForward by its sign; zero does
                // nothing.
                if (direction < 0) {
                    goBack();
                } else if (direction > 0) {
                    goForward();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinChanged(ImmersiveMode.SkinChangedEvent event) {
        refreshItems();
    }

    private void refreshItems() {
        for (HistoryItem item : items) {
            item.applySkin();
        }
    }

    public SunViewFactory getViewSource() {
        return viewSource;
    }

    public SunViewPager getPager(){
        return pager;
    }

    public Context getContext() {
        return context;
    }

    /**
     * set our listener
     */
    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    /**
     * 当前浏览的view item
     */
    public HistoryItem getCurrentItem() {
        // Null before the first item, after destroy, or for any out-of-range index.
        if (currentIndex< 0 || currentIndex >= items.size()) {
            return null;
        }

        return items.get(currentIndex);
    }

    public void stopItemWithView(SunView view) {
        for (HistoryItem item : items) {
            if (item.getView() == view) {
                item.stop();
                break;
            }
        }
    }

    /**
     * Returns null for an empty URL. Any earlier temp item is destroyed first, so the slot is
     * free. The new type-1 item's page is appended to the pager, but the item stays out of items
     * until promoted.
     */
    public HistoryItem createItem(String url){
        if(StringUtils.isEmpty(url)){
            return null;
        }
        //close temp view first
        removeTempView();
        if(tempItem!=null){
            throw new IllegalArgumentException("mTempItem must be null");
        }
        HistoryItem item = HistoryItem.create(1, this);
        item.setUrl(url);
        setTempItem(item);
        pager.addPage(item.getLayout(), -1);
        return item;
    }

    public SunView getTempView(){
        HistoryItem item = tempItem;
        if(item==null){
            return null;
        }
        return item.getView();
    }

    /**
     * three steps:
     * 1.insert TempItem,2.release tempitem,3 trim items around current item
     * @param tView 即将加载到contentLayout的view
     * @return true if the temp item was inserted
     */
    private boolean restoreTempView(final SunView tView){

        // Succeeds only when a current item exists and tView is the temp item's own view. A temp
        // item without a view is discarded, while a mismatched view leaves it in place. On success
        // the temp item becomes the last and current item, far-left items are released, and the
        // pager jumps to it without animation.
        final HistoryItem tItem = tempItem;
        HistoryItem currentItem = getCurrentItem();
        if(currentItem==null){
            return false;
        }
        if(tItem==null || tItem.getView()==null){
            removeTempView();
            return false;
        }
        else
        {
            if(tItem.getView()!=tView){
                return false;
            }
            insertItem(tItem, -1,true);
            setTempItem(null);
            trimItems(true, false);
            pager.selectPage(currentIndex, false);
            dispatchAction("switchToTempItem");
        }
        return true;

    }

    private void setTempItem(HistoryItem item)
    {
        if(tempItem!=item){
            tempItem = item;
        }
    }

    private boolean attachRemoveTask(HistoryItem item){
        return item.attachTask(removeErrorViewTask);
    }

    /**
     * Adds an existing view as the page right after the current one, replacing any forward items,
     * without changing currentIndex; null, destroyed or already recorded views are ignored.
     */
    public void preloadView(SunView view) {

        if(view==null|| view.isDestroyed()){
            return;
        }
        // already in history
        if( containsView(view)){
            return;
        }

        HistoryItem item = HistoryItem.fromView(view, this);
        item.setPreloading(true);
        insertItem(item, -1,false);
        item.load();

        // 通知执行了预加载
        dispatchAction("addViewForPreload");
    }

    /**
     * Makes the item the new last and current page, releases items far to the left, jumps the
     * pager without animation and reports addView.
     */
    private void showItem(HistoryItem item){

        insertItem(item, -1, true);
        trimItems(true, false);
        pager.selectPage(currentIndex, false);
        dispatchAction("addView");
    }

    /**
     * Returns false without any change when url equals the current item's URL.
     */
    public boolean openUrl(String url, boolean absolute) {
        HistoryItem cItem = getCurrentItem();
        if(cItem!=null && url.equals(cItem.getUrl())){
            return false;
        }
        // absolute becomes true when it already is or, if false, when url is empty. It picks type
        // 2 over type 1, and a null url also sets bit 0x100 (absolute null gives 0x102).
        if (!absolute ? StringUtils.isEmpty(url) : absolute) {
            absolute = true;
        }
        int type = (absolute ? 2 : 1);
        if (url == null) {
            type |= 0x100;
        }
        HistoryItem item = HistoryItem.create(type, this);
        item.setUrl(url);
        showItem(item);
        return true;
    }

    private void trimItems(boolean trimLeft, boolean trimRight){
        trimItems(trimLeft,trimRight,defaultKeepCount);
    }

    /**
     * trimLeft saves and releases items more than keepCount before current; for example, current
     * 12 with keep 9 covers indices 3 down to 0. trimRight, checked only when trimLeft is false,
     * covers current + keepCount to the end.
     */
    private void trimItems(boolean trimLeft, boolean trimRight, int keepCount){
        //释放队列中多余的内存对象
        if(trimLeft){
            int start = currentIndex - keepCount;
            for(int i = start;i >=0; i--){
                items.get(i).saveState(true);
            }
        }
        else if(trimRight){
            int end = currentIndex + keepCount;
            int size  = items.size();
            for(int i =end;i<size;i++){
                items.get(i).saveState(true);
            }

        }

    }

    /**
     * Keeps a window of keepCount items around the current index active
     * (see {@link HistoryItem#activate(int)}) and releases all others.
     * The window is shifted so that it stays inside the list.
     */
    private void updatePreloadWindow(boolean reduced){

        int keepCount = defaultKeepCount;
        if( reduced){
            keepCount = reducedKeepCount;
        }
        int startIndex =0;
        // With keep 9 (half 4) and 20 items, current 10 keeps 6..14, current 18 keeps 11..19, and
        // current 3 or 4 keeps 0..8; lists of keepCount or fewer items stay fully active.
        int keepHalf = keepCount / 2;
        int itemCount = items.size();
        int endIndex = itemCount-1;
        if(itemCount >keepCount){
            if(currentIndex > keepHalf){
                startIndex = currentIndex - keepHalf;
                if(currentIndex < endIndex-keepHalf){
                    endIndex = currentIndex + keepHalf;
                }
                else{
                    startIndex = endIndex - keepHalf*2;
                }
            }
            else{
                startIndex = 0;
                endIndex =  startIndex + keepHalf*2;
            }
        }
        for(int it=0; it<itemCount;it++){
            HistoryItem item = items.get(it);
            if(it<startIndex || it>endIndex){
                item.saveState(true);


            }else {
                item.activate(it);
            }

        }
    }

    private void removeItemsAfterCurrent() {
        int size = items.size() - 1;
        // Remove all items after the current index, so the forward button
        // won't be enabled.
        if (currentIndex >= 0 && currentIndex < size) {
            // Removes from the end so the remaining indices stay valid, destroying each removed
            // item; nothing is removed while currentIndex is -1 or already last.
            for (int i = size; i >= currentIndex + 1; i--) {
                HistoryItem item = items.remove(i);
                item.destroy();
            }
        }
        // Remove the forward history of the current item
        HistoryItem item = getCurrentItem();
        if (item != null) {
            item.getView().setForwardAllowed(false);
        }
    }

    /**
     * Appends the item after dropping forward items and adds its page at currentIndex + 1. With
     * insertToLast the new item becomes current. Unless position is 0, it must then be the last
     * index, or an IllegalArgumentException reports position, index and size; position is used
     * only in that check.
     */
    private boolean insertItem(HistoryItem item, final int position, boolean insertToLast) {
        //删除当前之后的任务
        removeItemsAfterCurrent();

        items.add(item);

        pager.addPage(item.getLayout(), currentIndex+1);

        if(insertToLast ){
            currentIndex ++;
            int size1  = items.size();

            if((position!=0) && (currentIndex!=size1-1)){

                String msg="fatal pos:" +position+" curIdx:"+currentIndex+" itemS:"+size1;

                throw new IllegalArgumentException(msg);

            }
        }

        return true;
    }

     /**
     * commit temp view
     */
    public void commitTempView(SunView view){

        // Loads the current item, then promotes the temp item only if view is its own view.
        final HistoryItem currentItem = getCurrentItem();
        if (currentItem != null) {
            currentItem.load();
        }
        restoreTempView(view);
    }

    /**
     * True when an earlier item exists; otherwise defers to the current view's own back history,
     * and is false with no current item or view.
     */
    public boolean hasBackHistory() {
        if (currentIndex > 0) {
            return true;
        } else {
            HistoryItem item = getCurrentItem();
            if (item == null) {
                return false;
            }
            if (item.getView() == null) {
                return false;
            }
            return item.getView().canGoBack();
        }
    }

    public boolean hasForwardHistory() {
        if (currentIndex < items.size() - 1) {
            return true;
        } else {
            HistoryItem item = getCurrentItem();
            if (item == null) {
                return false;
            }
            if (item.getView() == null) {
                return false;
            }
            return item.getView().canGoForward();
        }
    }

    /**
     * True only when the last item is pending and sits right after the current one.
     */
    public boolean hasPendingItem() {
        int size = items.size();
        return currentIndex == size - 2 && items.get(size - 1).isPending();
    }

    /**
     * Removes and destroys the last item only if it is pending; the list must not be empty, as
     * items.get(-1) throws.
     */
    public boolean discardPending() {
        int size = items.size();
        int index = size - 1;
        HistoryItem item = items.get(index);
        if (item.isPending()) {
            items.remove(index);
            item.destroy();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the pager is busy, when navigation happens by page, or when there is
     * nowhere to go, and false when the current view went back inside itself. A current item is
     * required. Memory info is refreshed so that freeMemory runs when memory is low or below the
     * threshold.
     */
    public boolean goBack() {

                if (isPagerBusy())
                    return true;

                    // may be low memory, so get more memory information
                    activityManager.getMemoryInfo(memoryInfo);

                    final SunView view = getCurrentItem().getView();

                if (view.canGoBack()) {
                    removeTempView();

                            view.goBack();
                            if (memoryInfo.lowMemory || (memoryInfo.availMem < lowMemThreshold)) {
                                view.freeMemory();
                            }
                            return false;
                } else if (currentIndex > 0) {
                            //回收当前资源
                    removeTempView();

                    view.stopLoading();
                    view.stopTasks();
                    pager.showPrevious();
                }

                if (memoryInfo.lowMemory || (memoryInfo.availMem < lowMemThreshold)) {
                    view.freeMemory();
                }
                    return true;

    }

    /**
     * Same contract as goBack without the memory check: false only when the view went forward
     * inside itself.
     */
    public boolean goForward() {
        if (isPagerBusy()) {
            return true;
                }

        final SunView view = getCurrentItem().getView();
        if (view.canGoForward()) {
            removeTempView();
            view.goForward();
            return false;
        } else if (currentIndex < items.size() - 1) {
            //回收当前资源
             removeTempView();
            view.stopLoading();
            view.stopTasks();
            pager.showNext();
        }
        return true;
                }

    private boolean isPagerBusy(){
        return pager.isScrolling();

    }

    /**
     * Does nothing while the pager scrolls or without a current item. If the current view is home,
     * it is stopped and sent action 1. Otherwise a home item is opened with callbacks suppressed,
     * so showItem's addView and any pager scroll callback during openUrl are not reported. A
     * single addHome action follows once the old view is stopped.
     */
    public void goHome() {
        if(isPagerBusy()){
 	return;
        }
                    final HistoryItem item = getCurrentItem();

        if(item==null){
            return;
        }
                    // Captured before openUrl changes the current item, so the stop calls below
                    // reach the page being left.
                    SunView view = item.getView();

        if (item.getView().isHome()) {
            // current view is already home
            stopCurrent();
            item.getView().performAction(1);
        } else {
            suppressCallbacks =true;
            openUrl("homeUrl", true);
            suppressCallbacks =false;
            removeTempView();

            view.stopLoading();
            view.stopTasks();
            pager.selectPage(currentIndex, false);
            // Record this operation
            dispatchAction("addHome");
        }

    }

    /**
     * A null current item is allowed only for destroy; any other action then throws with index and
     * size. Otherwise the current item is activated at its index and must have a view or an error
     * view, and its layout leaves preDraw mode before the listener hears the action.
     */
    void dispatchAction(String action) {
        if(suppressCallbacks){
            return;
        }
        HistoryItem item = getCurrentItem();
        if(item==null){
            if(!action.equals("destroy")){
                    throw new NullPointerException("can not be null "+"curidx:"+currentIndex+" size:"+items.size());
            }

        }
        else{
            item.activate(currentIndex);
            if(item.getView()==null && item.getErrorView()==null){
                throw new NullPointerException("can not be null "+"curidx:"+currentIndex+" size:"+items.size());
            }
            item.getLayout().setPreDraw(false);
        }
        if (listener != null) {
            listener.onAction(action);
            }
        }

    /**
     * clear temp item and stop the current item
     */
    public void stopCurrent(){
        removeTempView();

        final HistoryItem item = getCurrentItem();
        if(item==null){
            return;
        }
        final SunView view = item.getView();
        if(view==null){
            return;
        }

        view.stopLoading();
        view.stopTasks();
    }


    public void onPageStarted(SunView  view, String url){
        attachRemoveTask(getCurrentItem());
    }

    /**
     * Error handling here applies only without a temp item and when the current item shows an
     * error view. Progress 1 to 79 clears hasError and progress above 70 attaches the removal
     * task, so 75 does both. At 65 or more, the temp item is promoted if view is its own.
     */
    public void onProgressChanged(SunView  view, int newprogress) {
        if (tempItem == null) {
            HistoryItem item = getCurrentItem();
            if(item.getErrorView()!=null){
                if (item.hasError && newprogress > 0 && newprogress < 80) {
                    item.hasError = false;
                }

                if (newprogress > 70) {
                    // remove the error view
                    attachRemoveTask(item);
                }
            }

        }

        if (newprogress >= 65) {
            restoreTempView(view);
        }
    }

    /**
     * A temp item gets the error view and is promoted at once. Otherwise the error view is added
     * only if the failing view is current and shows none yet, and hasError is set for that view
     * either way. Both paths end by stopping the current item.
     */
    public void onReceiveError(SunView  view, String failingUrl) {
        if (tempItem != null) {
            tempItem.showError(viewSource.getSunView(4), failingUrl);
            tempItem.hasError = true;
            restoreTempView(view);
        } else {
            HistoryItem item = getCurrentItem();

            if (item.getView() == view) {
                // 如果已经显示错误页，则不干预
                if (item.getErrorView() == null) {
                    item.showError(viewSource.getSunView(4), failingUrl);
                    dispatchAction("onReceiveError");
                }
                item.hasError = true;
            }
        }
        stopCurrent();
    }

    /**
     * save history item
     * @return non null byte arry
     */
    public  byte[] saveState() {

 		// Bundle keys are currentIdx, mCurrentUrl, mCurrentTitle, mItemsSize and
 		// historyitem0..N-1, each from item.saveState(false); restoreState reads the same keys.
 		Bundle state = new Bundle();
        // Save current index
        state.putInt("currentIdx", currentIndex);
        // save current title and url

                SunView  view = getCurrentItem() != null ? getCurrentItem().getView() : null;
                if (view != null) {
                    String url = view.getUrl();
                    if (url != null) {
                        state.putString("mCurrentUrl", url);
                    }
                    String title = view.getTitle();
                    if (title != null) {
                        state.putString("mCurrentTitle", title);
                    }
                }
        // Save number of items
        int size = items.size();
                state.putInt("mItemsSize", size);
        // Save each individual item
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                HistoryItem item = items.get(i);
                Bundle b = item.saveState(false);
                state.putBundle("historyitem" + i, b);
            }
        }

                Parcel targetParcel = Parcel.obtain();
                // The Bundle is flattened into a pooled Parcel whose bytes are copied out before
                // the Parcel is recycled.
                state.writeToParcel(targetParcel, 1);
                byte[] containerBytes = targetParcel.marshall();
                targetParcel.recycle();

        return containerBytes;
    }
    /**
     * @param state Non null bytes array
     */
    public void restoreState(byte[] state) {

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(state, 0, state.length);
        //字节数组到内存布局
        //还原位置
        parcel.setDataPosition(0);

        // unmarshall leaves the read position at the end, so it was reset to 0 before this read; a
        // null bundle ends the restore after recycling.
        Bundle bundle = parcel.readBundle();
        if (bundle == null) {
            parcel.recycle();
            return;
        }
        try{
            if (!bundle.isEmpty()) {

            // Items are appended to the existing list and pager, each page at its own index.
            currentIndex = bundle.getInt("currentIdx");
            bundle.getString("mCurrentUrl");
            bundle.getString("mCurrentTitle");
            // Restore all the state for each HistoryItem
            int itemCount = bundle.getInt("mItemsSize");
            if (itemCount > 0) {
                for (int i = 0; i < itemCount; i++) {
                    HistoryItem item = HistoryItem.fromBundle(bundle.getBundle("historyitem" + i), this);
                    items.add(item);
                    pager.addPage(item.getLayout(), i);
                }
            }

            // Only a non-empty history with a valid stored index is reported, windowed and
            // selected; the pager jump is posted 20 ms later without animation.
            if( (itemCount > 0) && (currentIndex >=0 )){
                // 恢复完成
                dispatchAction("restore");
                updatePreloadWindow(false);
                //不带动画跳到当前页
                pager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pager.selectPage(currentIndex,false);
                    }
                },20);

                }
            }

        }catch (Exception e){
            // Any exception is printed and dropped, and the Parcel is still recycled below.
            e.printStackTrace();
        }

        parcel.recycle();
    }

    /**
     * clear pending and clear item in items cache
     */
    public void destroy(boolean onlyDestroy) {

        // Destroys the temp item and every item from the end, then sets currentIndex to -1 so the
        // final destroy action passes dispatchAction's null check. With onlyDestroy false, the
        // context is also cleared and the event bus registration removed.
        removeTempView();

        int size = items.size() - 1;
        for (int i = size ; i >= 0; i--) {
            HistoryItem item = items.remove(i);
            item.destroy();
        }

        currentIndex = -1;
        if (!onlyDestroy) {
            context =null;
            EventBus.getDefault().unregister(this);
        }
        dispatchAction("destroy");
    }

    public void removeTempView(){
        final HistoryItem item  = tempItem;
        if(item==null){
            return;
        }
        final SunView view = item.getView();
        // The view is detached from its parent before the item is destroyed and the slot cleared.
        if (view!=null && view.getView().getParent() != null) {
            ((ViewGroup)view.getView().getParent()).removeView(view.getView());
        }
        item.destroy();
        setTempItem(null);

    }

    public void reloadCurrent() {
        getCurrentItem().reload();
    }

    /**
     * The temp item's progress wins while one exists; otherwise a current item is required.
     */
    public int getProgress(){
        if(tempItem!=null){
            return tempItem.getProgress();
        }
        return getCurrentItem().getProgress();
    }

    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public SunView getView(int position) {
        if (items == null) return null;

        if (position < 0 || position >= items.size()) return null;

        HistoryItem i = items.get(position);
        if (i != null) {
            return i.getView();
        }

        return null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * a disabled preload keeps fewer items active
     */
    public void setPreloadEnabled(boolean enable) {
        // Disabling shrinks the active window from 9 items to 5.
        updatePreloadWindow(!enable);
    }

    /**
     * test if a view has record in our history
     */
    public boolean containsView(SunView view){
        // Matches by identity against each item's source view, not its current view.
        for (HistoryItem item : items) {
            if (item.getSourceView() == view) {
                return true;
            }
        }

        return false;
    }

}
