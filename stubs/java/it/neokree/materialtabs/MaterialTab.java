// Stand-in for MaterialTabs' MaterialTab: one tab of a MaterialTabHost, shown as a clickable TextView.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows each tab as a centred, clickable, all-caps TextView, and selecting a tab only switches
 * between fixed text and background colours.
 */
public class MaterialTab {

    private static final int SELECTED_BACKGROUND = Color.parseColor("#00796B");
    private static final int UNSELECTED_TEXT = Color.parseColor("#B3FFFFFF");

    final TextView view;
    MaterialTabListener listener;
    int position;

    MaterialTab(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setClickable(true);
        view.setAllCaps(true);
        setSelected(false);
    }

    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    void setSelected(boolean selected) {
        view.setSelected(selected);
        view.setTextColor(selected ? Color.WHITE : UNSELECTED_TEXT);
        view.setBackgroundColor(selected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
    }
}
