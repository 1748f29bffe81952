package com.quatatec.browser.db.helper.table;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quatatec.browser.db.helper.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkEntityTest {

    @Test
    public void visitedSitesAreKeptOnePerTopDomain() throws Exception {
        DbHelper.getInstance().getLinkDao().deleteBuilder().delete();
        Context ctx = RuntimeEnvironment.getApplication();
        LinkEntity links = LinkEntity.getInstance();
        // a site whose domain has no listed ending is stored without a top domain
        links.saveLink(ctx, "Example", "https://example.de/", null, null);
        links.saveLink(ctx, "News", "https://news.bbc.com/", null, null);
        links.saveLink(ctx, "Sport", "https://www.bbc.com/sport", null, null);

        List<LinkEntity> all = links.getAllByNum();
        assertEquals(2, all.size());
        assertEquals("News", all.get(0).title);
        assertEquals(1, all.get(0).num);
    }
}
