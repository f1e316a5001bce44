/*
 * Lists locally saved games, newest first, read from a SQLite table through GamesDatabaseHelper,
 * and opens the tapped game in BoardActivity. Each row becomes a pipe-separated header string in
 * entries, with its game id at the same index in gameIds. A click reads that game's sgf column and
 * passes it in the intent with the header string and a local flag. The list stays disabled until
 * onResume, so a second tap cannot start another lookup.
 */
package net.vallevel.go4goClientFree;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import java.util.ArrayList;

public class HistoryActivity extends AppCompatActivity {
    ListView historyList;
    GamesDatabaseHelper dbHelper;
    ArrayList<String> entries;
    GameListAdapter adapter;
    private View emptyView;
    private ArrayList<Integer> gameIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_history);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.entries = new ArrayList<>();
        this.historyList = (ListView) findViewById(R.id.historyGameList);
        this.adapter = new GameListAdapter(this, this.entries, null);
        // Empty-list notice, added as a non-selectable header. It is removed when at least one row
        // is read, so once data is present, click positions index entries and gameIds directly.
        this.emptyView = LayoutInflater.from(this).inflate(R.layout.empty_list, this.historyList, false);
        this.historyList.addHeaderView(this.emptyView, null, false);
        this.historyList.setAdapter(this.adapter);
        this.dbHelper = GamesDatabaseHelper.getInstance(this);
        final SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        // The column order here fixes the getString indexes below: 0 is gid, and 1 to 8 are EV
        // through RE.
        Cursor cursor = readableDatabase.rawQuery("SELECT gid, EV, DT, PB, BR, PW, WR, KM, RE FROM games ORDER BY timestamp DESC", null);
        cursor.moveToFirst();
        int i = 0;
        // Reads every row. On an empty table moveToFirst leaves the cursor after the last row, so
        // the loop body never runs and i stays 0.
        while (!cursor.isAfterLast()) {
            i++;
            String event = cursor.getString(1);
            String date = cursor.getString(2);
            String blackPlayer = cursor.getString(3);
            String blackRank = cursor.getString(4);
            String whitePlayer = cursor.getString(5);
            String whiteRank = cursor.getString(6);
            String komi = cursor.getString(7);
            String result = cursor.getString(8);
            String gid = cursor.getString(0);
            cursor.moveToNext();
            // Integer.parseInt throws on a gid that is not a whole number, which would stop
            // onCreate.
            this.gameIds.add(Integer.parseInt(gid));
            // Eleven pipe-separated fields: event, date, black player and rank, white player and
            // rank, komi, result, gid, then two constant zeros.
            this.entries.add(event + "|" + date + "|" + blackPlayer + "|" + blackRank + "|" + whitePlayer + "|" + whiteRank + "|" + komi + "|" + result + "|" + gid + "|0|0");
        }
        cursor.close();
        if (i > 0) {
            this.historyList.removeHeaderView(this.emptyView);
        }
        this.adapter.notifyDataSetChanged();
        this.historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Disabled so repeated taps cannot queue more lookups and launches; onResume
                // enables it again when the user comes back.
                historyList.setEnabled(false);
                // Reuses the database handle opened in onCreate for each click.
                Cursor sgfCursor = readableDatabase.rawQuery("SELECT sgf FROM games WHERE gid=" + String.valueOf(gameIds.get(position)), null);
                sgfCursor.moveToFirst();
                String sgf = sgfCursor.getString(0);
                Intent intent = new Intent(HistoryActivity.this, BoardActivity.class);
                intent.putExtra("sgf", sgf);
                intent.putExtra("header", entries.get(position));
                intent.putExtra("local", "yes");
                sgfCursor.close();
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_history_delete) {
            Log.d("Go4Go", "To delete history entries");
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.historyList.setEnabled(true);
    }
}
