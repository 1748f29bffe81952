/*
 * Lists entries from the server's catalogue, filled in when the cell manager reports back through
 * the two listener methods. The RecyclerView adapter shares mAddList, so new entries show once
 * they are added to that list and the adapter is notified.
 */
package com.quatatec.browser.view.hmpage.my.addhomecell;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.BaseActivity;
import com.quatatec.browser.db.helper.table.CellEntity;
import com.quatatec.browser.view.hmpage.my.HomePageController;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加快捷入口: lists the server's catalogue; tapping an entry's icon adds it to the home page or
 * takes it off again. MainActivity reloads the home cells when this screen returns.
 */
public class HomePageAddActivity extends BaseActivity implements NewCellListListener {

    private final List<AddCellItemInfo> mAddList = new ArrayList<>();
    private RecyclerView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage_add);
        // Set up front, so even a plain back press returns RESULT_OK to the caller.
        setResult(RESULT_OK);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.hp_add_title);
        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (RecyclerView) findViewById(R.id.hp_add_list);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list instance that onNewCellList() later fills, which is why
        // notifyDataSetChanged() is enough there.
        mListView.setAdapter(new AddCellRecycleAdapter(this, mAddList));
        // This activity is passed both as the context and as the listener that receives the
        // result.
        HomePageController.getInstance().getCellManager().loadNewCells(this, this);
    }

    /**
     * Flattens the groups into one list; entries already on the home page show as added.
     */
    @Override
    public void onNewCellList(AddGroupCellInfo info) {
        // Any code other than 200, or missing data, shows the failure toast and leaves the list as
        // it was.
        if (info.code != 200 || info.data == null) {
            onFailed();
            return;
        }
        for (AddGroupCellItemInfo group : info.data) {
            // Groups without entries are skipped, and each entry's flag is checked by URL against
            // the stored cells.
            if (group.groupData == null)
                continue;
            for (AddCellItemInfo item : group.groupData) {
                item.added = CellEntity.getInstance().existsByUrl(item.itemUrl);
                mAddList.add(item);
            }
        }
        mListView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onFailed() {
        Toast.makeText(this, R.string.hp_add_load_failed, Toast.LENGTH_SHORT).show();
    }
}
