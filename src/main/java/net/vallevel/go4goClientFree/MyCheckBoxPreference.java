/*
 * Check-box preference that uses its own row layout and makes the title black 14 sp text each time
 * the row view is created. Both constructors set the layout, so creating it from XML or in code
 * gives the same look.
 */
package net.vallevel.go4goClientFree;

import android.content.Context;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MyCheckBoxPreference extends CheckBoxPreference {
    public MyCheckBoxPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.my_check_box_preference);
    }

    public MyCheckBoxPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setLayoutResource(R.layout.my_check_box_preference);
    }

    @Override
    protected View onCreateView(ViewGroup viewGroup) {
        ViewGroup root = (ViewGroup) super.onCreateView(viewGroup);
        TextView textView = (TextView) root.findViewById(android.R.id.title);
        // setTextSize(float) takes sp.
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(14.0f);
        return root;
    }
}
