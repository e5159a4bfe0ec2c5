/*
 * Feeds a RecyclerView with library loan records, each row showing the book code, book title, loan
 * date and the date the book must be returned. onCreateViewHolder inflates the row layout, and
 * MyViewHolder looks up its four TextViews once per inflated row. onBindViewHolder then only
 * copies the four getter values of the entry at the bound position into them. The adapter keeps
 * the caller's list reference, so getItemCount and binding reflect its current contents, and
 * remove changes it in place.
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
import id.project6.sip.model.mPerpustakaan;

import java.util.ArrayList;

public class PerpustakaanAdapter extends RecyclerView.Adapter<PerpustakaanAdapter.MyViewHolder> {

    private ArrayList<mPerpustakaan> perpustakaanList;

    private Context context;

    private LinearLayout llData;
    private LinearLayout llNoData;

    private int positionMenu;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvKodeBuku, tvNamaBuku, tvTanggalPinjam, tvTglHarusKembali;

        public MyViewHolder(View view) {
            super(view);

            tvKodeBuku = (TextView) view.findViewById(R.id.tvKodeBuku);
            tvNamaBuku = (TextView) view.findViewById(R.id.tvNamaBuku);
            tvTanggalPinjam = (TextView) view.findViewById(R.id.tvTanggalPinjam);
            tvTglHarusKembali = (TextView) view.findViewById(R.id.tvTglHarusKembali);
        }

    }

    public PerpustakaanAdapter(Context context, ArrayList<mPerpustakaan> perpustakaanList, LinearLayout llData, LinearLayout llNoData, int positionMenu) {
        this.perpustakaanList = perpustakaanList;
        this.context = context;
        this.llData = llData;
        this.llNoData = llNoData;
        this.positionMenu = positionMenu;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_perpustakaan_detail, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // On an empty list nothing is bound, and getItemCount reports zero rows in that case as
        // well.
        if (!perpustakaanList.isEmpty()) {
            int valueHolder = position;
            // Only positions beyond the size are clamped: with 4 loans, position 6 binds index 3,
            // while positions 0 to 3 bind themselves.
            if (perpustakaanList.size() < position) {
                valueHolder = perpustakaanList.size() - 1;
            }

            final mPerpustakaan perpustakaan = perpustakaanList.get(valueHolder);
            holder.tvKodeBuku.setText(perpustakaan.getKode_buku());
            holder.tvNamaBuku.setText(perpustakaan.getNama_buku());
            holder.tvTanggalPinjam.setText(perpustakaan.getTanggal_pinjam());
            holder.tvTglHarusKembali.setText(perpustakaan.getTanggal_harus_kembali());
        }
    }

    @Override
    public int getItemCount() {
        return perpustakaanList.size();
    }

    /**
     * Removes by equality via indexOf, which gives -1 when the loan is missing. It then notifies
     * only that row, so RecyclerView can animate it out instead of rebinding every row. An
     * ArrayIndexOutOfBoundsException here is caught and ignored.
     */
    public void remove(mPerpustakaan perpustakaan) {
        try {
            int position = perpustakaanList.indexOf(perpustakaan);
            perpustakaanList.remove(position);
            notifyItemRemoved(position);
        } catch (ArrayIndexOutOfBoundsException e) {

        }
    }

}
