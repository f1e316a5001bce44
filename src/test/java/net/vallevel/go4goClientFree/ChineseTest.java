/*
 * Runs the lists and help pages under the zh resource qualifier and checks that they show Chinese
 * names and load the zh_ pages. Rows are compared as the '|'-joined or "name (count)" strings that
 * rows() returns.
 */
package net.vallevel.go4goClientFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.annotation.Config;

import stubserver.Launch;

/** Chinese names and pages in a zh locale. */
@Config(qualifiers = "zh")
public class ChineseTest extends WithServer {

    @Test
    public void listsShowTheChineseNames() throws Exception {
        // The qualifier sets the application's language field to "zh" before any screen opens.
        assertEquals("zh", MyApplication.language);
        Go4GoActivity games = (Go4GoActivity) Launch.launch();
        assertTrue(rows(games.findViewById(R.id.gameList), 20).get(0).startsWith("第1届星辰杯|2026-12-09|山下明|9p|马林|"));

        PlayerActivity players = fromDrawer(R.id.nav_player, PlayerActivity.class);
        assertTrue(rows(players.findViewById(R.id.playerList), 190).contains("白智秀 (9)"));
        // Tapping the row found by its Chinese text opens that player's 9 games, titled with the
        // Chinese name.
        Go4GoActivity playerGames = ListsTest.tap(players, players.findViewById(R.id.playerList),
                rows(players.findViewById(R.id.playerList), 190).indexOf("白智秀 (9)"));
        rows(playerGames.findViewById(R.id.gameList), 9);
        assertEquals("白智秀", playerGames.getTitle().toString());

        TournamentActivity tournaments = fromDrawer(R.id.nav_tournament, TournamentActivity.class);
        assertEquals("样例杯", rows(tournaments.findViewById(R.id.tournamentList), 10).get(1));

        shadowOf(players).clickMenuItem(R.id.action_top_ranked);
        GoRatingsActivity ratings = follow(players, GoRatingsActivity.class);
        // The ratings list's first row is the top-rated player and rating, joined by '|'.
        assertEquals("严东勋|3800", rows(ratings.findViewById(R.id.ratingList), 100).get(0));
    }

    @Test
    public void helpAndAboutLoadTheChinesePages() throws Exception {
        assertTrue(PagesTest.page(R.id.nav_help, "Help", "zh_help.html").contains("新手帮助"));
        assertTrue(PagesTest.page(R.id.nav_about, "About", "zh_about.html").contains("关于"));
    }
}
