/*
 * Checks how the URL bar turns typed text into a URL, the two tap targets of a suggestion row, and
 * the starting load progress. Each test inflates the toolbar layout inside a plain activity and
 * wraps it in a ToolbarController before taking out the location bar. The suggestion test records
 * listener calls through a dynamic proxy and checks their order.
 */
package com.quatatec.browser.view.toolbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.quatatec.browser.R;

import com.quatatec.browser.db.SuggestionItem;
import com.quatatec.browser.search.SearchEngines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UrlInputViewTest {

    private UrlInputView inflateInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View toolbar = LayoutInflater.from(activity).inflate(R.layout.toolbar, null);
        // The controller is not kept; it is built only so it can set up the inflated views before
        // the bar is taken out.
        new ToolbarController(toolbar);
        return (UrlInputView) toolbar.findViewById(R.id.location_bar);
    }

    @Test
    public void addressesAreLoadedAndWordsAreSearched() {
        UrlInputView input = inflateInput();
        assertEquals("http://example.com/news", input.toUrl(" example.com/news "));
        // A URL with a scheme is kept as typed, inner space included, rather than searched.
        assertEquals("https://example.com/a b", input.toUrl("https://example.com/a b"));
        String search = SearchEngines.getDefault(input.getContext()).getSearchUrl("weather today");
        // Text with a space and no scheme becomes the default engine's search URL for that text.
        assertEquals(search, input.toUrl("weather today"));
        // A single word with no dot is searched too, not treated as a host.
        assertEquals(SearchEngines.getDefault(input.getContext()).getSearchUrl("weather"), input.toUrl("weather"));
    }

    @Test
    public void rowTapOpensAndArrowFillsTheBar() {
        UrlInputView input = inflateInput();
        final List<String> calls = new ArrayList<>();
        // Each listener method appends its name and returns null.
        SuggestionAdapter.SuggestionListener listener = (SuggestionAdapter.SuggestionListener) Proxy.newProxyInstance(
                SuggestionAdapter.SuggestionListener.class.getClassLoader(),
                new Class[]{SuggestionAdapter.SuggestionListener.class},
                (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        SuggestionItemView row = new SuggestionItemView(input.getContext(), input);
        SuggestionItem item = new SuggestionItem(SuggestionItem.SuggestionType.HISTORY_URL, 0, 1,
                "example.com", "Example", "example.com", false);
        // Binds a history row for example.com against the typed prefix "exa".
        row.bind(new SuggestionAdapter.Suggestion(item, "exa"), listener, false);
        ((Activity) input.getContext()).setContentView(row);
        ShadowLooper.idleMainLooper();

        // Child 0, the row body, opens the suggestion; child 1, the arrow, puts it in the bar for
        // editing.
        row.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        row.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("onItemClicked", "onItemEdited"), calls);
    }

    @Test
    public void progressClimbsFromTheShownValue() {
        UrlInputView input = inflateInput();
        input.setProgressState(10, 50, false);
        // With 10 as the first argument and 50 as the second, progress reads 11: one above the
        // first value, not 50.
        assertEquals(11, input.getLoadProgress());
    }
}
