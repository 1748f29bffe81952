/*
 * Exercises MethodInvoker, which calls a method on a wrapped object from a spec string. The spec
 * is the method name followed by comma-separated parameter types, written as class names,
 * primitive names or the JVM letter Z for boolean. Successful calls give back the method's result.
 * Every failure shown here gives null instead of throwing.
 */
package com.quatatec.browser.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MethodInvokerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The calls SuggestionView makes on its ListView: hidden and inherited methods, typed specs. */
    @Test
    public void invokesHiddenAndInheritedMethodsBySpec() {
        ListView list = new ListView(ctx);
        MethodInvoker invoker = new MethodInvoker(list);
        ColorDrawable selector = new ColorDrawable(0xFFFF0000);

        // The full class name picks the Drawable parameter type.
        invoker.invoke("setSelector,android.graphics.drawable.Drawable", selector);
        assertSame(selector, list.getSelector());
        invoker.invoke("setEnabled,Z", false);
        assertFalse(list.isEnabled());
        // measureHeightOfChildren is not public API on ListView. Its int result comes back boxed
        // as an Integer.
        assertTrue(invoker.invoke("measureHeightOfChildren,int,int,int,int,int", 0, 0, -1, 100, -1) instanceof Integer);
    }

    @Test
    public void failuresGiveNull() {
        // A null target gives null.
        assertNull(new MethodInvoker(null).invoke("toString"));
        // TextView.showError is gone from newer platforms: the bookmark screens' call stays silent.
        assertNull(new MethodInvoker(new EditText(ctx)).invoke("showError"));
        // A parameter type that cannot be resolved gives null rather than an exception.
        assertNull(new MethodInvoker(new ListView(ctx)).invoke("setEnabled,no.such.Type", true));
    }
}
