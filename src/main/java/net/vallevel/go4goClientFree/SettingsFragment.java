/*
 * Shows the preferences from R.xml.preferences and stores them in the "Go4Go_pref" file that
 * GameListAdapter reads; the file name is set before the preferences are added.
 */
package net.vallevel.go4goClientFree;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment
{

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getPreferenceManager().setSharedPreferencesName("Go4Go_pref");
    addPreferencesFromResource(R.xml.preferences);
  }
}
