// Stand-in for MaterialTabs' MaterialTabHost: a row of tabs, one selected; a tap tells the tab's listener.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays tabs out in a row of equal widths. Tapping the selected tab reports a reselection; tapping
 * another moves the selection, then notifies the old tab's listener and then the new one's.
 */
public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> tabs = new ArrayList<MaterialTab>();
    private int selectedPosition = 0;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.parseColor("#009688"));
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        tab.setSelected(tab.position == selectedPosition);
        tab.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tab.position == selectedPosition) {
                    tab.listener.onTabReselected(tab);
                    return;
                }
                MaterialTab previous = tabs.get(selectedPosition);
                setSelectedNavigationItem(tab.position);
                previous.listener.onTabUnselected(previous);
                tab.listener.onTabSelected(tab);
            }
        });
        addView(tab.view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Marks the tab at position as the selected one without telling any listener.
     */
    public void setSelectedNavigationItem(int position) {
        selectedPosition = position;
        for (MaterialTab tab : tabs) {
            tab.setSelected(tab.position == position);
        }
    }
}
