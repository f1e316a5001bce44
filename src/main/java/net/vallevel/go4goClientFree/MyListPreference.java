/*
 * List preference with its own row layout that shows the chosen entry's label followed by "  >" in
 * a value view. onBindView caches that view and fills it, and setValue refreshes it so a new
 * choice shows without rebinding. The title is styled black at 14 sp when the row is created.
 */
package net.vallevel.go4goClientFree;

import android.content.Context;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MyListPreference extends ListPreference {
    /**
     * Set only after the first bind; until then setValue skips the display update.
     */
    private TextView valueView;

    public MyListPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.my_list_preference);
    }

    public MyListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setLayoutResource(R.layout.my_list_preference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        this.valueView = (TextView) view.findViewById(R.id.mypref_value);
        this.valueView.setTextSize(14.0f);
        if (this.valueView != null) {
            this.valueView.setText(getEntry() + "  >");
        }
    }

    @Override
    protected View onCreateView(ViewGroup viewGroup) {
        ViewGroup root = (ViewGroup) super.onCreateView(viewGroup);
        TextView textView = (TextView) root.findViewById(android.R.id.title);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(14.0f);
        return root;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        if (this.valueView != null) {
            this.valueView.setText(getEntry() + "  >");
        }
    }
}
