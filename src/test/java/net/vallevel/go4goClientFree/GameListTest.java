/*
 * Checks Go4GoActivity's game lists against the stub server. These lists include latest, popular,
 * finals, a day's games, and searches by player, tournament or pair of players. Lists opened by a
 * search get the search type and ids as intent extras. Titles and subtitles follow the search and
 * any filter. Paging, pull-to-refresh and their failures are driven by calling the list's private
 * scroll and refresh listeners directly. Stopping and restarting the server makes loads fail or
 * succeed. Tapping a row fetches the record before BoardActivity starts, and the list stays
 * disabled until that fetch ends.
 */
package net.vallevel.go4goClientFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Launch;

/** The game lists of Go4GoActivity and opening a game from them. */
public class GameListTest extends WithServer {

    /**
     * Builds the list with search_type and two int extras. Callers needing one id pass "" and 0 as
     * the second pair.
     */
    private static Go4GoActivity search(int type, String key1, int value1, String key2, int value2) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Go4GoActivity.class)
                .putExtra("search_type", type).putExtra(key1, value1).putExtra(key2, value2);
        return Robolectric.buildActivity(Go4GoActivity.class, intent).setup().get();
    }

    private static ListView list(Go4GoActivity activity) {
        return activity.findViewById(R.id.gameList);
    }

    private static CharSequence subtitle(Go4GoActivity activity) {
        return activity.getSupportActionBar().getSubtitle();
    }

    /** Scrolls a finger's way to the last rows of the first page, as paging sees it. */
    private static void scrollToTheEnd(ListView list) {
        // The list's private scroll listener is fetched by reflection so that paging sees the same
        // calls a real scroll makes.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible 16 plus 5 visible reaches 21, the count of 20 game rows plus the loading
        // row, so the listener sees the end of the list.
        scroll.onScroll(list, 16, 5, list.getCount());
    }

    /** The pull-to-refresh action of the list's swipe layout. */
    private static SwipeRefreshLayout.OnRefreshListener pull(Go4GoActivity activity) {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.game_list_swipe_refresh_layout);
        // The layout's private refresh listener is fetched so that a pull can be triggered without
        // a gesture.
        return ReflectionHelpers.getField(refresh, "mListener");
    }

    /** Picks the filter dialog's value at the given position and confirms. */
    private static void filter(Go4GoActivity activity, int value) {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.filter_number_picker)).setValue(value);
        dialog.findViewById(R.id.filter_ok_button).performClick();
    }

    @Test
    public void latestGamesShowNewestFirst() throws Exception {
        Go4GoActivity activity = (Go4GoActivity) Launch.launch();
        List<String> rows = rows(list(activity), 20);
        assertEquals(20, rows.size());
        assertEquals("Latest games", activity.getTitle().toString());
        // Each row string is the '|'-joined header: event, date, black, rank, white, rank, komi,
        // result, game id, and so on.
        assertTrue(rows.get(0).startsWith("1st Star Cup|2026-12-09|Yamashita Akira|9p|Ma Lin|9p|6.5|B+2.5|1025|"));
        View row = list(activity).getAdapter().getView(0, null, list(activity));
        assertEquals("Black: Yamashita Akira 9p", ((TextView) row.findViewById(R.id.blackSide)).getText().toString());
        assertEquals("2026-12-09 B+2.5 Komi 6.5", ((TextView) row.findViewById(R.id.otherInfo)).getText().toString());
        // With game_list_hide_results on, a newly built row shows "?" in place of the result.
        BoardTest.prefs().edit().putBoolean("game_list_hide_results", true).commit();
        row = list(activity).getAdapter().getView(0, null, list(activity));
        assertEquals("2026-12-09 ? Komi 6.5", ((TextView) row.findViewById(R.id.otherInfo)).getText().toString());
    }

    @Test
    public void popularGamesPutTheMostFetchedFirst() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Fetching this game's record twice through the stub server makes the River Cup final
            // the first of the popular games.
            try (InputStream in = new URL("http://www.baduk.example/go/myjson/200/0/1003").openStream()) {
                in.readAllBytes();
            }
        }
        Go4GoActivity activity = fromDrawer(R.id.nav_popular, Go4GoActivity.class);
        List<String> rows = rows(list(activity), 20);
        assertEquals("Popular games", activity.getTitle().toString());
        assertTrue(rows.get(0).startsWith("8th River Cup, Final|2025-05-11|"));
    }

    @Test
    public void finalsFilterByYear() throws Exception {
        Go4GoActivity activity = fromDrawer(R.id.nav_final, Go4GoActivity.class);
        // Before any filter, the finals list holds 6 rows. Filtering to 2025 leaves the 3 finals
        // dated that year.
        assertEquals(6, rows(list(activity), 6).size());
        assertEquals("Finals", activity.getTitle().toString());
        filter(activity, 2025);
        List<String> rows = rows(list(activity), 3);
        assertEquals(3, rows.size());
        for (String row : rows) {
            assertTrue(row, row.contains(", Final|2025-"));
        }
    }

    @Test
    public void dateFromThePickerOpensThatDaysGames() throws Exception {
        Go4GoActivity start = (Go4GoActivity) Launch.launch();
        NavigationView drawer = start.findViewById(R.id.nav_view);
        start.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_date));
        Launch.await(() -> start.getSupportFragmentManager().findFragmentByTag("fragment_date_picker") != null);
        DialogFragment picker = (DialogFragment) start.getSupportFragmentManager().findFragmentByTag("fragment_date_picker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePicker months start at 0, so 11 is December and the search date becomes 20261201.
        dialog.updateDate(2026, 11, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Go4GoActivity activity = follow(start, Go4GoActivity.class);
        assertEquals("20261201", activity.getIntent().getStringExtra("search_date"));
        List<String> rows = rows(list(activity), 3);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).contains("|2026-12-01|"));
        assertEquals("Games of the day", activity.getTitle().toString());
    }

    @Test
    public void playerGamesFilterByYear() throws Exception {
        Go4GoActivity activity = search(4, "playerID", 5, "", 0);
        assertEquals(9, rows(list(activity), 9).size());
        assertEquals("Baek Jisu", activity.getTitle().toString());
        // The subtitle gives the game count. After filtering, it is prefixed with the chosen year
        // or edition.
        assertEquals("9 games", subtitle(activity).toString());
        filter(activity, 1);
        assertEquals(3, rows(list(activity), 3).size());
        assertEquals("Year 2025 - 3 games", subtitle(activity).toString());
    }

    @Test
    public void tournamentGamesFilterByEdition() throws Exception {
        Go4GoActivity activity = search(5, "tournamentID", 1, "", 0);
        assertEquals(5, rows(list(activity), 5).size());
        assertEquals("Sample Cup", activity.getTitle().toString());
        filter(activity, 2);
        List<String> rows = rows(list(activity), 2);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("22nd Sample Cup"));
        assertEquals("22nd - 2 games", subtitle(activity).toString());
    }

    @Test
    public void gamesBetweenTwoPlayers() throws Exception {
        Go4GoActivity activity = search(6, "pid1", 5, "pid2", 40);
        List<String> rows = rows(list(activity), 5);
        assertEquals(5, rows.size());
        assertEquals("Baek Jisu vs He Wei", activity.getTitle().toString());
        assertEquals("5 games", subtitle(activity).toString());
        for (String row : rows) {
            assertTrue(row, row.contains("|Baek Jisu|") && row.contains("|He Wei|"));
        }
    }

    @Test
    public void scrollingLoadsTheNextPageAndRefreshStartsOver() throws Exception {
        Go4GoActivity activity = (Go4GoActivity) Launch.launch();
        ListView list = list(activity);
        rows(list, 20);
        scrollToTheEnd(list);
        // The second page adds 5 rows to the first 20, after which the loading row is removed
        // because nothing is left.
        assertEquals(25, rows(list, 25).size());
        assertEquals(0, list.getFooterViewsCount());

        SwipeRefreshLayout.OnRefreshListener pull = pull(activity);
        pull.onRefresh();
        // Refreshing starts over at the first page, so the loading row comes back and the list
        // drops to 20 rows.
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(20, rows(list, 20).size());

        server.stop();
        // lastRefreshTime is zeroed so that the second pull, coming right after the first, runs
        // against the stopped server and raises network_error_message.
        ReflectionHelpers.setField(activity, "lastRefreshTime", 0L);
        pull.onRefresh();
        Launch.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.network_error_message), shadowOf(error).getMessage().toString());
        // The server is restarted on a free port and set as proxy again so that the later stop in
        // the base class has a running server.
        server.start(0);
        server.useAsProxy();
    }

    @Test
    public void aPlayersGamesThatFailedToLoadCanBeFilteredOrRefreshed() throws Exception {
        server.stop();
        Go4GoActivity activity = search(4, "playerID", 5, "", 0);
        Launch.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Opening the filter while nothing has loaded must not stop the test. A refresh after the
        // restart then loads all 9 games.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        server.start(0);
        server.useAsProxy();
        pull(activity).onRefresh();
        assertEquals(9, rows(list(activity), 9).size());
    }

    @Test
    public void theLastGameOfOneOverAPageLoadsToo() throws Exception {
        serveFirst(21, 165);
        ListView list = list((Go4GoActivity) Launch.launch());
        rows(list, 20);
        scrollToTheEnd(list);
        // With 21 games served, the second page holds a single game. It still loads and the
        // loading row goes away.
        assertEquals(21, rows(list, 21).size());
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void aHeaderWithoutATagShowsTheOtherFields() throws Exception {
        answerAll("{\"total\":\"1\",\"games\":[{\"gid\":\"7\",\"pid_b\":\"1\",\"pid_w\":\"2\","
                + "\"sgf_header\":\"EV[Cup]DT[2026-01-01]PB[Black]PW[White]WR[2p]KM[6.5]RE[B+R]\"}]}");
        ListView list = list((Go4GoActivity) Launch.launch());
        // A missing BR tag becomes "?" for the black rank. The last three fields come from gid,
        // pid_b and pid_w.
        assertEquals("Cup|2026-01-01|Black|?|White|2p|6.5|B+R|7|1|2", rows(list, 1).get(0));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Black: Black ?", ((TextView) row.findViewById(R.id.blackSide)).getText().toString());
    }

    @Test
    public void tappingARowOpensTheBoard() throws Exception {
        Go4GoActivity activity = (Go4GoActivity) Launch.launch();
        ListView list = list(activity);
        View row = tapGame(activity, 1);
        // The list is disabled while the tapped game's record is fetched, so a second tap can't
        // start another board.
        assertFalse(list.isEnabled());
        Launch.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent board = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoardActivity.class.getName(), board.getComponent().getClassName());
        assertTrue(board.getStringExtra("sgf").startsWith("(;GM[1];B["));
        assertTrue(board.getStringExtra("header").startsWith("6th Lantern Title|2026-12-08|He Wei|"));
        // The intent also carries gamesBetween, 5 for these two players.
        assertEquals(5, board.getIntExtra("gamesBetween", 0));
        // The tapped row's description is drawn grey, and a thumbnail named after the game id
        // (1024.png) is saved.
        assertEquals(0xff888888, ((TextView) row.findViewById(R.id.gameDesc)).getCurrentTextColor());
        File thumbnail = new File(activity.getDir("thumbnails", Context.MODE_PRIVATE), "1024.png");
        assertTrue(thumbnail.length() > 0);
    }

    @Test
    public void touchingTheLoadingRowOpensNothing() throws Exception {
        Go4GoActivity activity = (Go4GoActivity) Launch.launch();
        ListView list = list(activity);
        rows(list, 20);
        Launch.await(() -> {
            list.scrollListBy(1000);
            // Scrolling until position 20 is visible brings the loading row after the 20 games
            // into view.
            return list.getLastVisiblePosition() == 20;
        });
        touch(list, 20);
        // Touching the loading row neither disables the list nor starts a board.
        assertTrue(list.isEnabled());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedFetchLeavesTheListTappable() throws Exception {
        Go4GoActivity activity = (Go4GoActivity) Launch.launch();
        ListView list = list(activity);
        Launch.await(() -> list.getChildCount() > 1
                && ((ImageView) list.getChildAt(0).findViewById(R.id.boardThumbnail)).getDrawable() != null);
        server.stop();
        tapGame(activity, 0);
        assertFalse(list.isEnabled());
        // When the fetch fails, the list becomes tappable again and no board starts.
        Launch.await(list::isEnabled);
        assertTrue(list.isEnabled());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        server.start(0);
    }
}
