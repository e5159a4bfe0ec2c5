/*
 * Shows students as selectable rows; when one is picked, it registers that student with a remote
 * service and opens the screen for the menu code given to the constructor. onBindViewHolder fills
 * in the name, ID, school and a reformatted service end date. It wires both the button and the
 * bottom area to the same action: start a RegisterSIPSTudy2 background task, then call pilihMenu
 * without waiting for the task. pilihMenu uses positionMenu to pick the target, and several
 * targets need the student's subscription status to be "Y", otherwise opening LayananActivity. The
 * analytics instance used for logging is obtained in onCreateViewHolder.
 */
package id.project6.sip.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.med.kipinintegerator.KipinIntegerator;

import id.project6.sip.LayananActivity;
import id.project6.sip.R;
import id.project6.sip.informasi.AbsensiActivity;
import id.project6.sip.informasi.JadwalPelajaranActivity;
import id.project6.sip.informasi.KalenderAkademikActivity;
import id.project6.sip.informasi.NilaiActivity;
import id.project6.sip.informasi.PengumumanActivity;
import id.project6.sip.informasi.TagihanActivity;
import id.project6.sip.model.mSiswa;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PilihSiswaAdapter extends RecyclerView.Adapter<PilihSiswaAdapter.MyViewHolder> {

    private ArrayList<mSiswa> siswaList;

    private Context context;

    private LinearLayout llData;
    private LinearLayout llNoData;

    /**
     * Menu code from the caller, read by pilihMenu; only values 1 to 7 lead anywhere.
     */
    private int positionMenu;
    /**
     * Null until the first onCreateViewHolder call. pilihMenu logs through it, which works because
     * clicks only come from rows that were created and bound.
     */
    private FirebaseAnalytics analytics;
    /**
     * Passed both to each registration task and to pilihMenu, which uses it to launch the target
     * for code 4.
     */
    private KipinIntegerator kipinIntegerator;

    /**
     * Caches the row's views once per inflated layout. btnPilih is looked up as a TextView and
     * bottom_wrapper1 as a LinearLayout, and both serve as click targets.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvSiswaNama, tvNIS, tvSekolahNama, btnPilih, tvTempo;
        LinearLayout bottom_wrapper1;

        public MyViewHolder(View view) {
            super(view);

            tvSiswaNama = (TextView) view.findViewById(R.id.tvSiswaNama);
            tvNIS = (TextView) view.findViewById(R.id.tvNIS);
            tvSekolahNama = (TextView) view.findViewById(R.id.tvSekolahNama);
            btnPilih = (TextView) view.findViewById(R.id.btnPilih);
            bottom_wrapper1 = (LinearLayout) view.findViewById(R.id.bottom_wrapper1);
            tvTempo = (TextView) view.findViewById(R.id.tvTempo);
        }

    }

    public PilihSiswaAdapter(Context context, ArrayList<mSiswa> siswaList, LinearLayout llData, LinearLayout llNoData, int positionMenu, KipinIntegerator kipinIntegerator) {
        this.siswaList = siswaList;
        this.context = context;
        this.llData = llData;
        this.llNoData = llNoData;
        this.positionMenu = positionMenu;
        this.kipinIntegerator = kipinIntegerator;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_pilih_siswa_detail, parent, false);

        // The field is reassigned from the stored context each time a row is created, and it is
        // what pilihMenu logs with.
        analytics = FirebaseAnalytics.getInstance(context);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (!siswaList.isEmpty()) {
            int valueHolder = position;
            // Only a position above the size is redirected to the last student; for example, 2
            // students and position 4 use index 1.
            if (siswaList.size() < position) {
                valueHolder = siswaList.size() - 1;
            }
            final mSiswa siswa = siswaList.get(valueHolder);
            holder.tvSiswaNama.setText(siswa.getNama());
            holder.tvNIS.setText(siswa.getSiswa_id());
            holder.tvSekolahNama.setText(siswa.getSekolah_nama());
            // Turns the model's year-month-day due date into day/month/year for display. A null
            // date makes parse throw NullPointerException, and an unparsable one throws
            // ParseException. Either case clears the text, which also keeps a recycled row from
            // showing the previous student's date.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf2.parse(siswa.getTanggal_tempo());
                holder.tvTempo.setText("Tanggal berakhir layanan : " + sdf.format(date));
            } catch (ParseException | NullPointerException e) {
                holder.tvTempo.setText("");
            }

            // The listener captures this row's student, so a recycled holder gets a fresh listener
            // on each bind. The registration task runs asynchronously, so navigation happens at
            // once and does not depend on its result.
            holder.btnPilih.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new RegisterSIPSTudy2(siswa.getSiswa_id(), siswa.getNama(), siswa.getNo_hp(), kipinIntegerator, context).execute((Void) null);
                    pilihMenu(positionMenu, siswa);
                }
            });

            // Same action as btnPilih, so a tap on the bottom area also selects the student.
            holder.bottom_wrapper1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new RegisterSIPSTudy2(siswa.getSiswa_id(), siswa.getNama(), siswa.getNo_hp(), kipinIntegerator, context).execute((Void) null);
                    pilihMenu(positionMenu, siswa);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return siswaList.size();
    }

    /**
     * Matches with equals through indexOf, removes the student in place and notifies that single
     * row. An ArrayIndexOutOfBoundsException from these steps is swallowed.
     */
    public void remove(mSiswa siswa) {
        try {
            int position = siswaList.indexOf(siswa);
            siswaList.remove(position);
            notifyItemRemoved(position);
        } catch (ArrayIndexOutOfBoundsException e) {

        }
    }

    /**
     * Routes by menu code: 1 PengumumanActivity, 2 AbsensiActivity, 3 NilaiActivity, 4
     * kipinIntegerator.launchKipinFromSIP, 5 JadwalPelajaranActivity, 6 TagihanActivity, 7
     * KalenderAkademikActivity; any other code does nothing. Codes 2, 3, 5, 6 and 7 open their
     * screen only when getStatus_langganan() equals "Y", and otherwise open LayananActivity. Every
     * started Intent carries siswa_id, sekolah_id, siswa_nama and no_hp. Analytics events use the
     * name "Menu" with the menu label, school ID and student ID.
     */
    public void pilihMenu(int position, final mSiswa siswa) {
        // Code 1 has no subscription check and is logged every time.
        if (position == 1) {
            Bundle param = new Bundle();
            param.putString("Menu", "Pengumuman");
            param.putString("SekolahID", siswa.getSekolah_id());
            param.putString("SiswaID", siswa.getSiswa_id());
            analytics.logEvent("Menu", param);

            Intent intent = new Intent(context, PengumumanActivity.class);
            intent.putExtra("siswa_id", siswa.getSiswa_id());
            intent.putExtra("sekolah_id", siswa.getSekolah_id());
            intent.putExtra("siswa_nama", siswa.getNama());
            intent.putExtra("no_hp", siswa.getNo_hp());
            context.startActivity(intent);
        }
        if (position == 2) {
            // Analytics is logged only on the subscribed branch, so a redirect to LayananActivity
            // leaves no "Menu" event.
            if (siswa.getStatus_langganan().equals("Y")) {
                Bundle param = new Bundle();
                param.putString("Menu", "Absensi");
                param.putString("SekolahID", siswa.getSekolah_id());
                param.putString("SiswaID", siswa.getSiswa_id());
                analytics.logEvent("Menu", param);

                Intent intent = new Intent(context, AbsensiActivity.class);
                intent.putExtra("siswa_id", siswa.getSiswa_id());
                intent.putExtra("sekolah_id", siswa.getSekolah_id());
                intent.putExtra("siswa_nama", siswa.getNama());
                intent.putExtra("no_hp", siswa.getNo_hp());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LayananActivity.class);
                intent.putExtra("siswa_id", siswa.getSiswa_id());
                intent.putExtra("sekolah_id", siswa.getSekolah_id());
                intent.putExtra("siswa_nama", siswa.getNama());
                intent.putExtra("no_hp", siswa.getNo_hp());
                context.startActivity(intent);
            }
        }
        if (position == 3) {
            if (siswa.getStatus_langganan().equals("Y")) {
                Bundle param = new Bundle();
                param.putString("Menu", "Nilai");
                param.putString("SekolahID", siswa.getSekolah_id());
                param.putString("SiswaID", siswa.getSiswa_id());
                analytics.logEvent("Menu", param);

                Intent intent = new Intent(context, NilaiActivity.class);
                intent.putExtra("siswa_id", siswa.getSiswa_id());
                intent.putExtra("sekolah_id", siswa.getSekolah_id());
                intent.putExtra("siswa_nama", siswa.getNama());
                intent.putExtra("no_hp", siswa.getNo_hp());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LayananActivity.class);
                intent.putExtra("siswa_id", siswa.getSiswa_id());
                intent.putExtra("sekolah_id", siswa.getSekolah_id());
                intent.putExtra("siswa_nama", siswa.getNama());
                intent.putExtra("no_hp", siswa.getNo_hp());
                context.startActivity(intent);
            }
        }
        // Code 4 opens no activity here: after logging, it hands the student ID to
        // kipinIntegerator.launchKipinFromSIP, with no subscription check.
        if (position == 4) {
            Bundle param = new Bundle();
            param.putString("Menu", "Perpustakaan");
            param.putString("SekolahID", siswa.getSekolah_id());
            param.putString("SiswaID", siswa.getSiswa_id());
            analytics.logEvent("Menu", param);

            kipinIntegerator.launchKipinFromSIP(siswa.getSiswa_id());
        }
        if (position == 5) {
            if (siswa.getStatus_langganan().equals("Y")) {
                Bundle param = new Bundle();
                param.putString("Menu", "Jadwal Pelajaran");
                param.putString("SekolahID", siswa.getSekolah_id());
                param.putString("SiswaID", siswa.getSiswa_id());
                analytics.logEvent("Menu", param);

                Intent intent = new Intent(context, JadwalPelajaranActivity.class);
                intent.putExtra("siswa_id", siswa.getSiswa_id());
                intent.putExtra("sekolah_id", siswa.getSekolah_id());
                intent.putExtra("siswa_nama", siswa.getNama());
                intent.putExtra("no_hp", siswa.getNo_hp());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LayananActivity.class);
                intent.putExtra("siswa_id", siswa.getSiswa_id());
                intent.putExtra("sekolah_id", siswa.getSekolah_id());
                intent.putExtra("siswa_nama", siswa.getNama());
                intent.putExtra("no_hp", siswa.getNo_hp());
                context.startActivity(intent);
            }
        }
        // Unlike codes 2, 3, 5 and 7, the event is logged before the subscription check, so it is
        // recorded even when the user is sent to LayananActivity.
        if (position == 6) {
            Bundle param = new Bundle();
            param.putString("Menu", "Tagihan");
            param.putString("SekolahID", siswa.getSekolah_id());
            param.putString("SiswaID", siswa.getSiswa_id());
            analytics.logEvent("Menu", param);
            if (siswa.getStatus_langganan().equals("Y")) {
                Intent intent = new Intent(context, TagihanActivity.class);
                intent.putExtra("siswa_id", siswa.getSiswa_id());
                intent.putExtra("sekolah_id", siswa.getSekolah_id());
                intent.putExtra("siswa_nama", siswa.getNama());
                intent.putExtra("no_hp", siswa.getNo_hp());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LayananActivity.class);
                intent.putExtra("siswa_id", siswa.getSiswa_id());
                intent.putExtra("sekolah_id", siswa.getSekolah_id());
                intent.putExtra("siswa_nama", siswa.getNama());
                intent.putExtra("no_hp", siswa.getNo_hp());
                context.startActivity(intent);
            }
        }
        // Same gate as codes 2, 3 and 5: log and open KalenderAkademikActivity for "Y", open
        // LayananActivity otherwise.
        if (position == 7) {
            if (siswa.getStatus_langganan().equals("Y")) {
                Bundle param = new Bundle();
                param.putString("Menu", "Kalender Akademik");
                param.putString("SekolahID", siswa.getSekolah_id());
                param.putString("SiswaID", siswa.getSiswa_id());
                analytics.logEvent("Menu", param);

                Intent intent = new Intent(context, KalenderAkademikActivity.class);
                intent.putExtra("siswa_id", siswa.getSiswa_id());
                intent.putExtra("sekolah_id", siswa.getSekolah_id());
                intent.putExtra("siswa_nama", siswa.getNama());
                intent.putExtra("no_hp", siswa.getNo_hp());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, LayananActivity.class);
                intent.putExtra("siswa_id", siswa.getSiswa_id());
                intent.putExtra("sekolah_id", siswa.getSekolah_id());
                intent.putExtra("siswa_nama", siswa.getNama());
                intent.putExtra("no_hp", siswa.getNo_hp());
                context.startActivity(intent);
            }
        }
    }

}
