/*
 * Tests the tournament, player and rating screens, each of which opens a Go4GoActivity game list
 * for the tapped row. Section rows (country codes or letters) sit between entries and open
 * nothing. Menu items switch between active and defunct tournaments or change the ratings filter.
 * shown() and tap() build a row view from the adapter at the given position, to read its text or
 * click it.
 */
package net.vallevel.go4goClientFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Launch;

/** The tournament, player and rating lists, each leading to a game list. */
public class ListsTest extends WithServer {

    static String shown(ListView list, int position, int textId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    /** Taps a row and gives the game list that it opens. */
    static Go4GoActivity tap(Activity from, ListView list, int position) throws Exception {
        // The row view is built from the adapter at the position, so the click works even for rows
        // not on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return follow(from, Go4GoActivity.class);
    }

    @Test
    public void tournamentsByCountryActiveOrDefunctOpenTheirGames() throws Exception {
        TournamentActivity activity = fromDrawer(R.id.nav_tournament, TournamentActivity.class);
        ListView list = activity.findViewById(R.id.tournamentList);
        // Country codes such as "wo" are section rows, shown with names like "World", and each is
        // followed by its tournaments.
        assertEquals(Arrays.asList("wo", "Sample Cup", "bi", "Bridge Cup", "cn", "River Cup", "kr", "Mountain Title",
                "jp", "Castle Title"), rows(list, 10));
        assertEquals("World", shown(list, 0, R.id.tournamentName));
        assertEquals("Sample Cup", shown(list, 1, R.id.tournamentName));

        // The defunct toggle lists other tournaments. An empty section such as "bi" still shows,
        // and a second toggle returns to active ones.
        shadowOf(activity).clickMenuItem(R.id.action_defunct);
        assertEquals(Arrays.asList("wo", "Star Cup", "bi", "cn", "Harbour Cup", "kr", "Lantern Title", "jp", "Garden Cup"),
                rows(list, 9));
        shadowOf(activity).clickMenuItem(R.id.action_defunct);
        assertEquals("Sample Cup", rows(list, 10).get(1));

        // Clicking a section row starts nothing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        Go4GoActivity games = tap(activity, list, 1);
        assertEquals(5, games.getIntent().getIntExtra("search_type", 0));
        assertEquals(5, rows(games.findViewById(R.id.gameList), 5).size());
        assertEquals("Sample Cup", games.getTitle().toString());
    }

    @Test
    public void playersInLetterSectionsJumpAndOpenTheirGames() throws Exception {
        PlayerActivity activity = fromDrawer(R.id.nav_player, PlayerActivity.class);
        ListView list = activity.findViewById(R.id.playerList);
        List<String> rows = rows(list, 190);
        // The list holds 165 players plus one letter row for each of the 26 letters.
        assertEquals(165 + 26, rows.size());
        assertEquals(Arrays.asList("A", "An Hyejin (0)", "An Woojin (0)", "Aoki Rina (0)"), rows.subList(0, 4));
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            int section = rows.indexOf(String.valueOf(letter));
            assertTrue(rows.get(section + 1), rows.get(section + 1).startsWith(String.valueOf(letter)));
            // Each letter row is followed by a name with that letter and preceded by a name with
            // the previous letter, so no section is empty.
            assertTrue(letter == 'A' || rows.get(section - 1).charAt(0) == letter - 1 && rows.get(section - 1).length() > 1);
        }
        assertTrue(rows.contains("Baek Jisu (9)"));

        // The M button scrolls the list until the M letter row is first visible.
        activity.findViewById(R.id.playerM).performClick();
        Launch.await(() -> list.getFirstVisiblePosition() == rows.indexOf("M"));
        assertEquals(rows.indexOf("M"), list.getFirstVisiblePosition());

        Go4GoActivity games = tap(activity, list, rows.indexOf("Baek Jisu (9)"));
        assertEquals(4, games.getIntent().getIntExtra("search_type", 0));
        assertEquals(9, rows(games.findViewById(R.id.gameList), 9).size());
        assertEquals("Baek Jisu", games.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_top_ranked);
        assertEquals(GoRatingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingsFilterByCountryOrWomenAndOpenThePlayersGames() throws Exception {
        PlayerActivity players = fromDrawer(R.id.nav_player, PlayerActivity.class);
        shadowOf(players).clickMenuItem(R.id.action_top_ranked);
        GoRatingsActivity activity = follow(players, GoRatingsActivity.class);
        ListView list = activity.findViewById(R.id.ratingList);
        assertEquals(100, rows(list, 100).size());
        assertEquals("Eom Donghoon|3800", rows(list, 100).get(0));
        assertEquals("Eom Donghoon", shown(list, 0, R.id.ratingPlayerName));
        assertEquals("World top 100", activity.getSupportActionBar().getTitle().toString());

        String[] titles = {"China top 50", "Japan top 50", "Korea top 50", "Women top 50"};
        String[] firsts = {"Ke Rui|3789", "Fujisawa Kenji|3778", "Eom Donghoon|3800", "Fujisawa Yuri|3756"};
        int[] buttons = {R.id.cnRadioButton, R.id.jpRadioButton, R.id.krRadioButton, R.id.femaleRadioButton};
        // Each filter leaves 50 rows and retitles the list, for example "Women top 50" with
        // "Fujisawa Yuri|3756" first.
        for (int i = 0; i < buttons.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_goratings_filter);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RadioButton) dialog.findViewById(buttons[i])).setChecked(true);
            dialog.findViewById(R.id.goratings_ok_button).performClick();
            assertEquals(50, rows(list, 50).size());
            assertEquals(firsts[i], rows(list, 50).get(0));
            assertEquals(titles[i], activity.getSupportActionBar().getTitle().toString());
        }

        shadowOf(activity).clickMenuItem(R.id.action_about_goratings);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.about_goratings_message), shadowOf(about).getMessage().toString());

        // The last filter was women, so row 0 is Fujisawa Yuri and her games open with playerID
        // 29.
        Go4GoActivity games = tap(activity, list, 0);
        assertEquals(29, games.getIntent().getIntExtra("playerID", 0));
        assertEquals("Fujisawa Yuri", games.getTitle().toString());
    }

    @Test
    public void ratingsOfFewerPlayersShowThemAll() throws Exception {
        serveFirst(25, 60);
        GoRatingsActivity activity = Robolectric.buildActivity(GoRatingsActivity.class).setup().get();
        // When only 60 ratings are served, all 60 are shown.
        assertEquals(60, rows(activity.findViewById(R.id.ratingList), 60).size());
    }

    @Test
    public void touchingTheLoadingRowOfPlayersOrRatingsOpensNothing() throws Exception {
        server.stop();
        for (Class<? extends Activity> type : Arrays.asList(PlayerActivity.class, GoRatingsActivity.class)) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            ListView list = activity.findViewById(type == PlayerActivity.class ? R.id.playerList : R.id.ratingList);
            // With the server stopped, each list shows only its loading row. Touching it starts
            // nothing.
            Launch.await(() -> list.getChildCount() == 1);
            touch(list, 0);
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
        server.start(0);
    }
}
