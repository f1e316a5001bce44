/*
 * Preference that shows a SeekBar with progress 0 to 9 and a label one higher, so stored values 0
 * to 9 appear as 1 to 10. Only changes made by the user go through setValue, which persists the
 * int and notifies listeners when the value differs. onSetInitialValue feeds either the persisted
 * value or the default into the same path.
 */
package net.vallevel.go4goClientFree;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {	
	private SeekBar seekBar;
	/**
	 * Holds the progress index, 0 to 9, not the number displayed.
	 */
	private int value; // current value	

	public SeekBarPreference(Context context) {
		super(context);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}	

	/**
	 * Sets the Seekbar's "current value" to the given value and writes the value to the SharedPreferences
	 * @param v		updates the current value with the given value
	 */
	public void setValue(int v) {
		// Writes even when the value is unchanged; only the notification below depends on a
		// change.
		if (shouldPersist()) {
			persistInt(v);
		}

		if (v != this.value) {
			this.value = v;
			// Tells the hosting preference list to refresh, which is how the label shown by
			// onCreateView gets updated.
			notifyChanged();
		}	
	}

	@Override
	protected View onCreateView(ViewGroup parent){
		// get the layout using a layout inflater
		super.onCreateView(parent);
		LayoutInflater linflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View preferenceScreenLayout = linflater.inflate(R.layout.my_seek_bar_preference, parent, false);		

		seekBar = (SeekBar) preferenceScreenLayout.findViewById(R.id.intervalSeekbar);
		// A max of 9 gives ten positions, 0 through 9.
		seekBar.setMax(9);
		seekBar.setProgress(value);

		seekBar.setOnSeekBarChangeListener(this);
		
		TextView title = (TextView)preferenceScreenLayout.findViewById(android.R.id.title);
        title.setTextColor(Color.BLACK);
        title.setTextSize(14);
        
        
		TextView seekBarValue = (TextView)preferenceScreenLayout.findViewById(R.id.seekbar_value);
		seekBarValue.setTextSize(14);
		// A stored value of 4 is shown as 5.
		seekBarValue.setText(String.valueOf(value + 1));		

		return preferenceScreenLayout;			
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Ignores changes made in code, such as setProgress in onCreateView, so they are not
		// written back.
		if (!fromUser) {
			return;
		}
		setValue(progress);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		int initialValue;
		if (restore) {
			// When nothing is persisted, falls back to the current field value, which is 0 before
			// any set.
			initialValue = getPersistedInt(value);
		}
		else {
			// The default must be an Integer here.
			initialValue = (Integer) defaultValue;
		}
		setValue(initialValue);
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}	

}
