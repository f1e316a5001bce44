/*
 * Shows strings as player rows. A string shorter than two characters is treated as a group label:
 * bold text, a light gray background and no icon. Longer strings are player names, shown in normal
 * type on white with the player icon.
 */
package net.vallevel.go4goClientFree;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PlayerListAdapter extends ArrayAdapter<String> {
	private final Context context;
  private ArrayList<String> names;
        
	public PlayerListAdapter(Context context, ArrayList<String> names) {
		super(context, R.layout.playerrowlayout, names);
		this.context = context;
    this.names = names;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View playerRowView;
		ImageView playerIcon;
		TextView playerName;		

		// Rows are recycled between labels and names, so both branches below reset the typeface,
		// background and icon.
		if (convertView == null) {
			LayoutInflater layoutInflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			playerRowView = layoutInflater.inflate(R.layout.playerrowlayout, parent, false);
		}
		else {
			playerRowView = convertView;
		}
		
		// get the views from the row layout
		playerIcon = (ImageView)playerRowView.findViewById(R.id.playerIcon);
		playerName = (TextView)playerRowView.findViewById(R.id.playerName);		

    // default attributes for player names
		playerName.setTextColor(Color.BLACK);
		playerName.setEnabled(true);
		
		// font for group labels
		if (names.get(position).length() < 2) {
			playerName.setTypeface(null, Typeface.BOLD);
			playerRowView.setBackgroundColor(Color.parseColor("#eeeeee"));
			playerIcon.setImageDrawable(null);
		}
		else { // font for player names
			playerName.setTypeface(null, Typeface.NORMAL);
			playerRowView.setBackgroundColor(Color.WHITE);
			playerIcon.setImageResource(R.drawable.player2);
		}
		
		playerName.setText(names.get(position));
		
		return playerRowView;
	}

}
