/*
 * Shows each "name|rating" string as a row with the player icon, the text before the first '|' as
 * the name, and the rest as the rating.
 */
package net.vallevel.go4goClientFree;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RatingListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private ArrayList<String> rows;

	public RatingListAdapter(Context context, ArrayList<String> rows) {
		super(context, R.layout.playerrowlayout, rows);
		this.context = context;
		this.rows = rows;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View playerRowView;
		ImageView playerIcon;
		TextView playerName;
		TextView playerRating;
		
		// Recycled rows keep their old attributes, so color, enabled state, background and icon
		// are all set again below.
		if (convertView == null) {
			LayoutInflater layoutInflater =
					(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			playerRowView = layoutInflater.inflate(R.layout.ratingrowlayout, parent, false);
		}
		else {
			playerRowView = convertView;
		}

		// get the views from the row layout
		playerIcon = (ImageView)playerRowView.findViewById(R.id.ratingPlayerIcon);
		playerName = (TextView)playerRowView.findViewById(R.id.ratingPlayerName);
		playerRating = (TextView)playerRowView.findViewById(R.id.playerRating);
		
		String row = rows.get(position);
		// Only the first '|' splits the row, so "abc|1500" gives name "abc" and rating "1500". A
		// row without '|' gives -1 here, and the substring below then throws
		// StringIndexOutOfBoundsException.
		int rowSeparator = row.indexOf("|");

		// default attributes for player names
		playerName.setTextColor(Color.BLACK);
		playerName.setEnabled(true);
		playerName.setText(row.substring(0, rowSeparator));
		
		playerRating.setTextColor(Color.BLACK);
		playerRating.setEnabled(true);
		playerRating.setText(row.substring(rowSeparator+1));		

		playerRowView.setBackgroundColor(Color.WHITE);
		playerIcon.setImageResource(R.drawable.player2);

		return playerRowView;
	}

}
