/*
 * Keeps a single lazily created SQLiteOpenHelper for go4go.db. The database holds one games table
 * keyed by gid, with text fields for the game's details, the sgf text and a timestamp that
 * defaults to insertion time. Any version upgrade drops all stored games and recreates an empty
 * table.
 */
package net.vallevel.go4goClientFree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GamesDatabaseHelper extends SQLiteOpenHelper {
	private static GamesDatabaseHelper instance;
  /**
   * Raising this makes the next open run onUpgrade, which deletes every saved game.
   */
  private static final int DB_VERSION = 12; // change if database format changes

  private GamesDatabaseHelper(Context context) {
    super(context, "go4go.db", null, DB_VERSION);
  }
  
  /**
   * Keeps the application context rather than the caller's, so the singleton does not hold an
   * activity alive.
   */
  public static GamesDatabaseHelper getInstance(Context ctx) {
  	// Use the application context
  	if (instance == null) {
  		instance = new GamesDatabaseHelper(ctx.getApplicationContext());
  	}
  	
  	return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
		Log.d("StoneLibrary", "creating db");
    db.execSQL("CREATE TABLE games (gid integer primary key, ev text, dt text, pb text, " +
        "br text, pw text, wr text, km text, re text, sgf text, timestamp integer " +
        "DEFAULT CURRENT_TIMESTAMP);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("StoneLibrary", "upgrading db");
    // Drops the table rather than migrating it, so any old format is discarded before onCreate
    // rebuilds it.
    db.execSQL("DROP TABLE IF EXISTS games;");
    onCreate(db);
  }
}
