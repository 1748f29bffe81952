/*
 * Checks the round trip of a tab's saved state through TabStateFile. A Bundle is parcelled to
 * bytes and written under tab id 3. Loading it back gives a snapshot whose bytes, URL and title
 * match. After deletion, loading the same id gives null.
 */
package com.quatatec.browser.tabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabStateFileTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void writtenStateLoadsBackWithItsUrlAndTitle() throws Exception {
        // Laid out like ViewHistoryManager.saveState.
        Bundle state = new Bundle();
        // The snapshot's url and title are expected to be read from these two keys inside the
        // written bytes.
        state.putString("mCurrentUrl", "http://example.com/");
        state.putString("mCurrentTitle", "Example");
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        // marshall hands back its own byte array, so recycling the parcel afterwards leaves the
        // bytes intact.
        parcel.recycle();

        // The false flag passed to write is the same one given to fileNameFor, which names tab 3's
        // file tab3 in that case.
        TabStateFile.write(3, bytes, context, false);
        TabStateFile.TabSnapshot snapshot = TabStateFile.load(3, context);
        assertArrayEquals(bytes, snapshot.state);
        assertEquals("http://example.com/", snapshot.url);
        assertEquals("Example", snapshot.title);
        assertEquals("tab3", TabStateFile.fileNameFor(false, 3));

        // Once the file is deleted, load gives null rather than an empty snapshot.
        TabStateFile.delete(3, context, false);
        assertNull(TabStateFile.load(3, context));
    }
}
