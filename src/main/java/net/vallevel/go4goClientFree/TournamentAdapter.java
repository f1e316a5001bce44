/*
 * Renders list entries as rows in a list view, styling each by its length: entries shorter than
 * three characters become bold grey header rows with no icon, and longer ones become plain white
 * rows with a stone icon. Five known two-letter codes are replaced by string resources, and any
 * other entry shows its raw text.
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

public class TournamentAdapter extends ArrayAdapter<String> {

	private final Context context;
	/**
	 * Same list reference handed to the superclass; getView reads entries from it by position.
	 */
	private ArrayList<String> tournamentCodes;

	public TournamentAdapter(Context context, ArrayList<String> tournamentStrings) {
		super(context, R.layout.tournamentrowlayout, tournamentStrings);
		this.context = context;
		this.tournamentCodes = tournamentStrings;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their earlier styling, so every style property below is set for each
		// position, not only on a fresh inflate.
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.tournamentrowlayout, parent, false);
		}
		ImageView iv = (ImageView) v.findViewById(R.id.tournamentIcon);
		TextView tv = (TextView) v.findViewById(R.id.tournamentName);
		tv.setTextColor(Color.BLACK);
		tv.setEnabled(true);
		// Short codes are section headers; longer entries are tournament rows
		if (tournamentCodes.get(position).length() < 3) {
			tv.setTypeface(null, Typeface.BOLD);
			tv.setTextSize(16);
			v.setBackgroundColor(Color.parseColor("#eeeeee"));
			iv.setImageDrawable(null);
		} else {
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setTextSize(14);
			v.setBackgroundColor(Color.WHITE);
			iv.setImageResource(R.drawable.bstone2);
		}
		// A short entry outside these cases, such as "ab", still gets header styling but shows its
		// raw text through the default branch.
		switch (tournamentCodes.get(position)) {
		case "wo":
			tv.setText(R.string.tournament_wo);
			break;
		case "bi":
			tv.setText(R.string.tournament_bi);
			break;
		case "cn":
			tv.setText(R.string.tournament_cn);
			break;
		case "kr":
			tv.setText(R.string.tournament_kr);
			break;
		case "jp":
			tv.setText(R.string.tournament_jp);
			break;
		default:
			tv.setText(tournamentCodes.get(position));
			break;
		}

		return v;
	}
}
