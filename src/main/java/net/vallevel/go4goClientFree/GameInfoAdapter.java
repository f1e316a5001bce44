/*
 * Fills rows that pair a fixed label with each value string. The label comes from a six-entry
 * array indexed by position, so the list must hold at most six items, in the order event, date,
 * black, white, komi, result.
 */
package net.vallevel.go4goClientFree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GameInfoAdapter extends ArrayAdapter<String> {
	private final Context context;
  private ArrayList<String> items;

	public GameInfoAdapter(Context context, ArrayList<String> items) {
		super(context, R.layout.gameinforowlayout, items);
		this.context = context;
    this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Ignores convertView and inflates a fresh row on every call.
		LayoutInflater layoutInflater =
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // get the row layout
		View gameInfoRowView = layoutInflater.inflate(R.layout.gameinforowlayout, parent, false);

    // get the views from the row layout
		TextView rowLabel = (TextView)gameInfoRowView.findViewById(R.id.gameInfoLabel);
		TextView rowValue = (TextView)gameInfoRowView.findViewById(R.id.gameInfoValue);
		
		//Labels used in table layout
		int labelIds[] = {R.string.game_info_event, R.string.game_info_date,
		R.string.game_info_black_player, R.string.game_info_white_player,
		R.string.game_info_komi, R.string.game_info_result};
		// Position 6 or higher throws ArrayIndexOutOfBoundsException, because only six labels
		// exist.
		rowLabel.setText(labelIds[position]);
		
    // insert data into the views
		rowValue.setText(items.get(position));

		return gameInfoRowView;
	}
	

}
