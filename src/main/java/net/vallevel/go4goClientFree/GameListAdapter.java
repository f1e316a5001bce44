/*
 * Builds each game row by splitting its string into text fields and then loading a board
 * thumbnail. Two options are read from the "Go4Go_pref" shared preferences: hiding results and
 * scrolling the description as a marquee. highlightedIds does double duty. When it is non-null,
 * games whose gid it contains are drawn in gray, and thumbnails load over the network through the
 * shared NetworkManager image loader. When it is null, no row is highlighted, and thumbnails are
 * decoded from the app's private thumbnails directory.
 */
package net.vallevel.go4goClientFree;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Each row string begins with nine '|' separated fields: event, date, black player, black rank,
 * white player, white rank, komi, result and gid.
 */
public class GameListAdapter extends ArrayAdapter<String> {
	private final Context context;
  private ArrayList<String> gameStrings;
  /**
   * May be null, which selects local thumbnails and turns off highlighting.
   */
  private ArrayList<Integer> highlightedIds;
  private SharedPreferences prefs;

	public GameListAdapter(Context context, ArrayList<String> gameStrings, ArrayList<Integer> highlightedIds) {
		super(context, R.layout.gogamerowlayout, gameStrings);
		this.context = context;
    this.gameStrings = gameStrings;
    this.highlightedIds = highlightedIds;		
		prefs = context.getSharedPreferences("Go4Go_pref", Context.MODE_PRIVATE);
	}

	/**
	 * Adds a gid at most once; requires an adapter built with a non-null list.
	 */
	public void addHighlightedId(Integer gid) {
		if (!highlightedIds.contains(gid)) {
			highlightedIds.add(gid);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CustomNetworkImageView boardImageView;
		View goGameRowView;

		TextView gameDescription;
		TextView rowBlackSide;
		TextView rowWhiteSide;
		TextView rowOtherInfo;
		
		// Recycles convertView, so every text, color and image set below must be set on every
		// call, even for the default case, or values from an earlier row would show.
		if (convertView == null) {
			LayoutInflater layoutInflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			goGameRowView = layoutInflater.inflate(R.layout.gogamerowlayout, parent, false);						
		} else {
			goGameRowView = convertView;
		}

		// get the views from the row layout
		gameDescription = (TextView)goGameRowView.findViewById(R.id.gameDesc);
		rowBlackSide = (TextView)goGameRowView.findViewById(R.id.blackSide);
		rowWhiteSide = (TextView)goGameRowView.findViewById(R.id.whiteSide);
		rowOtherInfo = (TextView)goGameRowView.findViewById(R.id.otherInfo);
		boardImageView = (CustomNetworkImageView)goGameRowView.findViewById(R.id.boardThumbnail);		
								
		// StringTokenizer skips empty fields, so an empty field shifts every later token, and a
		// string with fewer than nine fields throws NoSuchElementException.
		StringTokenizer tk = new StringTokenizer(this.gameStrings.get(position), "|");
		
		String gameDescriptionText = tk.nextToken();			
		String gameDate = tk.nextToken();
		String blackPlayer = tk.nextToken();
		String blackRank = tk.nextToken();

		String whitePlayer = tk.nextToken();
		String whiteRank = tk.nextToken();
		String komi = tk.nextToken();
		String gameResult = tk.nextToken();
		
		// Only the displayed result is replaced with "?"; the row string is left unchanged.
		if (prefs.getBoolean("game_list_hide_results", false)) {
			gameResult = "?";
		}
		
		gameDescription.setText(gameDescriptionText);		

		
		if (prefs.getBoolean("game_list_marquee", false)) {
			// Marks the description as selected after each layout change, the state a TextView
			// needs for marquee scrolling; a listener is registered on every bind while the option
			// is on.
			gameDescription.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom)
				{
					gameDescription.setSelected(true);
				}
			});
		}
		
		//Labels used to distinguish different parts of the string
		Resources res = context.getResources();
		rowBlackSide.setText(String.format(res.getString(R.string.game_list_black_side), blackPlayer, blackRank));
		rowWhiteSide.setText(String.format(res.getString(R.string.game_list_white_side), whitePlayer, whiteRank));
		rowOtherInfo.setText(String.format(res.getString(R.string.game_list_other_info), gameDate, gameResult, komi));
		
		// The ninth token is the gid; a non-numeric value throws NumberFormatException after the
		// texts above are already set.
		int gid = Integer.parseInt(tk.nextToken());

		int textColor;
		// Gray marks gids in the highlighted list; every other row, and all rows of a local list,
		// stay black.
		if (this.highlightedIds != null && this.highlightedIds.contains(gid)) {
			textColor = Color.GRAY;
		}
		else {
			textColor = Color.BLACK;
		}
    rowOtherInfo.setTextColor(textColor);
		
    gameDescription.setTextColor(textColor);
    rowBlackSide.setTextColor(textColor);
    rowWhiteSide.setTextColor(textColor);

		
		
		if (highlightedIds != null) {
			ImageLoader imageLoader = NetworkManager.getInstance(context).getImageLoader();
			// The URL is built from the gid, so gid 123 loads ".../thumbnails/123.png".
			String imgUrl = "http://www.stonelibrary.example/go/sites/default/files/thumbnails/" + Integer.toString(gid) + ".png";		
			boardImageView.setImageUrl(imgUrl, imageLoader);
		}
		else { // local db game thumbnail
			Bitmap thumb;
			Context cw = MyApplication.getAppContext();
			ContextWrapper cxWrapper = new ContextWrapper(cw);
			// getDir creates the private "thumbnails" directory if it is missing; files there are
			// named by gid.
			File directory = cxWrapper.getDir("thumbnails", Context.MODE_PRIVATE);			
			File thumbFile=new File(directory,Integer.toString(gid)+".png");			
			
			try {
				// decodeFile returns null for a missing or undecodable file, and that null is
				// still passed to setLocalImageBitmap.
				thumb = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
				if (thumb == null) {
					Log.d("StoneLibrary", "decoding file failed");
				}			
				boardImageView.setLocalImageBitmap(thumb);				
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return goGameRowView;
	}

}
