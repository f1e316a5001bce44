/*
 * Fetches the tournament list as JSON once in onCreate and shows it grouped by country, with a
 * menu toggle between active and defunct tournaments. The response fills two pairs of parallel
 * name and id lists. A country header row, with a null id, is added whenever the country changes,
 * and entries for country "tw" are skipped. refreshList copies one pair into displayedNames and
 * displayedIds, and displayedNames is the adapter's backing list. The gamelistfooter view sits at
 * the top of the list until parsing succeeds. Tapping a row that has an id opens Go4GoActivity for
 * that tournament.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentActivity extends AppCompatActivity {
	private ListView listView;
	private TournamentAdapter adapter;
	/**
	 * The adapter's backing list; it must be changed in place, never reassigned.
	 */
	private ArrayList<String> displayedNames = new ArrayList<String>();
	/**
	 * Parallel to displayedNames, holding null at country header rows.
	 */
	private ArrayList<Integer> displayedIds = new ArrayList<Integer>();
	/**
	 * Filled once by the response. Both pairs receive every country header, so a country with only
	 * active tournaments still appears as an empty header in the defunct view.
	 */
	private ArrayList<String> activeNames = new ArrayList<String>();
	private ArrayList<Integer> activeIds = new ArrayList<Integer>();
	private ArrayList<String> defunctNames = new ArrayList<String>();
	private ArrayList<Integer> defunctIds = new ArrayList<Integer>();
	private View footerView;
	private boolean showDefunct = false;
	/**
	 * Set in onCreateOptionsMenu and used to retitle the toggle item.
	 */
	private Menu optionsMenu = null;
	
	private void refreshList() {
		displayedNames.clear();
		adapter.notifyDataSetChanged();
		displayedIds.clear();
		
		// Copies both the names and the ids from the same pair, so positions in the two displayed
		// lists keep matching.
		if (showDefunct) {
			displayedNames.addAll(defunctNames);
			displayedIds.addAll(defunctIds);
		} else {
			displayedNames.addAll(activeNames);
			displayedIds.addAll(activeIds);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_tournament);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	actionBar.setDisplayHomeAsUpEnabled(true);
        }
		
        RequestQueue requestQueue = NetworkManager.getInstance(this).getRequestQueue();
		listView = (ListView)findViewById(R.id.tournamentList);
		adapter = new TournamentAdapter(this, displayedNames);
		
		LayoutInflater footerLayoutInflater = LayoutInflater.from(this);
		footerView = footerLayoutInflater.inflate(R.layout.gamelistfooter, listView, false);
		// Added before setAdapter, which ListView requires for header views before API 19.
		listView.addHeaderView(footerView);
		listView.setAdapter(adapter);
		
		// GET request for the tournament list
		JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,
				"http://www.stonelibrary.example/go/myjson/101", null,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response) {
						// parse the tournament list
						try {
							JSONArray tournamentsArray = response.getJSONArray("tournaments");
							// Starts as " " so that the first real country always differs and gets
							// a header.
							String currentCountry = " ";
							for (int i = 0; i < tournamentsArray.length(); i++) {
								JSONObject tournamentObject = tournamentsArray.getJSONObject(i);
								String name = (MyApplication.language.equals("zh")) ? tournamentObject.getString("chinese_name") : tournamentObject.getString("english_name");
								String country = tournamentObject.getString("country");
								// "active" arrives as a string. Exactly 1 counts as active and any
								// other number as defunct, while a non-numeric value throws
								// NumberFormatException, which this catch does not handle.
								int active = Integer.parseInt(tournamentObject.getString("active"));
								
								if (country.equals("tw")) {
									continue;
								}

								// Headers are added only when the country changes, so the response
								// must be sorted by country; a country that appears again later
								// gets a second header.
								if (!country.equals(currentCountry)) {
									activeNames.add(country);
									activeIds.add(null);
									defunctNames.add(country);
									defunctIds.add(null);
									currentCountry = country;						
								}
								
								if (active == 1) {
									activeNames.add(name);
									activeIds.add(tournamentObject.getInt("tid"));
								} else {
									defunctNames.add(name);
									defunctIds.add(tournamentObject.getInt("tid"));
								}
							}

							// A JSONException thrown before this point skips both refreshList and
							// the header removal, so nothing is shown and the header view stays.
							refreshList();
							// Removing the header here makes list positions match the indexes of
							// displayedIds in the click handler.
							listView.removeHeaderView(footerView);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, 
				new Response.ErrorListener() { 
					@Override 
					public void onErrorResponse(VolleyError error) { 
						Log.e("Volley", error.toString()); 
					} 
				}
				);
				requestQueue.add(getRequest);
				
				
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				// Country header rows carry null ids and are ignored, as are positions beyond the
				// id list.
				if (position >= displayedIds.size() || displayedIds.get(position) == null) { //ignore header rows
					return;
				}
				Intent intent = new Intent(TournamentActivity.this, Go4GoActivity.class);
				intent.putExtra("search_type", 5);
				intent.putExtra("tournamentID", displayedIds.get(position));										
				startActivity(intent);
			}
		});		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tournament, menu);
		optionsMenu = menu;
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_defunct:
			// Each toggle rebuilds the displayed lists from the other pair and scrolls back to the
			// top.
			showDefunct = !showDefunct;
			refreshList();
			listView.setSelectionAfterHeaderView();
			if (!showDefunct) {
				optionsMenu.findItem(R.id.action_defunct).setTitle(R.string.action_defunct_1);
			} else {
				optionsMenu.findItem(R.id.action_defunct).setTitle(R.string.action_defunct_2);
			}
			break;		
		default:
			break;
		}		
		// Returns the superclass result even after handling the toggle.
		return super.onOptionsItemSelected(item);
	}
}
