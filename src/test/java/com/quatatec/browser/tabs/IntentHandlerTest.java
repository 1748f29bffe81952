/*
 * Feeds intents to IntentHandler and records what reaches its Delegate: the URL of a view intent
 * and the OpenType chosen from the EXTRA_APPLICATION_ID package and the create_new_tab extra. The
 * delegate counts any package other than the app's own as external, and that decides between
 * reusing a desk and replacing the current one.
 */
package com.quatatec.browser.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentHandlerTest {

    /**
     * Set only by processUrlViewIntent, so both stay null until a view intent gets through.
     */
    private String url;
    private IntentHandler.OpenType type;

    private final IntentHandler handler = new IntentHandler(new IntentHandler.Delegate() {
        @Override
        public void processUrlViewIntent(String u, IntentHandler.OpenType t, String packageName, Intent intent) {
            url = u;
            type = t;
        }

        @Override
        public void processWebSearchIntent(String query, String packageName) {
        }

        @Override
        public boolean isExternalViewIntent(String packageName, Intent intent) {
            return !TextUtils.equals(packageName, "com.quatatec.browser");
        }
    });

    /**
     * Every intent built here views the same address and differs only in the sender's package.
     */
    private static Intent view(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"));
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName);
        return intent;
    }

    @Test
    public void viewIntentsReachTheDelegateWithHowToOpenThem() {
        handler.onNewIntent(view("com.other.app"));
        assertEquals("http://example.com/", url);
        assertEquals(IntentHandler.OpenType.REUSE_APP_ID_MATCHING_ELSE_NEW_DESK, type);

        handler.onNewIntent(view("com.quatatec.browser"));
        assertEquals(IntentHandler.OpenType.CLOBBER_CURRENT_DESK, type);

        // The create_new_tab extra overrides the own-package case and asks for a new desk instead.
        handler.onNewIntent(view("com.quatatec.browser").putExtra("create_new_tab", true));
        assertEquals(IntentHandler.OpenType.OPEN_NEW_DESK, type);
    }

    @Test
    public void otherIntentsAreNotRouted() {
        // ACTION_MAIN makes onNewIntent return false without calling the delegate, so type stays
        // null.
        assertFalse(handler.onNewIntent(new Intent(Intent.ACTION_MAIN)));
        assertNull(type);
    }
}
