/*
 * Drives the board screen through the stub server and checks its state. A game is opened by
 * tapping a row of the latest-games list, or by handing BoardActivity an intent with "sgf" and
 * "header" extras. The test then reads the BoardView's private arrays by reflection and compares
 * them with what the SGF record implies. Most steps end by waiting on Launch.await or idling the
 * main looper, because loading, scoring and auto play finish later. Preferences written through
 * prefs() change later steps, such as the first move shown or which side of the board a tap moves
 * toward.
 */
package net.vallevel.go4goClientFree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Launch;

/** The board of a game opened from the list. */
public class BoardTest extends WithServer {

    /**
     * Writing a key here and then acting shows its effect, as the tests for initial_board_status,
     * tap_left_go_backward and auto_play_interval do.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Go4Go_pref", 0);
    }

    /** Taps a row of the latest games and opens the board that the tap starts. */
    static BoardActivity openFromList(int position) throws Exception {
        Go4GoActivity list = (Go4GoActivity) Launch.launch();
        tapGame(list, position);
        return follow(list, BoardActivity.class);
    }

    static BoardView board(BoardActivity activity) {
        return activity.findViewById(R.id.boardview);
    }

    /**
     * Cells hold 0 for empty, 1 for black and 2 for white. They are indexed [column][row] by the
     * two SGF letters minus 'a', so B[ba] is stored at [1][0].
     */
    static int[][] stones(BoardActivity activity) {
        return ReflectionHelpers.getField(board(activity), "board");
    }

    static String text(BoardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(BoardActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void viewShowsTheGameFromTheLastOrFirstMoveAndStoresIt() throws Exception {
        // Row 1 of the latest list is the game stored below under gid 1024.
        BoardActivity activity = openFromList(1);
        String sgf = activity.getIntent().getStringExtra("sgf");
        // The record splits into "(", the root node and one piece per move. For
        // "(;GM[1];B[ba];W[aa];B[ab];W[cc])" that is 6 pieces, so 4 moves.
        int moves = sgf.split(";").length - 2;
        // With initial_board_status unset, the board opens at the last move.
        assertEquals(moves, board(activity).getCurrentMove());
        assertEquals(String.valueOf(moves), text(activity, R.id.currentMove));
        assertEquals("6th Lantern Title", activity.getTitle().toString());
        assertEquals("He Wei", text(activity, R.id.blackPlayerInfoText));
        assertEquals("Baek Jisu", text(activity, R.id.whitePlayerInfoText));
        // getCapturedCount takes the colour of the stones taken, so black stones lost (1) show
        // beside white and white stones lost (2) beside black.
        assertEquals(String.valueOf(board(activity).getCapturedCount(1)), text(activity, R.id.whitePlayerInfoStone));
        assertEquals(String.valueOf(board(activity).getCapturedCount(2)), text(activity, R.id.blackPlayerInfoStone));
        ((SeekBar) activity.findViewById(R.id.moveSeekBar)).setProgress(2);
        // A record beginning "(;GM[1];B[xy];W[xy]" has the first move's letters at indices 10 and
        // 11 and the second's at 16 and 17. Seeking to move 2 puts both stones on the board before
        // any later capture can remove them.
        assertEquals(1, stones(activity)[sgf.charAt(10) - 'a'][sgf.charAt(11) - 'a']);
        assertEquals(2, stones(activity)[sgf.charAt(16) - 'a'][sgf.charAt(17) - 'a']);

        // Opening the board has written the game's players, result and full record to the local
        // games table.
        Cursor row = GamesDatabaseHelper.getInstance(activity).getReadableDatabase()
                .rawQuery("SELECT pb, pw, re, sgf FROM games WHERE gid = 1024", null);
        assertTrue(row.moveToFirst());
        assertEquals("He Wei|Baek Jisu|W+3.5", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2));
        assertEquals(sgf, row.getString(3));
        row.close();

        // A value of "0" makes a board built from the same intent start at move 1 instead of the
        // last move.
        prefs().edit().putString("initial_board_status", "0").commit();
        BoardActivity first = Robolectric.buildActivity(BoardActivity.class, activity.getIntent()).setup().get();
        assertEquals(1, board(first).getCurrentMove());
        assertEquals(1, ((SeekBar) first.findViewById(R.id.moveSeekBar)).getProgress());
    }

    @Test
    public void captureRemovesTheStonesAndCountsThemForTheirColour() throws Exception {
        // The header fields are separated by '|': event, date, black name and rank, white name and
        // rank, komi, result, game id, then two further ids.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardActivity.class)
                .putExtra("sgf", "(;GM[1];B[ba];W[aa];B[ab];W[cc])")
                .putExtra("header", "Cup|2026-01-01|Black|1p|White|2p|6.5|B+R|7|0|0");
        // Black fills both liberties of white's corner stone at [0][0], so B[ab] takes it off the
        // board. W[cc] then lands at [2][2].
        BoardActivity activity = Robolectric.buildActivity(BoardActivity.class, intent).setup().get();
        int[][] stones = stones(activity);
        assertEquals(0, stones[0][0]);
        assertEquals(1, stones[1][0]);
        assertEquals(1, stones[0][1]);
        assertEquals(2, stones[2][2]);
        // Black has taken one white stone, so black's side shows 1 and white's side shows 0.
        assertEquals("1", text(activity, R.id.blackPlayerInfoStone));
        assertEquals("0", text(activity, R.id.whitePlayerInfoStone));
        // Two steps back reach move 2, where the white corner stone is restored and the capture
        // count returns to 0.
        click(activity, R.id.previous);
        click(activity, R.id.previous);
        assertEquals(2, stones(activity)[0][0]);
        assertEquals("0", text(activity, R.id.blackPlayerInfoStone));
    }

    @Test
    public void nextPreviousSeekBarVolumeKeysAndTaps() throws Exception {
        BoardActivity activity = openFromList(0);
        SeekBar seekBar = activity.findViewById(R.id.moveSeekBar);
        int last = seekBar.getMax();
        // The board starts at the last move, so next is disabled there.
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        click(activity, R.id.previous);
        assertEquals(last - 1, board(activity).getCurrentMove());
        assertEquals(last - 1, seekBar.getProgress());
        click(activity, R.id.next);
        assertEquals(last, board(activity).getCurrentMove());
        seekBar.setProgress(10);
        assertEquals(10, board(activity).getCurrentMove());
        assertEquals("10", text(activity, R.id.currentMove));
        // A full press of volume up moves one move forward. Volume down moves back on its down
        // event alone, as the next check shows.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(11, board(activity).getCurrentMove());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(10, seekBar.getProgress());

        BoardView view = board(activity);
        // Taps are judged against the view's width, so the test waits for layout first.
        Launch.await(() -> view.getWidth() > 0);
        // With tap_left_go_backward unset, a tap 10 px from the left edge still moves forward.
        tap(view, 10);
        assertEquals(11, view.getCurrentMove());
        prefs().edit().putBoolean("tap_left_go_backward", true).commit();
        tap(view, 10);
        assertEquals(10, view.getCurrentMove());
        // With the setting on, a tap at the right edge moves forward and a tap at the left edge
        // moves back.
        tap(view, view.getWidth() - 10);
        assertEquals(11, seekBar.getProgress());
    }

    private static void tap(BoardView view, float x) {
        long now = SystemClock.uptimeMillis();
        // The down and up events are 20 ms apart at y = 20, forming a short tap. Idling the main
        // looper then runs any work the touch queued before the caller checks the move.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoPlayStepsAtTheIntervalAndStopsAtTheLastMove() throws Exception {
        // The interval is set before the board opens, so auto play uses it from the start.
        prefs().edit().putInt("auto_play_interval", 1).commit();
        BoardActivity activity = openFromList(0);
        SeekBar seekBar = activity.findViewById(R.id.moveSeekBar);
        int last = seekBar.getMax();
        // Starting one move before the end leaves exactly one step for auto play to take.
        seekBar.setProgress(last - 1);
        BoardView view = board(activity);
        Launch.await(() -> view.getWidth() > 0);
        // Draws the view once into an offscreen bitmap of its own size before play starts.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        click(activity, R.id.autoPlay);
        long started = System.currentTimeMillis();
        // While auto play runs, previous is disabled.
        assertFalse(activity.findViewById(R.id.previous).isEnabled());
        Launch.await(() -> board(activity).getCurrentMove() == last);
        long stepped = System.currentTimeMillis() - started;
        // The bounds accept one step with interval 1 taking between 1.9 s and 3.5 s.
        assertTrue("stepped after " + stepped + " ms", stepped >= 1900 && stepped < 3500);
        // Previous is enabled again once auto play stops at the last move.
        Launch.await(() -> activity.findViewById(R.id.previous).isEnabled());
        assertTrue(activity.findViewById(R.id.previous).isEnabled());
        assertEquals(last, board(activity).getCurrentMove());
        assertEquals(last, seekBar.getProgress());
    }

    @Test
    public void gameInfoDialogListsTheFields() throws Exception {
        BoardActivity activity = openFromList(1);
        shadowOf(activity).clickMenuItem(R.id.action_gameinfo);
        // Idling lets the dialog fragment commit before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_game_info");
        ListView list = info.getView().findViewById(R.id.game_info_listView);
        String[] shown = new String[list.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = String.valueOf(list.getAdapter().getItem(i));
        }
        // The six rows are event, date, black, white, komi and result. Each player is shown as
        // name, two spaces, then rank.
        assertArrayEquals(new String[] {"6th Lantern Title", "2026-12-08", "He Wei  9p", "Baek Jisu  9p", "6.5", "W+3.5"}, shown);
        TextView label = list.getAdapter().getView(5, null, list).findViewById(R.id.gameInfoLabel);
        assertEquals("Result", label.getText().toString());
    }

    @Test
    public void scoringMarksTerritoryAndShowsTheResult() throws Exception {
        BoardActivity activity = openFromList(1);
        List<String> asked = new ArrayList<>();
        // Records the body of every request with method code 1 so that the turn parameter sent for
        // scoring can be checked. An unreadable body fails the test.
        NetworkManager.getInstance(activity).getRequestQueue().addRequestFinishedListener(request -> {
            try {
                if (request.getMethod() == 1) {
                    asked.add(new String(request.getBody(), "UTF-8"));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(activity).clickMenuItem(R.id.action_scoring);
        // Scoring finishes asynchronously, so the test waits until the comment view has text.
        Launch.await(() -> !text(activity, R.id.comment).isEmpty());
        int moves = activity.getIntent().getStringExtra("sgf").split(";").length - 2;
        // Black plays the odd moves, so after an even number of moves black is to play. For
        // example, after 4 moves the request says turn=black.
        assertTrue(asked.get(0), asked.get(0).contains(moves % 2 == 0 ? "turn=black" : "turn=white"));
        String end = text(activity, R.id.comment);
        // Group 2 captures black's territory from the Japanese count shown at the final position.
        Matcher black = Pattern.compile("Japanese count: [BW]\\+[\\d.]+ \\(komi 6.5\\)\nBlack (\\d+): territory (\\d+), ").matcher(end);
        assertTrue(end, black.find());
        int[][] marks = ReflectionHelpers.getField(board(activity), "marks");
        int[][] stones = stones(activity);
        int marked = 0;
        for (int c = 0; c < 19; c++) {
            for (int r = 0; r < 19; r++) {
                // Only empty points marked 1 are counted, so stones inside black's area are not
                // counted as territory.
                marked += marks[c][r] == 1 && stones[c][r] == 0 ? 1 : 0;
            }
        }
        assertEquals(Integer.parseInt(black.group(2)), marked);
        assertTrue(end.contains("\nChinese count: "));

        // Moving back clears the result. At an earlier position, scoring reports only who leads
        // and by how much.
        click(activity, R.id.previous);
        assertEquals("", text(activity, R.id.comment));
        shadowOf(activity).clickMenuItem(R.id.action_scoring);
        Launch.await(() -> !text(activity, R.id.comment).isEmpty());
        assertTrue(text(activity, R.id.comment), text(activity, R.id.comment).matches("(Black|White) leads by [\\d.]+"));
        // One move earlier, the other colour is to play, so the second request carries the
        // opposite turn.
        assertTrue(asked.get(1), asked.get(1).contains(moves % 2 == 0 ? "turn=white" : "turn=black"));

        // Once every reply is "Server busy", scoring fails and an alert with error_scoring appears
        // instead of a result.
        answerAll("Server busy");
        click(activity, R.id.previous);
        shadowOf(activity).clickMenuItem(R.id.action_scoring);
        Launch.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.error_scoring),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void exportHandsTheRecordToAnotherAppOrSaysThereIsNone() throws Exception {
        BoardActivity activity = openFromList(1);
        shadowOf(activity).clickMenuItem(R.id.action_export);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/x-go-sgf", view.getType());
        // The exported record is written to a file, and its path is read back from the intent's
        // data URI.
        String sgf = new String(Files.readAllBytes(Paths.get(view.getData().getPath())), "UTF-8");
        String record = activity.getIntent().getStringExtra("sgf");
        // The root "(;GM[1]" is the first 7 characters of the record. It is replaced by a root
        // carrying the header's event, date, players, ranks, komi, result and source, followed by
        // the moves unchanged.
        assertEquals("(;EV[6th Lantern Title]DT[2026-12-08]PB[He Wei]BR[9p]PW[Baek Jisu]WR[9p]KM[6.5]RE[W+3.5]"
                + "SO[GameRecords.example]" + record.substring(7), sgf);

        // With activity checking on, Robolectric finds no app for the view intent, so export shows
        // error_open_with instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_export);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.error_open_with), shadowOf(error).getMessage().toString());
    }

    @Test
    public void menuOpensThePlayersGamesTheGamesBetweenThemAndTheSettings() throws Exception {
        BoardActivity activity = openFromList(1);
        // The black player's games open as search type 4, the player search, with 9 games.
        shadowOf(activity).clickMenuItem(R.id.action_related_player_black);
        Go4GoActivity player = follow(activity, Go4GoActivity.class);
        assertEquals(4, player.getIntent().getIntExtra("search_type", 0));
        rows(player.findViewById(R.id.gameList), 9);
        assertEquals("He Wei", player.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_other_games_between);
        Go4GoActivity between = follow(activity, Go4GoActivity.class);
        // The games between the two players open as a list of 5, titled "black vs white".
        assertEquals(5, rows(between.findViewById(R.id.gameList), 5).size());
        assertEquals("He Wei vs Baek Jisu", between.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        follow(activity, SettingsActivity.class);
    }
}
