/*
 * Opens two games from the latest list and checks that the history screen lists them newest first
 * with thumbnails. Reopening a row passes its stored record and header to the board. With nothing
 * viewed, the list holds only a header row that opens nothing.
 */
package net.vallevel.go4goClientFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

import stubserver.Launch;

/** The history of viewed games. */
public class HistoryTest extends WithServer {

    @Test
    public void historyListsViewedGamesNewestFirstWithThumbnailsAndReopensThem() throws Exception {
        HistoryActivity none = fromDrawer(R.id.nav_history, HistoryActivity.class);
        ListView empty = none.findViewById(R.id.historyGameList);
        // An empty history shows one header row as its only item.
        assertEquals(1, empty.getHeaderViewsCount());
        assertEquals(1, empty.getCount());
        Launch.await(() -> empty.getChildCount() == 1);
        touch(empty, 0);
        assertEquals(null, shadowOf(none).getNextStartedActivity());

        Go4GoActivity start = (Go4GoActivity) Launch.launch();
        // Opens the Harbour Cup game (row 2) and then the Lantern game (row 1), pausing over a
        // second after each. The Lantern game, viewed last, must then come first.
        for (int position : new int[] {2, 1}) {
            tapGame(start, position);
            follow(start, BoardActivity.class);
            Thread.sleep(1100);
        }

        HistoryActivity history = fromDrawer(R.id.nav_history, HistoryActivity.class);
        ListView list = history.findViewById(R.id.historyGameList);
        List<String> rows = rows(list, 2);
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("6th Lantern Title|2026-12-08|He Wei|9p|Baek Jisu|9p|6.5|W+3.5|1024|0|0"));
        assertTrue(rows.get(1), rows.get(1).startsWith("13th Harbour Cup|2026-12-07|"));
        Launch.await(() -> list.getChildCount() == 2
                && ((ImageView) list.getChildAt(1).findViewById(R.id.boardThumbnail)).getDrawable() != null);

        // Reopening from history marks the intent "local" and passes the saved record and the same
        // header string as the row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent board = shadowOf(history).getNextStartedActivity();
        assertEquals("yes", board.getStringExtra("local"));
        assertTrue(board.getStringExtra("sgf").startsWith("(;GM[1];B["));
        assertEquals(rows.get(0), board.getStringExtra("header"));
    }
}
