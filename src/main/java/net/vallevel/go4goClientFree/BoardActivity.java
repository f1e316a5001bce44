/*
 * Replays one Go game record passed in by intent, keeping the board view, the move seek bar, the
 * move counter and the captured-stone labels in step. Buttons, volume keys, board taps and
 * auto-play each move the board and raise or lower the seek bar by one. The seek bar listener then
 * sets the board to the bar's progress and refreshes the labels through updateMoveInfo. The header
 * extra supplies the game fields, which are cached in the local games table unless the local extra
 * is present, and which feed menu titles, the info dialog, scoring requests and SGF export.
 * Scoring posts the position to a remote scorer and shows territory and a score until the next
 * move clears them.
 */
package net.vallevel.go4goClientFree;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardActivity extends AppCompatActivity {

	private TextView currentMoveText;
	private BoardView boardView;
	private TextView whiteCapturedText;
	private TextView blackCapturedText;
	private SeekBar moveSeekBar;

	/**
	 * Filled in fixed order from the pipe-separated header extra in onCreate. blackId and whiteId
	 * are parsed as integers for the player-search menu items, and both being "0" hides those
	 * items.
	 */
	private String eventName, date, blackName, blackRank, whiteName, whiteRank, komi, result, gameId, blackId, whiteId;
	/**
	 * Comes from the intent with a default of 1; below 2 the other-games menu entry is hidden.
	 */
	private int gamesBetween;
	/**
	 * scoringShown marks that a scoring request is pending or its result is on screen. autoPlaying
	 * is true while the timer thread is stepping moves.
	 */
	private boolean scoringShown = false, isTablet = false, autoPlaying = false;
	/**
	 * Either "end" or "mid". It is chosen when scoring starts, sent to the scorer, and read again
	 * in the reply to pick the score text.
	 */
	private String scoringMode;
	private TextView commentText;
	private Thread autoPlayThread;
	private ImageButton previousButton, nextButton, autoPlayButton;
	/**
	 * Last exported temp file, kept so the delayed cleanup thread can delete it.
	 */
	private File sgfFile;
	private SharedPreferences prefs;

	/**
	 * Called after every move change. A move first removes the scoring overlay and its text and
	 * clears scoringShown, so a new scoring request is allowed again.
	 */
	private void updateMoveInfo() {
		if (scoringShown) {
			boardView.clearTerritory();
			commentText.setText("");
			scoringShown = false;
		}

		int currentMove = boardView.getCurrentMove();
		currentMoveText.setText(Integer.toString(currentMove));
		// getCapturedCount(1) goes to the white label and getCapturedCount(2) to the black label.
		whiteCapturedText.setText(Integer.toString(boardView.getCapturedCount(1)));
		blackCapturedText.setText(Integer.toString(boardView.getCapturedCount(2)));

		// Next is disabled on the last move, previous on move 0, and both while auto-play runs.
		// For example, with a max of 250, move 250 disables only next.
		if (currentMove == moveSeekBar.getMax() || autoPlaying)
			nextButton.setEnabled(false);
		else
			nextButton.setEnabled(true);
		if (currentMove == 0 || autoPlaying)
			previousButton.setEnabled(false);
		else
			previousButton.setEnabled(true);
	}

	/**
	 * Runs on the UI thread once per auto-play tick. On the last move it stops the timer thread
	 * and restores the icon and the previous button; next stays disabled because the game is at
	 * its end.
	 */
	private void autoPlayNext() {
		int temp;
		if (boardView.getCurrentMove() == moveSeekBar.getMax()) {
			autoPlayThread.interrupt();
			autoPlaying = false;
			boardView.setKeepScreenOn(false);
			autoPlayButton.setImageResource(R.drawable.next);
			previousButton.setEnabled(true);
			return;
		}
		// The board advances first. Raising the progress by one then fires the seek bar listener,
		// which sets the board to the same move and refreshes the labels again.
		boardView.nextMove();
		updateMoveInfo();
		temp = moveSeekBar.getProgress();
		if (temp < moveSeekBar.getMax())
			temp++;
		moveSeekBar.setProgress(temp);
	}

	/**
	 * Volume keys step through the game instead of changing the volume. Both the down and the up
	 * events are consumed, but only the down event moves; other keys get the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		int temp;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_DOWN) {
				boardView.nextMove();
				temp = moveSeekBar.getProgress();
				// Progress is clamped to 0..max, so a step past either end leaves the bar in
				// place.
				if (temp < moveSeekBar.getMax())
					temp++;
				moveSeekBar.setProgress(temp);
				updateMoveInfo();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {
				boardView.previousMove();
				temp = moveSeekBar.getProgress();
				if (temp > 0)
					temp--;
				moveSeekBar.setProgress(temp);
				updateMoveInfo();
			}
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		// Devices whose resources set portrait_only are locked to portrait. isTablet later selects
		// the full title and the rank text.
		if (res.getBoolean(R.bool.portrait_only)) {
			BoardActivity.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (res.getBoolean(R.bool.isTablet)) {
			isTablet = true;
		}
		setContentView(R.layout.activity_board);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_board);
		setSupportActionBar(toolbar);
		setTitle("");

		// Opened writable because the game may be stored in the games table below.
		SQLiteDatabase db = GamesDatabaseHelper.getInstance(this)
				.getWritableDatabase();
		commentText = (TextView) findViewById(R.id.comment);
		commentText.setMovementMethod(new ScrollingMovementMethod());
		commentText.setTextColor(Color.BLACK);
		commentText.setTextSize(14.0F);
		boardView = (BoardView) findViewById(R.id.boardview);
		TextView whitePlayerInfo = (TextView) findViewById(R.id.whitePlayerInfoText);
		TextView blackPlayerInfo = (TextView) findViewById(R.id.blackPlayerInfoText);
		whiteCapturedText = (TextView) findViewById(R.id.whitePlayerInfoStone);
		blackCapturedText = (TextView) findViewById(R.id.blackPlayerInfoStone);
		currentMoveText = (TextView) findViewById(R.id.currentMove);
		currentMoveText.setTextColor(Color.BLACK);
		moveSeekBar = (SeekBar) findViewById(R.id.moveSeekBar);
		autoPlayButton = (ImageButton) findViewById(R.id.autoPlay);
		previousButton = (ImageButton) findViewById(R.id.previous);
		nextButton = (ImageButton) findViewById(R.id.next);

		Intent intent = getIntent();
		// sgf holds the raw record and header the pipe-separated fields; local is only tested for
		// null.
		String sgf = intent.getStringExtra("sgf");
		String header = intent.getStringExtra("header");
		String local = intent.getStringExtra("local");
		gamesBetween = intent.getIntExtra("gamesBetween", 1);
		boardView.setRawSGF(sgf);

		// After recreation, the board is put back on the move saved in onSaveInstanceState.
		if (savedInstanceState != null) {
			boardView.setCurrentMove(savedInstanceState.getInt("current_move"));
			updateMoveInfo();
		}

		int maxMove = boardView.getMaxMove();
		moveSeekBar.setMax(maxMove);
		prefs = MyApplication.getAppContext().getSharedPreferences(
				"Go4Go_pref", Context.MODE_PRIVATE);
		// Stored as a string preference. "0" sets progress 1; "1" or a value that fails to parse
		// sets the last move; any other number leaves progress unchanged.
		String boardStatus = prefs.getString("initial_board_status", "1");
		int status = 1;
		try {
			status = Integer.parseInt(boardStatus);
		} catch (Exception e) {
		}
		if (status == 0) {
			moveSeekBar.setProgress(1);
		} else if (status == 1) {
			moveSeekBar.setProgress(maxMove);
		}

		updateMoveInfo();
		commentText.setText("");
		// StringTokenizer skips empty fields, so the header must carry eleven non-empty fields in
		// this order. Fewer tokens make nextToken throw NoSuchElementException.
		StringTokenizer tokenizer = new StringTokenizer(header, "|");
		eventName = tokenizer.nextToken();
		date = tokenizer.nextToken();
		blackName = tokenizer.nextToken();
		blackRank = tokenizer.nextToken();
		whiteName = tokenizer.nextToken();
		whiteRank = tokenizer.nextToken();
		komi = tokenizer.nextToken();
		result = tokenizer.nextToken();
		gameId = tokenizer.nextToken();
		blackId = tokenizer.nextToken();
		whiteId = tokenizer.nextToken();

		String title = eventName;

		// On phones the title is cut at the first comma, so "Cup, Final round" becomes "Cup";
		// tablets show the full event name.
		int position = title.indexOf(',');
		if (position != -1)
			title = title.substring(0, position);

		if (isTablet) {
			setTitle(eventName);
		} else {
			setTitle(title);
		}

		// Games opened without the local extra are cached. replace inserts the row, or replaces an
		// existing row that conflicts on a unique column.
		if (local == null) {
			ContentValues gd = new ContentValues();
			gd.put("gid", gameId);
			gd.put("EV", eventName);
			gd.put("DT", date);
			gd.put("PB", blackName);
			gd.put("BR", blackRank);
			gd.put("PW", whiteName);
			gd.put("WR", whiteRank);
			gd.put("KM", komi);
			gd.put("RE", result);
			gd.put("sgf", sgf);
			db.replace("games", null, gd);
		}

		// On API levels 12 to 15 a full-width space is appended to each player label.
		String spaceWarp = "";
		if (android.os.Build.VERSION.SDK_INT >= 12
				&& android.os.Build.VERSION.SDK_INT <= 15)
			spaceWarp = "　";

		if (isTablet) {
			whitePlayerInfo.setText(whiteName + " " + whiteRank + spaceWarp);
			blackPlayerInfo.setText(blackName + " " + blackRank + spaceWarp);
		} else {
			whitePlayerInfo.setText(whiteName + spaceWarp);
			blackPlayerInfo.setText(blackName + spaceWarp);
		}

		// The board follows the bar only here: any progress change, whether from the user or from
		// code, sets the board's current move and refreshes the labels.
		moveSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				boardView.setCurrentMove(moveSeekBar.getProgress());
				updateMoveInfo();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

		});

		// Toggles auto-play. Starting builds a new thread that sleeps for the interval and posts
		// autoPlayNext to the UI thread. Stopping interrupts that thread, which ends the loop
		// through the isInterrupted check or the InterruptedException thrown by sleep.
		autoPlayButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!autoPlaying) {
					autoPlaying = true;
					boardView.setKeepScreenOn(true);
					autoPlayButton.setImageResource(R.drawable.pause);
					nextButton.setEnabled(false);
					previousButton.setEnabled(false);
					// The board's interval is in seconds, so an interval of 3 gives 3000 ms
					// between moves.
					final int intervalTime = boardView.getAutoPlayInterval() * 1000;
					autoPlayThread = new Thread() {
						@Override
						public void run() {
							try {
								while (!isInterrupted()) {
									Thread.sleep(intervalTime);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											autoPlayNext();
										}
									});
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
					autoPlayThread.start();
				} else {
					autoPlaying = false;
					boardView.setKeepScreenOn(false);
					autoPlayButton.setImageResource(R.drawable.next);
					nextButton.setEnabled(true);
					previousButton.setEnabled(true);
					autoPlayThread.interrupt();
				}
			}
		});

		previousButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int temp;
				boardView.previousMove();
				temp = moveSeekBar.getProgress();
				if (temp > 0)
					temp--;
				moveSeekBar.setProgress(temp);
				updateMoveInfo();
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int temp;
				boardView.nextMove();
				temp = moveSeekBar.getProgress();
				if (temp < moveSeekBar.getMax())
					temp++;
				moveSeekBar.setProgress(temp);
				updateMoveInfo();
			}
		});

		// Taps step moves only when the view is not zoomed and the touch was single. With the
		// tap_left_go_backward preference on, a tap in the left half goes back and any other tap
		// goes forward.
		boardView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (boardView.isZoomed())
					return;
				if (!boardView.isSingleTouch())
					return;
				boolean tap_left_to_goback = prefs.getBoolean(
						"tap_left_go_backward", false);
				int temp;
				temp = moveSeekBar.getProgress();
				if (boardView.isTouchInLeftHalf() && tap_left_to_goback) {
					boardView.previousMove();
					if (temp > 0)
						temp--;
				} else {
					boardView.nextMove();
					if (temp < moveSeekBar.getMax())
						temp++;
				}
				moveSeekBar.setProgress(temp);
				updateMoveInfo();
			}
		});
	}

	/**
	 * Saves the current move under the key that onCreate reads back after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("current_move",
				((BoardView) findViewById(R.id.boardview)).getCurrentMove());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.board, menu);
		return true;
	}

	/**
	 * Player menu titles are rebuilt each time the menu is shown, appending each player's name to
	 * the shared label.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_related_player_black)
				.setTitle(
						getResources().getString(R.string.action_related_player)
								+ " " + blackName);
		menu.findItem(R.id.action_related_player_white)
				.setTitle(
						getResources().getString(R.string.action_related_player)
								+ " " + whiteName);
		if (gamesBetween < 2)
			menu.findItem(R.id.action_other_games_between).setVisible(false);
		if (blackId.equals("0") && whiteId.equals("0")) {
			menu.findItem(R.id.action_related_player_white).setVisible(false);
			menu.findItem(R.id.action_related_player_black).setVisible(false);
		}
		return true;
	}

	/**
	 * Settings, game info, scoring and export return directly. The three player-search items only
	 * build an intent and fall through to the startActivity call at the end.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent;
		if (id == R.id.action_settings) {
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);

			return true;
		} else if (id == R.id.action_gameinfo) {
			Bundle arguments = new Bundle();
			arguments.putString("EV", eventName);
			arguments.putString("DT", date);
			arguments.putString("PB", blackName);
			arguments.putString("BR", blackRank);
			arguments.putString("PW", whiteName);
			arguments.putString("WR", whiteRank);
			arguments.putString("KM", komi);
			arguments.putString("RE", result);

			FragmentManager fm = getFragmentManager();
			GameInfoDialogFragment gameInfoDialog = new GameInfoDialogFragment();
			gameInfoDialog.setArguments(arguments);
			gameInfoDialog.setStyle(DialogFragment.STYLE_NORMAL,
					R.style.CustomDialog);

			gameInfoDialog.show(fm, "fragment_game_info");

			return true;
		} else if (id == R.id.action_related_player_black) {
			intent = new Intent(this, Go4GoActivity.class);
			// Search type 4 passes one player id and type 6 passes both. The ids must parse as
			// integers, or parseInt throws.
			intent.putExtra("search_type", 4);
			intent.putExtra("playerID", Integer.parseInt(blackId));
		} else if (id == R.id.action_related_player_white) {
			intent = new Intent(this, Go4GoActivity.class);
			intent.putExtra("search_type", 4);
			intent.putExtra("playerID", Integer.parseInt(whiteId));
		} else if (id == R.id.action_other_games_between) {
			intent = new Intent(this, Go4GoActivity.class);
			intent.putExtra("search_type", 6);
			intent.putExtra("pid1", Integer.parseInt(blackId));
			intent.putExtra("pid2", Integer.parseInt(whiteId));
		} else if (id == R.id.action_scoring) {
			// Only one scoring request or result at a time. The flag clears on the next move or on
			// a network error.
			if (scoringShown)
				return true;
			// Matches when the result contains a digit anywhere: "B+2.5" matches, "B+R" does not.
			Pattern p = Pattern.compile("(.)*(\\d)(.)*");
			boolean hasDigit = p.matcher(result).matches();
			// Final scoring needs the last move plus either a numeric result or a result
			// containing the character tested below. Otherwise the position is scored as mid-game,
			// so "B+2.5" viewed at move 100 gives "mid".
			scoringMode = (hasDigit && boardView.getCurrentMove() == moveSeekBar.getMax()) ? "end" : "mid";
			if (result.contains("半") && boardView.getCurrentMove() == moveSeekBar.getMax())
				scoringMode = "end";
			scoringShown = true;
			StringRequest request = new StringRequest(Request.Method.POST,
					"http://www.gamerecords.example/897_scorer.php",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// Only the text from the first "{" to the first "}" is parsed, so
								// the reply must be a flat object. A reply without those braces, or
								// a missing key, shows the error dialog.
								if (response == null || response.length() < 5)
									throw new JSONException(
											"Scoring server error");
								String json = response.substring(
										response.indexOf("{"),
										response.indexOf("}") + 1);
								JSONObject object = new JSONObject(json);
								String black = object.getString("b");
								String white = object.getString("w");
								// Marks each color's territory on the board from the reply and
								// keeps the two counts returned for the final breakdown.
								int[] bt = boardView.markTerritory(1, black);
								int[] wt = boardView.markTerritory(2, white);
								String japaneseScore = object.getString("jp");
								String chineseScore = object.getString("cn");
								// 6.50 -> 6.5

								if (japaneseScore.contains(".")) {
									japaneseScore = japaneseScore.replaceAll("0*$", "");
									// 10. -> 10
									japaneseScore = japaneseScore.replaceAll("\\.$", "");
								}

								if (chineseScore.contains(".")) {
									chineseScore = chineseScore.replaceAll("0*$", "");
									// 10. -> 10
									chineseScore = chineseScore.replaceAll("\\.$", "");
								}
								String scorer_string;

								// In final mode a negative score is shown as a white win: "-3.5"
								// becomes "W+3.5" and "7" becomes "B+7".
								if (scoringMode.equals("end")) {
									if (japaneseScore.startsWith("-"))
										japaneseScore = "W+" + japaneseScore.substring(1);
									else
										japaneseScore = "B+" + japaneseScore;
									if (chineseScore.startsWith("-"))
										chineseScore = "W+" + chineseScore.substring(1);
									else
										chineseScore = "B+" + chineseScore;
									// Each side's total is the first territory count, plus twice
									// the second, plus captures. Black adds getCapturedCount(2)
									// and white adds getCapturedCount(1); for example, bt {30, 2}
									// with 5 captures gives 30 + 4 + 5 = 39.
									int bw = bt[0] + bt[1] * 2
											+ boardView.getCapturedCount(2), ww = wt[0]
											+ wt[1] * 2
											+ boardView.getCapturedCount(1);
									scorer_string = String.format(
											getResources().getString(
													R.string.scorer_final), japaneseScore,
											komi, bw + "", bt[0] + "", bt[1] + "",
											boardView.getCapturedCount(2) + "", ww + "",
											wt[0] + "", wt[1] + "",
											boardView.getCapturedCount(1) + "", chineseScore);
								} else {
									// Mid-game text uses only the Japanese score, choosing the
									// white or black string by its sign and dropping the minus.
									if (japaneseScore.startsWith("-")) {
										scorer_string = String
												.format(getResources()
														.getString(
																R.string.scorer_positional_w),
														japaneseScore.substring(1));
									} else
										scorer_string = String.format(
												getResources().getString(
														R.string.scorer_positional_b),
												japaneseScore);
								}
								commentText.setText(scorer_string);
							} catch (JSONException | StringIndexOutOfBoundsException e) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										BoardActivity.this);
								builder.setMessage(R.string.error_scoring);
								builder.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
								AlertDialog dialog = builder.create();
								dialog.show();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							scoringShown = false;
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("komi", komi);
					map.put("b", boardView.getStonePositions(1));
					map.put("w", boardView.getStonePositions(2));
					map.put("cb", boardView.getCapturedCount(1) + "");
					map.put("cw", boardView.getCapturedCount(2) + "");
					map.put("turn", boardView.getNextTurn());
					map.put("sz", "19");
					map.put("mode", scoringMode);
					return map;
				}
			};
			// The request runs on the shared Volley queue, which calls both listeners back on the
			// main thread.
			NetworkManager.getInstance(this).getRequestQueue().add(request);
			return true;
		} else if (id == R.id.action_export) {
			// Builds the SGF header from the stored fields and appends the stored record from its
			// eighth character on, so the raw SGF must be at least seven characters long.
			String sgfText = "(;EV[" + eventName + "]DT[" + date + "]PB[" + blackName + "]BR[" + blackRank
					+ "]PW[" + whiteName + "]WR[" + whiteRank + "]KM[" + komi + "]RE[" + result
					+ "]SO[GameRecords.example]" + boardView.getRawSGF().substring(7);
			File sgf;
			try {
				// A temp file named after the game id goes into the cache dir. It is made
				// world-readable so the external viewer can open it through the file URI.
				sgf = File.createTempFile(gameId, ".sgf",
						this.getApplicationContext().getCacheDir());
				sgfFile = sgf;
				sgf.setReadable(true, false);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(sgf));
				bos.write(sgfText.getBytes());
				bos.close();
				intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(sgf),
						"application/x-go-sgf");
				this.startActivity(intent);
			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.dialog_title_no_external_app)
						.setMessage(R.string.error_open_with)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog dialog = builder.create();
				dialog.show();
			} finally {
				// the viewer gets 30 seconds to read the temp file before it is removed
				final File exported = sgfFile;
				(new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(30000);
							if (exported != null)
								exported.delete();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				})).start();
			}
			return true;
		} else {
			return true;
		}

		startActivity(intent);

		return true;
	}

	/**
	 * Leaving the screen stops auto-play and puts the screen-on flag, the icon and the buttons
	 * back in their idle state.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (autoPlaying) {
			autoPlayThread.interrupt();
			autoPlaying = false;
			boardView.setKeepScreenOn(false);
			autoPlayButton.setImageResource(R.drawable.next);
			nextButton.setEnabled(true);
			previousButton.setEnabled(true);
		}
	}
}
