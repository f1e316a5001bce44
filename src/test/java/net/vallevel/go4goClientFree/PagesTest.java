/*
 * Drives the help, about and settings screens the way a person reaches them, through the
 * launcher's drawer, under Robolectric. The page helper serves the help and about test: it checks
 * the title and the URL the WebView was asked to load, then returns the text of the bundled asset.
 * The settings test checks the order and class of each preference, reads the values that their
 * list rows show, changes two of them, and checks the stored results. Each test first gets fresh
 * app singletons and a running server from the WithServer setup it inherits.
 */
package net.vallevel.go4goClientFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The help and about pages, and the settings. */
public class PagesTest extends WithServer {

    /** Opens a page from the drawer and gives the text of the bundled page that it loads. */
    static String page(int item, String title, String url) throws Exception {
        // fromDrawer starts the launcher, selects the menu item and starts the activity the
        // launcher started. It fails unless that activity is a DocumentActivity.
        DocumentActivity page = fromDrawer(item, DocumentActivity.class);
        assertEquals(title, page.getTitle().toString());
        assertEquals("file:///android_asset/" + url, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
        // The same asset read through the app's AssetManager gives the text the WebView would
        // show, so callers can check its content without rendering; try-with-resources closes the
        // stream.
        try (InputStream in = page.getAssets().open(url)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void helpAndAboutLoadTheBundledPages() throws Exception {
        assertTrue(page(R.id.nav_help, "Help", "help.html").contains("<h2>Help</h2>"));
        assertTrue(page(R.id.nav_about, "About", "about.html").contains("<h2>About</h2>"));
    }

    @Test
    public void settingsShowTheEightPreferencesWithTheirValuesAndStoreAChange() throws Exception {
        SettingsActivity settings = fromDrawer(R.id.nav_settings, SettingsActivity.class);
        // The preference fragment sits in the activity's content container; its PreferenceScreen
        // holds the preferences in display order.
        PreferenceScreen screen = ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        String[] keys = {"board_coordinate", "board_double_border", "auto_play_interval", "board_theme",
                "initial_board_status", "tap_left_go_backward", "game_list_hide_results", "game_list_marquee"};
        // Entry i of kinds is the exact runtime class expected for key i, so the two arrays must
        // stay the same length and in step.
        Class<?>[] kinds = {MyListPreference.class, MyCheckBoxPreference.class, SeekBarPreference.class,
                MyListPreference.class, MyListPreference.class, MyCheckBoxPreference.class, MyCheckBoxPreference.class,
                MyCheckBoxPreference.class};
        assertEquals(keys.length, screen.getPreferenceCount());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], screen.getPreference(i).getKey());
            assertEquals(kinds[i], screen.getPreference(i).getClass());
        }

        ListView list = settings.findViewById(android.R.id.list);
        // Each getView call builds a fresh row with no recycled view, so it reflects the
        // preference's current value; position 3 is board_theme.
        View theme = list.getAdapter().getView(3, null, list);
        assertEquals("Board theme", ((TextView) theme.findViewById(android.R.id.title)).getText().toString());
        assertEquals("Light wood  >", ((TextView) theme.findViewById(R.id.mypref_value)).getText().toString());
        View interval = list.getAdapter().getView(2, null, list);
        assertEquals("1", ((TextView) interval.findViewById(R.id.seekbar_value)).getText().toString());

        SeekBarPreference seekBar = (SeekBarPreference) screen.getPreference(2);
        // After progress 4 is passed as a user change, the stored int reads 4 while the rebuilt
        // row shows "5", so the row displays progress plus one.
        seekBar.onProgressChanged((SeekBar) interval.findViewById(R.id.intervalSeekbar), 4, true);
        // Position 5 is the tap_left_go_backward checkbox; one click must leave it stored as true.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        assertEquals(4, BoardTest.prefs().getInt("auto_play_interval", 0));
        assertTrue(BoardTest.prefs().getBoolean("tap_left_go_backward", false));
        // A new row is built after the change, so it reads the updated value rather than the old
        // view's text.
        View shown = list.getAdapter().getView(2, null, list);
        assertEquals("5", ((TextView) shown.findViewById(R.id.seekbar_value)).getText().toString());
    }
}
