/*
 * Checks that RemoteDataSource reads both the cell catalogue and the update record from the server
 * address set on it. A local DataServer is started with tab-separated records, and its URL is
 * passed in through a static setter. Two fresh instances then fetch and parse the data
 * synchronously, and the teardown clears the setter again.
 */
package com.quatatec.browser.view.hmpage.my;

import static org.junit.Assert.assertEquals;

import com.quatatec.browser.update.UpdateVersionResult;
import com.quatatec.browser.view.hmpage.my.addhomecell.AddCellItemInfo;
import com.quatatec.browser.view.hmpage.my.addhomecell.AddGroupCellInfo;
import com.quatatec.stub.DataServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RemoteDataSourceTest {

    private DataServer server;

    @After
    public void tearDown() {
        server.stop();
        // The address is set on the class, not on an instance, so it is cleared here to keep later
        // tests away from this stopped server.
        RemoteDataSource.setServer(null);
    }

    @Test
    public void catalogueAndVersionComeFromTheConfiguredServer() throws Exception {
        server = new DataServer(Arrays.asList(
                "group\t1\tNews\tDaily news\t",
                "item\tu1\tBBC\tWorld news\thttps://www.bbc.com/\t",
                "item\tu2\tReuters\tWire\thttps://www.reuters.com/\t",
                "group\t2\tTools\tHandy\t",
                "item\tu3\tGitHub\tCode\thttps://github.com/\t",
                "version\t7\t1.7\tFixes\t/sun-1.7.apk")).start(0);
        RemoteDataSource.setServer(server.url());

        // toBlocking().single() waits for the one emitted result, so the assertions run only after
        // the fetch has finished.
        AddGroupCellInfo cells = new RemoteDataSource().getGroupItems(0).toBlocking().single();
        assertEquals(200, cells.code);
        assertEquals(2, cells.data.size());
        assertEquals("Tools", cells.data.get(1).groupName);
        // Item lines join the latest group line above them: News holds u1 then u2, so index 1 of
        // group 0 is Reuters.
        AddCellItemInfo item = cells.data.get(0).groupData.get(1);
        assertEquals("u2", item.itemId);
        assertEquals("https://www.reuters.com/", item.itemUrl);

        UpdateVersionResult version = new RemoteDataSource().getVersionInfo("com.quatatec.browser", "preload")
                .toBlocking().single();
        assertEquals(200, version.getCode());
        assertEquals(7, version.getData().VersionCode);
        // The apk path comes back as written in the record, not joined with the server address.
        assertEquals("/sun-1.7.apk", version.getData().AppUrl);
    }
}
