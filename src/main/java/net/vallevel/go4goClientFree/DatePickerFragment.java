/*
 * Shows a date picker seeded from the "Year", "Month" and "Day" arguments and limited to dates
 * from the epoch up to now. It reports the chosen date to the attached activity, which must
 * implement OnDateSetListener. On API 16 to 20, the dialog is given no listener. Instead, its own
 * OK button reads the picker and calls the listener, and its Cancel button does nothing.
 */
package net.vallevel.go4goClientFree;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Date;

public class DatePickerFragment extends DialogFragment {	
  private DatePickerDialog.OnDateSetListener listener;
  private DatePickerDialog dialog;
  
  /**
   * True for API levels 16 through 20.
   */
  private static boolean isLegacyDatePicker() {
  	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
  }
  
  private DatePickerDialog.OnDateSetListener getDateSetListener() {
  	if (isLegacyDatePicker()) {
  		return null;
  	}
  	else {
  		return listener;
  	}
  }	
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host activity does not implement OnDateSetListener.
    listener = (DatePickerDialog.OnDateSetListener)activity;
  }
	
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
  	Bundle args = this.getArguments();
    int year = args.getInt("Year");
    int month = args.getInt("Month");
    int day = args.getInt("Day");
    
    // getDateSetListener returns null on the legacy levels, so on those levels the only report
    // comes from the OK button set below.
    dialog = new DatePickerDialog(getActivity(), getDateSetListener(), year, month, day);
    
    // Setting max date to current date and min date to the epoch
		DatePicker picker = dialog.getDatePicker();
		picker.setMaxDate(new Date().getTime());
    // Date(1) is one millisecond after the epoch.
    picker.setMinDate(new Date(1).getTime());
    
  	if (isLegacyDatePicker()) {
  		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok),
  				new DialogInterface.OnClickListener()
  		{
  			@Override
  			public void onClick(DialogInterface dialog, int which)
  			{
  				// Reads the values through the fragment's dialog field to reach its DatePicker,
  				// since the callback's argument is only a DialogInterface.
  				DatePicker datePicker = DatePickerFragment.this.dialog.getDatePicker();
  				listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
  			}
  		});

  		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(android.R.string.cancel),
  				new DialogInterface.OnClickListener()
  		{
  			@Override
  			public void onClick(DialogInterface dialog, int which)
  			{
  			}
  		});
  	}
    
    return dialog;
  }

  @Override
  public void onDetach() {
    // Cleared so the fragment no longer references the activity once it is detached.
    listener = null;
    super.onDetach();
  }

}
