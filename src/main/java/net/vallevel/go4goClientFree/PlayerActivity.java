/*
 * Shows an alphabetical index of players fetched as JSON, with single-letter section rows and a
 * row of A to Z buttons that jump to a section. onCreate builds the URL, adding a trailing 1 for
 * Chinese or 0 otherwise, and queues one GET request. Its listener fills displayNames and
 * displayIds in parallel, with null ids on letter rows, and then removes the loading header.
 * Tapping a player row opens Go4GoActivity for that id, and the menu can open GoRatingsActivity.
 */
package net.vallevel.go4goClientFree;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity {
    PlayerListAdapter adapter;
    ListView playerList;
    RequestQueue requestQueue;
    /**
     * Base URL. onCreate appends one more path segment for the language, once per activity
     * instance.
     */
    String url = "http://www.boardgames.example/go/myjson/100/0/0/0";
    /**
     * Parallel lists: index k of displayNames is the text of row k, and index k of displayIds is
     * its player id, or null for a letter row.
     */
    ArrayList<String> displayNames = new ArrayList<>();
    ArrayList<Integer> displayIds = new ArrayList<>();
    private View footerView;

    /** Scrolls the list to the first entry starting with the clicked letter. */
    public class LetterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int i;
            String letter = ((TextView) view).getText().toString();
            // Walks the list in order and takes the first entry that starts with the button's
            // text, which is the letter row itself when that row exists. With no match it goes to
            // row 0. For example, pressing "C" with rows "A", "Ann (3)", "B", "C" scrolls to index
            // 3.
            Iterator<String> it = displayNames.iterator();
            while (true) {
                if (!it.hasNext()) {
                    i = 0;
                    break;
                }
                String entry = it.next();
                if (entry.startsWith(letter)) {
                    // indexOf returns the first equal string, which is this same entry, because
                    // any earlier equal entry would have matched first.
                    i = displayNames.indexOf(entry);
                    break;
                }
            }
            // setSelectionFromTop counts header rows, but the header is gone once data is loaded,
            // so i is also the list position.
            playerList.setSelectionFromTop(i, 0);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_player);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.requestQueue = NetworkManager.getInstance(this).getRequestQueue();
        this.playerList = (ListView) findViewById(R.id.playerList);
        this.adapter = new PlayerListAdapter(this, this.displayNames);
        this.footerView = LayoutInflater.from(this).inflate(R.layout.gamelistfooter, this.playerList, false);
        this.playerList.addHeaderView(this.footerView, null, false);
        this.playerList.setAdapter(this.adapter);
        // MyApplication.language is read once here, so a later language change does not alter this
        // activity's URL.
        if (MyApplication.language.equals("zh")) {
            this.url += "/1";
        } else {
            this.url += "/0";
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, this.url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray players = response.getJSONArray("players");
                    // Letter section headers (with a null id) are inserted as the initials advance
                    char letter = '@';
                    for (int i = 0; i < players.length(); i++) {
                        JSONObject entry = players.getJSONObject(i);
                        String englishName = entry.getString("english_name");
                        String chineseName = entry.getString("chinese_name");
                        String count = entry.getString("count");
                        char initial = entry.getString("s").charAt(0);
                        // Each of the three checks adds the next letter as a header row while the
                        // initial has not been reached, so one entry adds at most three headers.
                        // For example, with letter at 'A' and a new initial of 'D', the checks add
                        // "B", "C" and "D".
                        if (initial != letter) {
                            letter++;
                            displayNames.add(String.valueOf(letter));
                            displayIds.add(null);
                        }
                        if (initial != letter) {
                            letter++;
                            displayNames.add(String.valueOf(letter));
                            displayIds.add(null);
                        }
                        if (initial != letter) {
                            letter++;
                            displayNames.add(String.valueOf(letter));
                            displayIds.add(null);
                        }
                        // The name follows the language, and the row text is that name with the
                        // count in parentheses, such as "Name (12)".
                        if (MyApplication.language.equals("zh")) {
                            displayNames.add(chineseName + " (" + count + ")");
                        } else {
                            displayNames.add(englishName + " (" + count + ")");
                        }
                        displayIds.add(entry.getInt("pid"));
                    }
                    // Removing the header makes list positions match indexes in displayIds for the
                    // click handler.
                    playerList.removeHeaderView(footerView);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", error.toString());
            }
        });
        this.requestQueue.add(request);
        this.playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Letter rows carry a null id, so taps on them do nothing.
                if (displayIds.get(position) != null) {
                    Intent intent = new Intent(PlayerActivity.this, Go4GoActivity.class);
                    intent.putExtra("search_type", 4);
                    intent.putExtra("playerID", displayIds.get(position));
                    startActivity(intent);
                }
            }
        });
        // The jump target comes from each button's visible text, not from its view id.
        findViewById(R.id.playerA).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerB).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerC).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerD).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerE).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerF).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerG).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerH).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerI).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerJ).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerK).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerL).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerM).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerN).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerO).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerP).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerQ).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerR).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerS).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerT).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerU).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerV).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerW).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerX).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerY).setOnClickListener(new LetterClickListener());
        findViewById(R.id.playerZ).setOnClickListener(new LetterClickListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the top-ranked item is handled here; the result still comes from the superclass.
        if (menuItem.getItemId() == R.id.action_top_ranked) {
            startActivity(new Intent(this, GoRatingsActivity.class));
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
