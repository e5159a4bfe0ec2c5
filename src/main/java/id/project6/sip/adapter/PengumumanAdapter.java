/*
 * Binds a list of announcement models to a RecyclerView, with one inflated row per item showing
 * its date and text. RecyclerView calls onCreateViewHolder to inflate a row and cache its two
 * TextViews in MyViewHolder, then onBindViewHolder to fill them from the list entry at the bound
 * position. The constructor keeps the caller's list reference, so getItemCount and binding read it
 * as it currently is. remove edits that list in place and tells the view which row went away.
 */
package id.project6.sip.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.project6.sip.R;
import id.project6.sip.model.mPengumuman;

import java.util.ArrayList;

public class PengumumanAdapter extends RecyclerView.Adapter<PengumumanAdapter.MyViewHolder> {

    private ArrayList<mPengumuman> pengumumanList;

    private Context context;

    private LinearLayout llData;
    private LinearLayout llNoData;

    private int positionMenu;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvPengumumanTanggal, tvPengumumanIsi;

        public MyViewHolder(View view) {
            super(view);

            tvPengumumanTanggal = (TextView) view.findViewById(R.id.tvPengumumanTanggal);
            tvPengumumanIsi = (TextView) view.findViewById(R.id.tvPengumumanIsi);
        }

    }

    public PengumumanAdapter(Context context, ArrayList<mPengumuman> pengumumanList, LinearLayout llData, LinearLayout llNoData, int positionMenu) {
        this.pengumumanList = pengumumanList;
        this.context = context;
        this.llData = llData;
        this.llNoData = llNoData;
        this.positionMenu = positionMenu;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_pengumuman_detail, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (!pengumumanList.isEmpty()) {
            int valueHolder = position;
            // A position greater than the list size falls back to the last item; for example, size
            // 3 and position 5 bind index 2.
            if (pengumumanList.size() < position) {
                valueHolder = pengumumanList.size() - 1;
            }
            final mPengumuman pengumuman = pengumumanList.get(valueHolder);
            holder.tvPengumumanTanggal.setText(pengumuman.getPengumuman_tanggal());
            holder.tvPengumumanIsi.setText(pengumuman.getPengumuman_isi());
        }
    }

    @Override
    public int getItemCount() {
        return pengumumanList.size();
    }

    /**
     * Finds the item by equals through indexOf, which gives -1 when it is absent.
     * notifyItemRemoved runs only once the removal returns. An ArrayIndexOutOfBoundsException from
     * these steps is swallowed, leaving the list and the view as they were.
     */
    public void remove(mPengumuman pengumuman) {
        try {
            int position = pengumumanList.indexOf(pengumuman);
            pengumumanList.remove(position);
            notifyItemRemoved(position);
        } catch (ArrayIndexOutOfBoundsException e) {

        }
    }

}
