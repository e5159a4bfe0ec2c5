/*
 * Feeds a grid with one cell per entry of the label array, pairing each label with the drawable at
 * the same index in the image array. That array must therefore be at least as long as the labels.
 * In every cell, a click on the image, the label or the whole view calls clickMenuGrid, which only
 * shows a short toast.
 */
package id.project6.sip.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import id.project6.sip.R;

public class PPOBAndroidGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private final int[] Imageid;
    private final String[] string;

    public PPOBAndroidGridViewAdapter(Context context, String[] gridViewString, int[] gridViewImageId) {
        mContext = context;
        Imageid = gridViewImageId;
        string = gridViewString;
    }

    @Override
    public int getCount() {
        // The count comes from the labels alone, so positions run from 0 to string.length minus
        // one and also index Imageid.
        return string.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Cells are inflated only when no recycled view is passed in, and bound to this position
        // either way.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_custom_layout, null);
        }
        TextView txtTitle =  convertView.findViewById(R.id.gridview_text);
        ImageView imageView =  convertView.findViewById(R.id.gridview_image);
        // The badge is looked up only to be hidden, and that happens again on recycled views.
        TextView badgeNotif = convertView.findViewById(R.id.gridview_tv_badge);
        txtTitle.setText(string[position]);
        // A white filter in SRC_ATOP mode paints every opaque pixel of the icon white while
        // keeping its transparency.
        imageView.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        imageView.setImageResource(Imageid[position]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenuGrid(position);
            }
        });


        /*
        * Setting Badge
        * */
        badgeNotif.setVisibility(View.INVISIBLE);

        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenuGrid(position);
            }
        });
        // Listeners are set on each call, so a recycled view reports its current position, not the
        // one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenuGrid(position);
            }
        });

        return convertView;
    }

    /**
     * Ignores the position, so every cell gives the same message.
     */
    public void clickMenuGrid(int position) {
        Toast.makeText(mContext, "Belum tersedia", Toast.LENGTH_SHORT).show();
    }


}
