/*
 * Shows a paged list of game records from a JSON web service, chosen by the integer search type
 * carried in the launching intent, and opens a tapped game in BoardActivity. onCreate reads the
 * search type, loads locally saved game ids and queues the first page. Each loadGames response
 * appends to two parallel lists, gameIds and gameHeaders, which the adapter and the click handler
 * index by the same list position. Scrolling near the end queues the next page. Swipe refresh and
 * the filter dialog both reset the shared paging state (offset, totals, flags, lists, footer)
 * before reloading from offset 0.
 */
package net.vallevel.go4goClientFree;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
*
Search type:
0: latest
1: popular
2: final
3: by date
4: by player
5: by tournament
6: by player pair
 */
public class Go4GoActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Read from the "search_type" intent extra, with 0 when the extra is absent. It drives the URL
     * path, the title, whether the filter menu exists and which drawer item is checked.
     */
    private int searchType; // 0: latest, 1:popular, 2:final, 3:by date, 4:by player, 5:by tournament, 6:by player pair
    private final int defaultType = 1;

    /**
     * Wraps gameHeaders itself, so appending to that list and calling notifyDataSetChanged is
     * enough to show new rows.
     */
    private GameListAdapter gameAdapter;
    private ListView gameListView;
    /**
     * One pipe-joined string per loaded game, in list order, built in loadGames and passed to
     * BoardActivity as the "header" extra.
     */
    private ArrayList<String> gameHeaders;
    /**
     * Game ids found in the local games table when the activity is created, handed to the adapter.
     */
    private ArrayList<Integer> savedGameIds = new ArrayList<>();
    /**
     * Parallel to gameHeaders: the entry at index n is the id of the row at list position n. It is
     * cleared together with gameHeaders on refresh or filter change.
     */
    private ArrayList<Integer> gameIds = new ArrayList<>();
    private RequestQueue requestQueue;
    private NavigationView navigationView;
    /**
     * Loading footer under the list. It is removed once every game is loaded and re-added on a
     * reset.
     */
    private View footerView;

    // total games for a search result with multiple pages
    private int totalGames = -1;

    /**
     * Offset sent with the next page request. It grows by 20 for each page and goes back to 0 on
     * refresh or filter change.
     */
    private int pageOffset = 0;
    /**
     * Set while a next-page request waits out its one-second delay, so further scroll events don't
     * queue a second one.
     */
    private boolean loadingPage = false;
    /**
     * Cleared once gameIds holds totalGames entries. After that, scroll events stop paging until a
     * reset sets it back to true.
     */
    private boolean hasMorePages = true;
    /**
     * Stays false until the user starts a touch scroll, so scroll callbacks from layout alone
     * don't trigger paging.
     */
    private boolean userScrolled = false;
    /**
     * Time in milliseconds of the last accepted swipe refresh, used for the ten-second throttle.
     */
    private long lastRefreshTime = 0;
    /**
     * List position of the tapped game. GameFetchTask reads it to choose the id to fetch, so it
     * must be set before the task runs.
     */
    private int selectedIndex;
    /**
     * 0 means unfiltered. For type 2 it holds the chosen year itself. For types 4 and 5 it is the
     * 1-based picker position into the split filterList.
     */
    private int filterIndex = 0;
    /**
     * Pipe-separated filter values from the "filters" field of the first type 4 or 5 response. For
     * example, "3|4|5" splits into three values.
     */
    private String filterList = null;
    /**
     * Set only when onCreateOptionsMenu inflates the menu, so it stays null for the other search
     * types or before the menu exists.
     */
    private Menu optionsMenu = null;

    private SwipeRefreshLayout refreshLayout;


    /**
     * Builds the list URL from searchType, the page offset and type-specific parts, then queues a
     * GET on the shared Volley queue. Volley delivers the result on the main thread. The response
     * sets the title and subtitle, records the total and filter values, and appends one header
     * string and one id per game. fIndex is the value actually sent, not the picker position. For
     * example, type 4 at offset 20 with playerID 123 and fIndex 0 ends the path in "/4/20/123/0".
     */
    private void loadGames(int offset, int fIndex) {
        String url;

        Intent intent = getIntent();
        url = "http://www.baduk.example/go/myjson/" + searchType + "/" + offset;
        // Types 0, 1 and 6 add no filter part. Type 3 sends the date string from the intent
        // instead.
        switch (searchType) {
            case 2:
                url += "/" + fIndex;
                break;
            case 5:
                url += "/" + intent.getIntExtra("tournamentID", 0) + "/" + fIndex;
                break;
            case 4:
                url += "/" + intent.getIntExtra("playerID", 0) + "/" + fIndex;
                break;
            case 6:
                url += "/" + intent.getIntExtra("pid1", 0) + "/" + intent.getIntExtra("pid2", 0);
                break;
            case 3:
                url += "/" + intent.getStringExtra("search_date");
                break;
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // Types 0 to 3 use fixed title resources. Every other type takes the
                            // description the server sends, in Chinese when the app language is
                            // "zh".
                            if (searchType == 0) {
                                setTitle(R.string.action_new_search);
                            } else if (searchType == 1) {
                                setTitle(R.string.action_popular_search);
                            } else if (searchType == 2) {
                                setTitle(R.string.action_final_search);
                            } else if (searchType == 3) {
                                setTitle(R.string.action_date_search);
                            } else {
                                if (MyApplication.language.equals("zh")) {
                                    setTitle(response.getString("search_desc_zh"));
                                } else {
                                    setTitle(response.getString("search_desc"));
                                }
                            }

                            // The server sends the total as a string. A value that is not numeric
                            // throws NumberFormatException, which the JSONException handler below
                            // does not catch.
                            int total = Integer.parseInt(response.getString("total"));
                            // Only the first response after a reset records the total, because
                            // every reset sets totalGames back to -1.
                            if (totalGames < 0) {
                                totalGames = total;
                                // An unfiltered search with at most 60 games hides the filter
                                // action. If the menu has not been created when this response
                                // arrives, the action stays visible.
                                if (fIndex == 0 && totalGames <= 60) {
                                    if (optionsMenu != null) {
                                        optionsMenu.findItem(R.id.action_filter).setVisible(false);
                                    }
                                }
                            }
                            // Only types 4 and above get a subtitle. It uses the singular string
                            // for exactly one game and the plural one otherwise.
                            if (searchType != 0 && searchType != 1 && searchType != 2 && searchType != 3) {
                                String tempStr;
                                if (totalGames == 1) {
                                    tempStr = getResources().getString(R.string.subtitle_game_single);
                                    tempStr = String.format(tempStr, totalGames + "");
                                } else {
                                    tempStr = getResources().getString(R.string.subtitle_game_plural);
                                    tempStr = String.format(tempStr, totalGames + "");
                                }
                                // For a filtered tournament or player search, the filter value
                                // goes in front of the count. For example, fIndex 3 gives "3rd - "
                                // followed by the count text.
                                if (searchType == 5 && fIndex != 0) {
                                    tempStr = formatOrdinal(fIndex) + " - " + tempStr;
                                }
                                if (searchType == 4 && fIndex != 0) {
                                    tempStr = formatOrdinal(fIndex) + " - " + tempStr;
                                }

                                final ActionBar actionBar = getSupportActionBar();
                                if (actionBar != null) {
                                    actionBar.setSubtitle(tempStr);
                                }
                            }

                            // Captured once and never cleared, so it survives refreshes and filter
                            // changes for the life of the activity.
                            if (searchType == 5 || searchType == 4) {
                                if (filterList == null) {
                                    filterList = response.getString("filters");
                                }
                            }

                            final JSONArray gameArray = response.getJSONArray("games");
                            // Compiled once per response rather than per game; each pattern takes
                            // the first occurrence of its SGF property up to the next ']', and a
                            // missing property shows as "?".
                            Pattern p1 = Pattern.compile("EV\\[(.+?)\\]");
                            Pattern p2 = Pattern.compile("DT\\[(.+?)\\]");
                            Pattern p3 = Pattern.compile("PB\\[(.+?)\\]");
                            Pattern p4 = Pattern.compile("BR\\[(.+?)\\]");
                            Pattern p5 = Pattern.compile("PW\\[(.+?)\\]");
                            Pattern p6 = Pattern.compile("WR\\[(.+?)\\]");
                            Pattern p7 = Pattern.compile("KM\\[(.+?)\\]");
                            Pattern p8 = Pattern.compile("RE\\[(.+?)\\]");
                            // Each game yields eleven pipe-separated fields: event, date, black,
                            // black rank, white, white rank, komi, result, game id, black player
                            // id and white player id. Only the event is trimmed.
                            for (int i = 0; i < gameArray.length(); i++) {
                                String tempStr = "";
                                final JSONObject item = gameArray.getJSONObject(i);
                                String sgfHeader;
                                // The header is read from "c_header" for "zh" and from
                                // "sgf_header" otherwise, so all the field values follow the app
                                // language.
                                if (MyApplication.language.equals("zh")) {
                                    sgfHeader = item.getString("c_header");
                                } else {
                                    sgfHeader = item.getString("sgf_header");
                                }

                                Matcher regexMatcher = p1.matcher(sgfHeader);
                                tempStr += regexMatcher.find() ? regexMatcher.group(1).trim() : "?";
                                regexMatcher = p2.matcher(sgfHeader);
                                tempStr += "|" + (regexMatcher.find() ? regexMatcher.group(1) : "?");
                                regexMatcher = p3.matcher(sgfHeader);
                                tempStr += "|" + (regexMatcher.find() ? regexMatcher.group(1) : "?");
                                regexMatcher = p4.matcher(sgfHeader);
                                tempStr += "|" + (regexMatcher.find() ? regexMatcher.group(1) : "?");
                                regexMatcher = p5.matcher(sgfHeader);
                                tempStr += "|" + (regexMatcher.find() ? regexMatcher.group(1) : "?");
                                regexMatcher = p6.matcher(sgfHeader);
                                tempStr += "|" + (regexMatcher.find() ? regexMatcher.group(1) : "?");
                                regexMatcher = p7.matcher(sgfHeader);
                                tempStr += "|" + (regexMatcher.find() ? regexMatcher.group(1) : "?");
                                regexMatcher = p8.matcher(sgfHeader);
                                tempStr += "|" + (regexMatcher.find() ? regexMatcher.group(1) : "?");

                                final String gid = item.getString("gid");
                                tempStr += "|" + gid;

                                tempStr += "|" + item.getString("pid_b");
                                tempStr += "|" + item.getString("pid_w");

                                // The id is added at the same step as the header below, which
                                // keeps both lists the same length and aligned by position.
                                gameIds.add(Integer.parseInt(gid));
                                // append game id to sgf header for later use
                                gameHeaders.add(tempStr);
                            }

                            gameAdapter.notifyDataSetChanged();
                            // getCount includes the footer, so count minus one is the number of
                            // games loaded. When it equals the server total, the footer is
                            // dropped.
                            if (total == gameListView.getCount() - 1) {
                                gameListView.removeFooterView(footerView);
                            }
                        } catch (JSONException ex) {
                            // A malformed response is only logged. Games appended before the
                            // failure stay in the lists, but the adapter is not notified.
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP error shows a dialog with one OK button, and the
                        // lists stay as they were.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Go4GoActivity.this);
                        builder.setMessage(R.string.network_error_message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    }
                }
        );

        requestQueue.add(jsonRequest);
    }

    /**
     * Turns a number into the label used for filter values. In Chinese, numbers above 1000 are
     * shown as years and smaller ones use the 第…届 form. Otherwise numbers above 1000 become "Year
     * N", 11 to 13 end in "th", and other numbers take their suffix from the last digit. For
     * example, 22 gives "22nd", 5 gives "5th" and 2015 gives "Year 2015".
     */
    private String formatOrdinal(int order) {
        if (MyApplication.language.equals("zh")) {
            if (order > 1000) {
                return order+"年";
            } else {
                return "第" + order + "届";
            }
        }
        if (order > 1000) {
            return "Year " + order;
        }
        int i;
        if (order == 11)
            return "11th";
        else if (order == 12)
            return "12th";
        else if (order == 13)
            return "13th";
        else
            i = order % 10;

        String s = "th";
        switch (i) {
            case 1:
                s = "st";
                break;
            case 2:
                s = "nd";
                break;
            case 3:
                s = "rd";
                break;
        }
        return order+s;
    }

    /**
     * Enables swipe refresh only when the list is at its top, so a downward drag in mid-list
     * scrolls the list instead of refreshing it.
     */
    private boolean isListAtTop() {
        // An empty list, with no child views, counts as being at the top.
        if (gameListView.getChildCount() == 0)
            return true;
        // the first visible child starts at the top of the list
        return gameListView.getChildAt(0).getTop() == 0;
    }

    /**
     * Handles drawer choices. The first three items restart this activity with a new search type,
     * the date item opens a date picker, and the rest open other activities. The drawer is closed
     * and true is returned in every case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;

        if (id == R.id.nav_latest) {
            // Choosing the search already shown does nothing, so no duplicate activity is stacked.
            if (searchType != 0) {
                intent = new Intent(this, Go4GoActivity.class);
                intent.putExtra("search_type", 0);
                startActivity(intent);
            }
        } else if (id == R.id.nav_popular) {
            if (searchType != 1) {
                intent = new Intent(this, Go4GoActivity.class);
                intent.putExtra("search_type", 1);
                startActivity(intent);
            }
        } else if (id == R.id.nav_final) {
            if (searchType != 2) {
                intent = new Intent(this, Go4GoActivity.class);
                intent.putExtra("search_type", 2);
                startActivity(intent);
            }
        } else if (id == R.id.nav_date) {
            // Passes today's date as the picker's starting value. Month is stored 1-based here,
            // while onDateSet receives it 0-based.
            Bundle arguments = new Bundle();
            arguments.putInt("Year", Calendar.getInstance().get(Calendar.YEAR));
            arguments.putInt("Month", Calendar.getInstance().get(Calendar.MONTH) + 1);
            arguments.putInt("Day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.setArguments(arguments);
            newFragment.show(getSupportFragmentManager(), "fragment_date_picker");
        } else if (id == R.id.nav_player) {
            intent = new Intent(this, PlayerActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_tournament) {
            intent = new Intent(this, TournamentActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_history) {
            intent = new Intent(this, HistoryActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_help) {
            intent = new Intent(this, DocumentActivity.class);
            intent.putExtra("doc_id", "Help");
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            intent = new Intent(this, DocumentActivity.class);
            intent.putExtra("doc_id", "About");
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * With the drawer open, back only closes the drawer. Otherwise normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the toolbar, drawer, ad, saved-id set, list with footer, and the refresh, scroll and
     * click listeners, and queues the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Devices whose resources set portrait_only are locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_go4go);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View header = navigationView.getHeaderView(0);
        TextView headerText = (TextView) header.findViewById(R.id.emailTextView);
        headerText.setTextColor(Color.WHITE);

        header.setBackgroundResource(R.drawable.background);

        AdView adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Intent intent = getIntent();
        // Defaults to 0 (latest) here, which also sets the title and the drawer item checked in
        // onResume.
        searchType = intent.getIntExtra("search_type", 0);

        // load saved game ids
        SQLiteOpenHelper databaseHelper = GamesDatabaseHelper.getInstance(this);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT gid FROM games", null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            savedGameIds.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.game_list_swipe_refresh_layout);

        // All requests from this activity, including GameFetchTask, go through this one queue.
        requestQueue = NetworkManager.getInstance(Go4GoActivity.this).getRequestQueue();

        gameHeaders = new ArrayList<>();
        gameListView = (ListView) findViewById(R.id.gameList);
        // The adapter receives savedGameIds too, so games already in the local table can be shown
        // differently.
        gameAdapter = new GameListAdapter(this, gameHeaders, savedGameIds);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the list without attaching it, and then added before setAdapter, an
        // order older Android versions require for footers.
        footerView = inflater.inflate(R.layout.gamelistfooter, gameListView, false);
        gameListView.addFooterView(footerView, null, false);
        gameListView.setAdapter(gameAdapter);

        // First page, unfiltered, at offset 0.
        loadGames(0, 0);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A second swipe within 10 seconds of the last accepted one only stops the
                // spinner. For example, a swipe 4000 ms after an accepted one is ignored.
                long time = System.currentTimeMillis();
                if (time - lastRefreshTime < 10000) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                lastRefreshTime = time;

                // Clears all paging state so the reload behaves like a first load. The total is
                // captured again and the footer is re-added if a finished list had removed it.
                totalGames = -1;
                loadingPage = false;
                hasMorePages = true;
                userScrolled = false;
                pageOffset = 0;
                gameIds.clear();
                if (gameListView.getFooterViewsCount() == 0) {
                    gameListView.addFooterView(footerView, null, false);
                }
                gameHeaders.clear();
                gameAdapter.notifyDataSetChanged();

                Handler handler = new Handler();
                // The reload runs after 300 ms, using the current filter. For types 4 and 5 the
                // picker position is turned back into the value sent. For example, filterList
                // "3|4|5" with filterIndex 2 sends 4.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Without filter values yet (the first load failed), the reload is
                        // unfiltered.
                        if (searchType == 5 && filterList != null) {
                            String[] array = filterList.split("\\|");
                            if (filterIndex == 0) {
                                loadGames(0, filterIndex);
                            } else {
                                loadGames(0, Integer.parseInt(array[filterIndex - 1]));
                            }
                        } else if (searchType == 4 && filterList != null) {
                            String[] array = filterList.split("\\|");
                            if (filterIndex == 0) {
                                loadGames(0, filterIndex);
                            } else {
                                loadGames(0, Integer.parseInt(array[filterIndex - 1]));
                            }
                        } else {
                            loadGames(0, filterIndex);
                        }
                        refreshLayout.setRefreshing(false);
                    }
                }, 300);
            }
        });

        // Runs on every scroll change, keeping swipe refresh enabled only while the list sits at
        // its top.
        gameListView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                refreshLayout.setEnabled(isListAtTop());
            }
        });

        gameListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging waits for a real touch scroll, then for no pending page and for more
                // pages to remain.
                if (!userScrolled)
                    return;
                if (loadingPage || !hasMorePages) {
                    return;
                }
                // Once every game is loaded, paging stops for good until a reset.
                if (totalGames > 0 && gameIds.size() >= totalGames) {
                    hasMorePages = false;
                    gameListView.removeFooterView(footerView);
                    return;
                }
                // totalItemCount includes the footer, so this fires when the last visible row
                // reaches the footer or the last game.
                if (totalItemCount - 1 <= firstVisibleItem + visibleItemCount) {
                    loadingPage = true;
                    // load the next page after a short delay
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The offset moves by 20 for each page. The current filter is mapped
                            // to its sent value the same way as in refresh.
                            pageOffset += 20;

                            if (searchType == 5 && filterList != null) {
                                String[] array = filterList.split("\\|");
                                if (filterIndex == 0) {
                                    loadGames(pageOffset, filterIndex);
                                } else {
                                    loadGames(pageOffset, Integer.parseInt(array[filterIndex - 1]));
                                }
                            } else if (searchType == 4 && filterList != null) {
                                String[] array = filterList.split("\\|");
                                if (filterIndex == 0) {
                                    loadGames(pageOffset, filterIndex);
                                } else {
                                    loadGames(pageOffset, Integer.parseInt(array[filterIndex - 1]));
                                }
                            } else {
                                loadGames(pageOffset, filterIndex);
                            }
                            // The flag is cleared as soon as the request is queued, not when its
                            // response comes back.
                            loadingPage = false;
                        }
                    }, 1000);
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a touch-driven scroll marks the user as having scrolled. Fling and idle
                // states leave the flag as it is.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;
                }
            }
        });

        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The list is disabled until the fetch fails or the activity resumes, which blocks
                // a second tap while a game is loading.
                gameListView.setEnabled(false);
                selectedIndex = position;
                // grey out the clicked item
                final TextView gameDesc = (TextView) view.findViewById(R.id.gameDesc);
                final TextView blackSide = (TextView) view.findViewById(R.id.blackSide);
                final TextView whiteSide = (TextView) view.findViewById(R.id.whiteSide);
                final TextView otherInfo = (TextView) view.findViewById(R.id.otherInfo);

                gameDesc.setTextColor(Color.GRAY);
                blackSide.setTextColor(Color.GRAY);
                whiteSide.setTextColor(Color.GRAY);
                otherInfo.setTextColor(Color.GRAY);
                // The id goes to the adapter so this row stays greyed when it is redrawn.
                gameAdapter.addHighlightedId(gameIds.get(position));

                // save thumbnail to file
                NetworkImageView thumbnail = (NetworkImageView) view.findViewById(R.id.boardThumbnail);
                // The thumbnail is saved as "<gid>.png" in the app's private "thumbnails"
                // directory.
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("thumbnails", Context.MODE_PRIVATE);
                File file = new File(directory, gameIds.get(position) + ".png");
                try {
                    // If the image is still missing or is not a BitmapDrawable, the exception is
                    // only logged and the game still opens.
                    Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // get sgf
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // The fetch runs on a new thread that waits up to 10 seconds for the
                        // task's result. Any exception, including the timeout, leaves the result
                        // null.
                        GameFetchTask task = new GameFetchTask(getApplicationContext());
                        JSONObject jobj = null;
                        try {
                            jobj = task.execute().get(10L, TimeUnit.SECONDS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final JSONObject result = jobj;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the list is re-enabled and nothing opens.
                                if (result == null) {
                                    gameListView.setEnabled(true);
                                    return;
                                }
                                try {
                                    // Opens the board with the record's "sgf" and "gb" values and
                                    // the row's header string from the same position.
                                    Intent intent = new Intent(Go4GoActivity.this, BoardActivity.class);
                                    intent.putExtra("sgf", result.getString("sgf"));
                                    intent.putExtra("gamesBetween", result.getInt("gb"));
                                    intent.putExtra("header", gameHeaders.get(position));
                                    startActivity(intent);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                };
                thread.start();
            }
        });
    }

    /**
     * Fetches one game's full record for the row at selectedIndex by blocking on a Volley request
     * inside doInBackground. It returns null on error or timeout.
     */
    private class GameFetchTask extends AsyncTask<Void, Void, JSONObject> {
        private Context appContext;

        public GameFetchTask(Context context) {
            appContext = context;
        }

        protected JSONObject doInBackground(Void... param) {
            JSONObject jobj = null;
            // The path uses search type 200 and offset 0, followed by the selected game's id.
            String url = "http://www.baduk.example/go/myjson/200/0/" + gameIds.get(selectedIndex);

            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            // The RequestFuture serves as both the success and the error listener, so either
            // outcome completes the get below.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, future, future);
            requestQueue.add(request);

            try {
                // Waits up to 10 seconds. A timeout, an interrupt or a request error returns null.
                jobj = future.get(10L, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jobj;
        }
    }

    /**
     * The filter menu exists only for final, tournament and player searches. It is kept so that
     * loadGames can hide the filter action later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (searchType == 5 || searchType == 2 || searchType == 4) {
            getMenuInflater().inflate(R.menu.go4go, menu);
            optionsMenu = menu;
        }
        return true;
    }

    /**
     * Formats the chosen date as year, month and day with two-digit month and day, then starts a
     * type 3 search with it. For example, month index 2 and day 7 make the string end in "0307".
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        // monthOfYear is 0-based, so a value below 9 becomes a month below 10 after adding one and
        // needs a leading zero.
        if (monthOfYear < 9) {
            sb.append("0");
        }
        sb.append(monthOfYear + 1);
        if (dayOfMonth < 10) {
            sb.append("0");
        }
        sb.append(dayOfMonth);
        Intent intent = new Intent(Go4GoActivity.this, Go4GoActivity.class);
        intent.putExtra("search_type", 3);
        intent.putExtra("search_date", sb.toString());
        startActivity(intent);
    }

    /**
     * The filter action opens a number-picker dialog. Every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_filter) {
            // Tournament and player filters need the values that the first response gives.
            if (searchType == 2 || ((searchType == 5 || searchType == 4) && filterList != null)) {
                // Builds the dialog each time it is opened. OK resets paging and reloads only when
                // the picked value differs from the current filter.
                final Dialog dialog = new Dialog(Go4GoActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
                dialog.setTitle(R.string.filter_title);
                dialog.setContentView(R.layout.filter_dialog);
                final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.filter_number_picker);
                final TextView description = (TextView) dialog.findViewById(R.id.filter_description);
                Button okButton = (Button) dialog.findViewById(R.id.filter_ok_button);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing the current value again only closes the dialog, with no reload.
                        int value = picker.getValue();
                        if (filterIndex != value) {
                            totalGames = -1;
                            loadingPage = false;
                            hasMorePages = true;
                            userScrolled = false;
                            pageOffset = 0;
                            gameIds.clear();
                            if (gameListView.getFooterViewsCount() == 0) {
                                gameListView.addFooterView(footerView, null, false);
                            }
                            gameHeaders.clear();
                            gameAdapter.notifyDataSetChanged();
                            filterIndex = value;

                            // For types 4 and 5, the picker value is a 1-based position turned
                            // into the stored filter value. For type 2, the year itself is sent.
                            if (searchType == 5) {
                                String[] array = filterList.split("\\|");
                                if (filterIndex == 0) {
                                    loadGames(0, filterIndex);
                                } else {
                                    loadGames(0, Integer.parseInt(array[filterIndex - 1]));
                                }
                            } else if (searchType == 4) {
                                String[] array = filterList.split("\\|");
                                if (filterIndex == 0) {
                                    loadGames(0, filterIndex);
                                } else {
                                    loadGames(0, Integer.parseInt(array[filterIndex - 1]));
                                }
                            } else {
                                loadGames(0, filterIndex);
                            }
                        }
                        dialog.dismiss();
                    }
                });

                Button cancelButton = (Button) dialog.findViewById(R.id.filter_cancel_button);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Final searches pick a year from 1970 to the current year. The picker starts on
                // the current filter, or on the current year when unfiltered.
                if (searchType == 2) {
                    description.setText(R.string.filter_final_description);
                    int maxYear = Calendar.getInstance().get(Calendar.YEAR);
                    picker.setMaxValue(maxYear);
                    picker.setMinValue(1970);
                    if (filterIndex != 0) {
                        picker.setValue(filterIndex);
                    } else {
                        picker.setValue(maxYear);
                    }
                } else if (searchType == 5) {
                    description.setText(R.string.filter_tournament_description);
                    // Tournament searches pick by position 1 to n, with each server value shown
                    // through formatOrdinal.
                    String[] values = filterList.split("\\|");
                    String[] displayedValues = new String[values.length];
                    for (int i = 0; i < values.length; i++) {
                        displayedValues[i] = formatOrdinal(Integer.parseInt(values[i]));
                    }
                    picker.setMinValue(1);
                    picker.setMaxValue(values.length);
                    picker.setDisplayedValues(displayedValues);
                    if (filterIndex != 0) {
                        picker.setValue(filterIndex);
                    } else {
                        picker.setValue(1);
                    }
                } else if (searchType == 4) {
                    description.setText(R.string.filter_player_description);
                    String[] values = filterList.split("\\|");
                    String[] displayedValues = new String[values.length];
                    for (int i = 0; i < values.length; i++) {
                        displayedValues[i] = formatOrdinal(Integer.parseInt(values[i]));
                    }
                    picker.setMinValue(1);
                    picker.setMaxValue(values.length);
                    picker.setDisplayedValues(displayedValues);
                    if (filterIndex != 0) {
                        picker.setValue(filterIndex);
                    } else {
                        picker.setValue(1);
                    }
                }
                // Wrapping is turned off and the edit field is blocked, so the value can only be
                // chosen by scrolling within the range set above.
                picker.setWrapSelectorWheel(false);
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    }
                });
                dialog.show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs again after BoardActivity closes, re-enabling the list that a tap disabled, and checks
     * the drawer entry.
     */
    @Override
    protected void onResume() {
        super.onResume();
        gameListView.setEnabled(true);
        // Checks the drawer item at index searchType, which ties the drawer item order to the
        // search type numbers.
        navigationView.getMenu().getItem(searchType).setChecked(true);
    }
}
