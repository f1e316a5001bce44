/*
 * Hosts SettingsFragment as the whole content view. On the first resume that finds the content
 * view, it gives the preference list 16dp of side padding.
 */
package net.vallevel.go4goClientFree;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

public class SettingsActivity extends AppCompatActivity  {
	private boolean paddingApplied = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SettingsFragment settingsFragment = new SettingsFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Uses replace rather than add, so a second onCreate does not stack two settings
		// fragments.
		fragmentTransaction.replace(android.R.id.content, settingsFragment);
		fragmentTransaction.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// add side padding to the preference list once
		if (!paddingApplied) {
			View content = findViewById(android.R.id.content);
			if (content != null) {
				// PreferenceFragment's list uses the id android.R.id.list.
				ListView list = (ListView)content.findViewById(android.R.id.list);

				// Converts 16dp to pixels, so a screen density of 2.0 gives 32 pixels on each
				// side.
				int sidePadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
				list.setPadding(sidePadding, 0, sidePadding, 0);

				// The flag stops later resumes from adding the padding again. It is not saved, so
				// a recreated activity pads its new list once more.
				paddingApplied = true;
			}
		}
	}

}
