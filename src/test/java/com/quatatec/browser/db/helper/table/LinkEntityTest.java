/*
 * Checks against the app's database how LinkEntity stores visited sites. saveLink groups saves by
 * top domain, so two hosts of one domain share a single row, and saving again keeps the image
 * fields already stored on that row. Each test first deletes every link row through the DAO from
 * DbHelper, so the counts start from an empty table.
 */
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
        // Three saves leave two rows. The first site gets its own row without a top domain, and
        // the two hosts of the second domain fold into one row.
        assertEquals(2, all.size());
        // The first row from getAllByNum is the folded one. It still carries the title of its
        // first save and has num equal to 1.
        assertEquals("News", all.get(0).title);
        assertEquals(1, all.get(0).num);
    }

    @Test
    public void siteKeepsItsImageWhenSavedAgain() throws Exception {
        DbHelper.getInstance().getLinkDao().deleteBuilder().delete();
        LinkEntity site = new LinkEntity();
        site.url = "https://news.bbc.com/";
        site.topDomain = "bbc.com";
        site.imgUrl = "http://img.bbc.com/n.png";
        site.imgBase64 = "data:image/png;base64,AAAA";
        // The row is stored directly with both image fields set, so the saveLink call below finds
        // an existing row for the same top domain.
        LinkEntity.getInstance().saveEntity(site);
        // The assertions below show that this save, with null as its last two arguments, leaves
        // the stored imgUrl and imgBase64 in place.
        LinkEntity.getInstance().saveLink(RuntimeEnvironment.getApplication(), "Sport", "https://www.bbc.com/sport", null, null);

        LinkEntity kept = LinkEntity.getInstance().getAllByNum().get(0);
        assertEquals("http://img.bbc.com/n.png", kept.imgUrl);
        assertEquals("data:image/png;base64,AAAA", kept.imgBase64);
    }
}
