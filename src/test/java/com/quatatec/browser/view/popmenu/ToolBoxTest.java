package com.quatatec.browser.view.popmenu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.quatatec.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolBoxTest {

    @Test
    public void eachToolCallsItsAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        PopMenuActionListener listener = (PopMenuActionListener) Proxy.newProxyInstance(
                PopMenuActionListener.class.getClassLoader(), new Class[]{PopMenuActionListener.class},
                (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        int[] ids = {R.id.menu_find_inpage, R.id.menu_drawpicture1, R.id.menu_light_always_setting};
        for (int id : ids) {
            new ToolBox(activity, listener);
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("onFindInPage", "onDrawPicture", "onAlwaysLightClick"), calls);
    }
}
