/*
 * Draws one calendar cell per date for a Caldroid month grid from the custom_cell layout, with the
 * day number in one text view and a fixed description in the other. Text colour and background
 * depend on whether the date is in the shown month, outside the min/max range or disabled,
 * selected, or today. Afterwards the padding saved before the background changes is restored, and
 * setCustomResources applies any per-date colours or backgrounds.
 */
package id.project6.sip.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import id.project6.sip.R;

import java.util.Map;

public class CaldroidSampleCustomAdapter extends CaldroidGridAdapter {

    public CaldroidSampleCustomAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled cell is reused and only a missing one is inflated, so every styling step
        // below must overwrite what the previous date left behind.
        if (convertView == null) {
            // Inflate custom layout
            convertView = inflater.inflate(R.layout.custom_cell, null);
        }

        // Save padding before the background is changed
        int paddingTop = convertView.getPaddingTop();
        int paddingLeft = convertView.getPaddingLeft();
        int paddingBottom = convertView.getPaddingBottom();
        int paddingRight = convertView.getPaddingRight();

        TextView textView = (TextView) convertView.findViewById(R.id.tv1);
        // Reset to black first, because a recycled cell may still carry a gray or disabled colour
        // from another date.
        textView.setTextColor(Color.BLACK);

        TextView descText = (TextView) convertView.findViewById(R.id.tv2);

        // Get dateTime of this cell
        DateTime dateTime = this.datetimeList.get(position);
        Resources resources = context.getResources();

        // Set color of the dates in previous / next month
        if (dateTime.getMonth() != month) {
            // Dates from the previous or next month that fill the grid are shown in darker gray.
            textView.setTextColor(resources
                    .getColor(R.color.caldroid_darker_gray));
        }

        // The two flags record whether the disabled styling and the selected styling were skipped;
        // only when both were skipped does the default or today background get applied.
        boolean shouldResetDiabledView = false;
        boolean shouldResetSelectedView = false;

        // Customize for disabled dates and date outside min/max dates
        if ((minDateTime != null && dateTime.lt(minDateTime))
                || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {

            textView.setTextColor(CaldroidFragment.disabledTextColor);

            // The value -1 selects the app's disable_cell drawable; any other value is used as the
            // background resource.
            if (CaldroidFragment.disabledBackgroundDrawable == -1) {
                convertView.setBackgroundResource(R.drawable.disable_cell);
            } else {
                convertView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
            }

            // A disabled date that is also today gets a red border on gray instead.
            if (dateTime.equals(getToday())) {
                convertView
                        .setBackgroundResource(R.drawable.red_border_gray_bg);
            }

        } else {
            shouldResetDiabledView = true;
        }

        // Customize for selected dates
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            // Applied after the disabled styling, so a selected disabled date shows the sky-blue
            // background with black text.
            convertView.setBackgroundColor(resources
                    .getColor(R.color.caldroid_sky_blue));

            textView.setTextColor(Color.BLACK);

        } else {
            shouldResetSelectedView = true;
        }

        // Example: an in-range, unselected date sets both flags, so it gets red_border if it is
        // today and cell_bg otherwise.
        if (shouldResetDiabledView && shouldResetSelectedView) {
            // Customize for today
            if (dateTime.equals(getToday())) {
                convertView.setBackgroundResource(R.drawable.red_border);
            } else {
                convertView.setBackgroundResource(R.drawable.cell_bg);
            }
        }

        textView.setText("" + dateTime.getDay());
        // Every cell shows the same description text whatever its date.
        descText.setText("Libur perayaan hari lebaran");

        // Recover the padding after setBackgroundResource
        convertView.setPadding(paddingLeft, paddingTop, paddingRight,
                paddingBottom);

        // Set custom color if required
        setCustomResources(dateTime, convertView, textView);

        return convertView;
    }

}
