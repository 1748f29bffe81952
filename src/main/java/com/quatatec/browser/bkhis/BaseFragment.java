package com.quatatec.browser.bkhis;

import android.app.Fragment;

/**
 * Page of the bookmarks/history screen; BHActivity offers Back to the shown page first.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Returns true when the page handled Back itself.
     */
    public boolean onBackPressed() {
        // By default Back is not consumed, so BHActivity handles it.
        return false;
    }
}
