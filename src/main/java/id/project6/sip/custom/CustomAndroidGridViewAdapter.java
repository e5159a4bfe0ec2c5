/*
 * Backs a grid menu where each cell shows a label, a white-tinted icon and a numeric badge, taken
 * from three parallel arrays by position. Tapping the icon, the label or the cell calls
 * clickMenuGrid. Position 0 opens the student list. Position 8 logs an analytics event and opens
 * the PPOB screen. Any other position opens the student picker with the position as an extra. The
 * count comes from the label array, so the icon and badge arrays need at least as many entries.
 */
package id.project6.sip.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import id.project6.sip.R;
import id.project6.sip.ppob.PPOBActivity;
import id.project6.sip.siswa.PilihSiswaActivity;
import id.project6.sip.siswa.SiswaActivity;

public class CustomAndroidGridViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Icon resource per position, indexed like the labels.
     */
    private final int[] Imageid;
    private final String[] string;
    /**
     * Badge count per position; values above zero are displayed.
     */
    private final int[] badge;
    private FirebaseAnalytics analytics;

    public CustomAndroidGridViewAdapter(Context context, String[] gridString, int[] imgid, int[] imgBadge) {
        mContext = context;
        Imageid = imgid;
        string = gridString;
        badge = imgBadge;
    }

    @Override
    public int getCount() {
        // The number of cells equals the number of labels.
        return string.length;
    }

    @Override
    public Object getItem(int arg0) {
        // No item objects back the cells; clicks are routed by position only.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Fetched on every getView; clickMenuGrid logs through it, and a cell must be drawn before
        // it can be tapped.
        analytics = FirebaseAnalytics.getInstance(mContext);

        View gridViewAndroid;

        // A new view is inflated only when none is recycled. Text, icon, badge and listeners are
        // bound for this position either way.
        if (convertView == null) {
            gridViewAndroid = layoutInflater.inflate(R.layout.gridview_custom_layout, null);
        } else {
            gridViewAndroid = convertView;
        }
        TextView textViewAndroid = (TextView) gridViewAndroid.findViewById(R.id.gridview_text);
        ImageView imageViewAndroid = (ImageView) gridViewAndroid.findViewById(R.id.gridview_image);
        TextView textViewBadge = (TextView) gridViewAndroid.findViewById(R.id.gridview_tv_badge);
        // Label, icon, badge and listeners are rebound for every position, since a recycled view
        // still holds another position's values.
        textViewAndroid.setText(string[position]);
        //set warna ikon menjadi putih
        imageViewAndroid.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        imageViewAndroid.setImageResource(Imageid[position]);
        // Icon, label and whole cell each get a listener so a tap anywhere in the cell leads to
        // the same action; the final position is captured by each.
        imageViewAndroid.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickMenuGrid(position);
                    }
                }
        );
        // For example, a badge of 3 shows "3"; zero or negative hides the badge but INVISIBLE
        // keeps its space in the layout.
        if(badge[position] > 0){
            textViewBadge.setVisibility(View.VISIBLE);
            textViewBadge.setText(Integer.toString(badge[position]));
        } else {
            textViewBadge.setVisibility(View.INVISIBLE);
        }

        textViewAndroid.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickMenuGrid(position);
                    }
                }
        );

        gridViewAndroid.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickMenuGrid(position);
                    }
                }
        );
        return gridViewAndroid;
    }

    public void clickMenuGrid(int position){

        // Position 0 goes straight to the student list without logging an event.
        if(position == 0){
            Intent siswaActivity = new Intent(mContext, SiswaActivity.class);
            mContext.startActivity(siswaActivity);
        } else {
            // Only position 8 is logged to analytics before opening its screen.
            if(position == 8){
                Bundle bundle = new Bundle(); bundle.putString("Menu", "PPOB");
                analytics.logEvent("Menu", bundle);
                Intent ppobActivity = new Intent(mContext, PPOBActivity.class);
                mContext.startActivity(ppobActivity);
            } else {
                intentPilihSiswa(position);
            }
        }
    }

    public void intentPilihSiswa(int position){
        Intent homeIntent = new Intent(mContext, PilihSiswaActivity.class);
        // The receiving activity gets the menu position under the key "position".
        homeIntent.putExtra("position", position);
        mContext.startActivity(homeIntent);
    }
}
