/*
 * Shows a ranked list of go players fetched once as JSON, with a menu filter that switches between
 * a world list, three country lists and a women's list. onCreate queues a single GET request. Its
 * listener splits each rating row into per-filter name and id lists, trims the name lists, removes
 * the loading header and calls refreshList. refreshList copies the pair chosen by filterMode into
 * displayNames and displayIds, which the adapter and the item-click handler read by position. The
 * filter dialog in onOptionsItemSelected changes filterMode and calls refreshList again, so
 * switching filters never fetches the data again.
 */
package net.vallevel.go4goClientFree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoRatingsActivity extends AppCompatActivity {
    /**
     * Each filter keeps two parallel lists filled in the same order: row k of a names list is
     * shown for the player whose id is at row k of the matching ids list. Each name entry is a
     * "name|rating" string for the adapter.
     */
    private ArrayList<String> worldNames = new ArrayList<>();
    private ArrayList<Integer> worldIds = new ArrayList<>();
    private ArrayList<String> chinaNames = new ArrayList<>();
    private ArrayList<Integer> chinaIds = new ArrayList<>();
    private ArrayList<String> japanNames = new ArrayList<>();
    private ArrayList<Integer> japanIds = new ArrayList<>();
    private ArrayList<String> koreaNames = new ArrayList<>();
    private ArrayList<Integer> koreaIds = new ArrayList<>();
    private ArrayList<String> womenNames = new ArrayList<>();
    private ArrayList<Integer> womenIds = new ArrayList<>();
    /**
     * The adapter holds a reference to displayNames, so this list is cleared and refilled in place
     * rather than replaced. displayIds mirrors it, so a clicked position maps straight to a player
     * id.
     */
    private ArrayList<String> displayNames = new ArrayList<>();
    private ArrayList<Integer> displayIds = new ArrayList<>();
    // 0 = world, 1 = China, 2 = Japan, 3 = Korea, 999 = women
    private int filterMode = 0;
    /**
     * Loading row, added as a non-selectable header until the response arrives. It stays in place
     * if the request fails or the JSON cannot be parsed.
     */
    private View footerView;
    private RatingListAdapter adapter;
    private ListView ratingListView;

    /**
     * Rebuilds the shown list from the current filterMode and sets the toolbar title to match. A
     * mode other than 0, 1, 2, 3 or 999 leaves both display lists empty and the title unchanged.
     */
    private void refreshList() {
        ActionBar actionBar = getSupportActionBar();
        this.displayNames.clear();
        this.adapter.notifyDataSetChanged();
        this.displayIds.clear();
        if (this.filterMode == 0) {
            this.displayNames.addAll(this.worldNames);
            this.displayIds.addAll(this.worldIds);
            if (actionBar != null) {
                actionBar.setTitle(R.string.option_goratings_world);
            }
        } else if (this.filterMode == 1) {
            this.displayNames.addAll(this.chinaNames);
            this.displayIds.addAll(this.chinaIds);
            if (actionBar != null) {
                actionBar.setTitle(R.string.option_goratings_china);
            }
        } else if (this.filterMode == 2) {
            this.displayNames.addAll(this.japanNames);
            this.displayIds.addAll(this.japanIds);
            if (actionBar != null) {
                actionBar.setTitle(R.string.option_goratings_japan);
            }
        } else if (this.filterMode == 3) {
            this.displayNames.addAll(this.koreaNames);
            this.displayIds.addAll(this.koreaIds);
            if (actionBar != null) {
                actionBar.setTitle(R.string.option_goratings_korea);
            }
        } else if (this.filterMode == 999) {
            this.displayNames.addAll(this.womenNames);
            this.displayIds.addAll(this.womenIds);
            if (actionBar != null) {
                actionBar.setTitle(R.string.option_goratings_women);
            }
        }
        // One notification after the refill redraws the list with the new rows.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The portrait_only boolean resource decides, per device configuration, whether rotation
        // is locked.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_go_ratings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        RequestQueue requestQueue = NetworkManager.getInstance(this).getRequestQueue();
        this.ratingListView = (ListView) findViewById(R.id.ratingList);
        // The adapter shares displayNames, so later edits to that list show up after
        // notifyDataSetChanged.
        this.adapter = new RatingListAdapter(this, this.displayNames);
        this.footerView = LayoutInflater.from(this).inflate(R.layout.gamelistfooter, this.ratingListView, false);
        // Header rows shift adapter positions. This header is removed once data arrives, so clicks
        // on loaded rows use positions that index displayIds directly.
        this.ratingListView.addHeaderView(this.footerView, null, false);
        this.ratingListView.setAdapter(this.adapter);
        // The request runs asynchronously on the shared Volley queue. Volley delivers both
        // listeners on the main thread, so they can touch the views and lists directly.
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, "http://www.boardgames.example/go/players/rank/778456", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray ratings = response.getJSONArray("ratings");
                    for (int i = 0; i < ratings.length(); i++) {
                        JSONObject entry = ratings.getJSONObject(i);
                        String name = entry.getString("NAME");
                        String chineseName = entry.getString("CNAME");
                        String rating = entry.getString("RATING");
                        // When the app language is Chinese, the CNAME field replaces NAME in every
                        // list. CNAME is read for all languages, so a row without it throws a
                        // JSONException whatever the language.
                        if (MyApplication.language.equals("zh")) {
                            name = chineseName;
                        }
                        // Every row goes to the world list, and the checks below add it to any
                        // other lists it qualifies for. For example, a row with G equal to 1 and C
                        // equal to "kr" lands in the world, women and Korea lists.
                        worldNames.add(name + "|" + rating);
                        worldIds.add(entry.getInt("ID"));
                        if (entry.getInt("G") == 1) {
                            womenNames.add(name + "|" + rating);
                            womenIds.add(entry.getInt("ID"));
                        }
                        // C is compared with exact lower-case codes, so any other code puts the
                        // row only in the world list, plus the women list if G is 1.
                        if (entry.getString("C").equals("cn")) {
                            chinaNames.add(name + "|" + rating);
                            chinaIds.add(entry.getInt("ID"));
                        }
                        if (entry.getString("C").equals("jp")) {
                            japanNames.add(name + "|" + rating);
                            japanIds.add(entry.getInt("ID"));
                        }
                        if (entry.getString("C").equals("kr")) {
                            koreaNames.add(name + "|" + rating);
                            koreaIds.add(entry.getInt("ID"));
                        }
                    }
                    // Keeps the top 100 world rows and the top 50 of each other list; a shorter
                    // list keeps all its rows. Only the name lists are cut; the id lists keep
                    // every row, but the kept names still line up with their ids by index.
                    worldNames.subList(Math.min(100, worldNames.size()), worldNames.size()).clear();
                    chinaNames.subList(Math.min(50, chinaNames.size()), chinaNames.size()).clear();
                    japanNames.subList(Math.min(50, japanNames.size()), japanNames.size()).clear();
                    koreaNames.subList(Math.min(50, koreaNames.size()), koreaNames.size()).clear();
                    womenNames.subList(Math.min(50, womenNames.size()), womenNames.size()).clear();
                    // The loading header is removed only after the whole array has been parsed;
                    // then the list for the current filter is shown.
                    ratingListView.removeHeaderView(footerView);
                    refreshList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", error.toString());
            }
        }));
        // With the header gone, position is an index into displayIds, and the player's id is
        // passed to Go4GoActivity with search_type 4.
        this.ratingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(GoRatingsActivity.this, Go4GoActivity.class);
                intent.putExtra("search_type", 4);
                intent.putExtra("playerID", displayIds.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.goratings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_about_goratings) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.action_about_goratings);
            builder.setMessage(R.string.about_goratings_message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            builder.create().show();
        } else if (itemId == R.id.action_goratings_filter) {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
            dialog.setTitle(R.string.filter_title);
            dialog.setContentView(R.layout.goratings_dialog);
            final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.goratingsRadioGroup);
            RadioButton radioButton = (RadioButton) dialog.findViewById(R.id.worldRadioButton);
            // The world button is the default. The checks below swap in the button that matches
            // filterMode, so an unknown mode shows world as checked.
            int select = filterMode;
            
            if (select == 999) {
                radioButton = (RadioButton) dialog.findViewById(R.id.femaleRadioButton);
            } else {
                switch (select) {
                    case 1:
                        radioButton = (RadioButton) dialog.findViewById(R.id.cnRadioButton);
                        break;
                    case 2:
                        radioButton = (RadioButton) dialog.findViewById(R.id.jpRadioButton);
                        break;
                    case 3:
                        radioButton = (RadioButton) dialog.findViewById(R.id.krRadioButton);
                        break;
                }
            }
            radioButton.setChecked(true);
            ((Button) dialog.findViewById(R.id.goratings_ok_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    // Maps the checked button back to a mode, falling through to 0 when it is none
                    // of the four others. For example, the Japan button is not cn and not female
                    // but is jp, which gives 2.
                    int select = checkedRadioButtonId != R.id.cnRadioButton ? checkedRadioButtonId != R.id.femaleRadioButton ? checkedRadioButtonId != R.id.jpRadioButton ? checkedRadioButtonId != R.id.krRadioButton ? 0 : 3 : 2 : 999 : 1;
                    // Choosing the mode already shown just closes the dialog without rebuilding
                    // the list.
                    if (filterMode != select) {
                        filterMode = select;
                        refreshList();
                        // Scrolls back to the first row after the header area, so the new list
                        // starts at the top.
                        ratingListView.setSelectionAfterHeaderView();
                    }
                    dialog.dismiss();
                }
            });
            ((Button) dialog.findViewById(R.id.goratings_cancel_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        // Every branch falls through to the superclass, so its return value decides the result,
        // not which item was handled here.
        return super.onOptionsItemSelected(menuItem);
    }
}
