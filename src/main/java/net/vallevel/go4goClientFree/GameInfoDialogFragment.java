/*
 * Dialog that lists one game's event, date, players with ranks, komi and result through a
 * GameInfoAdapter, reading them from the argument keys EV, DT, PB, BR, PW, WR, KM and RE. An OK
 * button dismisses it.
 */
package net.vallevel.go4goClientFree;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class GameInfoDialogFragment extends DialogFragment {
	@Override
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ArrayList<String> items = new ArrayList<String>();

		getDialog().setTitle(R.string.action_game_info);		
			
		View view = inflater.inflate(R.layout.gameinfo_dialog, container, false);
		
		ListView gameInfoListView = (ListView)view.findViewById(R.id.game_info_listView);
		// The adapter wraps this same list, so the rows added below appear once
		// notifyDataSetChanged runs.
		GameInfoAdapter gameInfoAdapter = new GameInfoAdapter(MyApplication.getAppContext(), items);
		gameInfoListView.setAdapter(gameInfoAdapter);

		//Insert game info into table
		items.add(getArguments().getString("EV"));
		// The order of these adds must match the adapter's label array, starting with event.
		items.add(getArguments().getString("DT"));
		// Name and rank are joined with two spaces; a missing key becomes the text "null" through
		// string concatenation.
		items.add(getArguments().getString("PB") + "  " + getArguments().getString("BR"));
		items.add(getArguments().getString("PW") + "  " + getArguments().getString("WR"));
		items.add(getArguments().getString("KM"));
		items.add(getArguments().getString("RE"));
		gameInfoAdapter.notifyDataSetChanged();
		
		
		//Handle ok button event
		Button okButton = (Button)view.findViewById(R.id.game_info_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;	
	}

}
