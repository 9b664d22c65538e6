/*
 * Checks that the launcher reaches the main screen, with the right title, drawer rows and Recent
 * lectures. Each check reads what AppHost.launch leaves showing once the start page has loaded.
 */
package com.quasatix.anytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixrivia.app.R;
import com.quasatix.anytime.app.TAMainActivity;
import com.quasatix.anytime.view.listview.sticky.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenWithItsDrawer() {
        TAMainActivity main = AppHost.launch();

        assertEquals("Recent", main.getActionBar().getTitle());
        // Only rows with visible text are counted, so every drawer entry must show text for the
        // count to match drawer_items.
        List<String> drawer = AppHost.rows(((StickyListHeadersListView) main.findViewById(R.id.left_drawer)).getWrappedList());
        String[] items = main.getResources().getStringArray(R.array.drawer_items);
        assertEquals(items.length, drawer.size());
        // Rows 1, 9 and 21 read Recent, Login while logged out, and Help.
        assertTrue(drawer.get(1).startsWith("Recent"));
        assertTrue(drawer.get(9).startsWith("Login"));
        assertTrue(drawer.get(21).startsWith("Help"));
    }

    @Test
    public void recentShowsTheServiceNewestLectures() throws Exception {
        List<JsonElement> lectures = new ArrayList<>();
        try (FileReader reader = new FileReader("stubs/catalogue.json")) {
            JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("lectures").forEach(lectures::add);
        }
        // The lectures of the service's catalogue file, newest first, found by comparing their
        // "date" strings as text and reversing the order.
        lectures.sort(Comparator.comparing((JsonElement l) -> l.getAsJsonObject().get("date").getAsString()).reversed());

        List<String> rows = AppHost.pageRows(AppHost.launch());

        // The Recent page shows exactly 20 rows with text, and the first begins with the newest
        // lecture's title; on failure the message carries that row.
        assertEquals(20, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith(lectures.get(0).getAsJsonObject().get("title").getAsString()));
    }
}
