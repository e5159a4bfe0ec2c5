/*
 * Shows student records in a RecyclerView, each row with name, student ID and school name plus a
 * delete button and a detail button. Delete asks for confirmation, starts a background POST to the
 * delete endpoint and removes the row from the list straight away. When the server reports
 * success, the task calls remove again and switches between the data and no-data layouts. Detail
 * logs an analytics event and opens the detail screen with the student's IDs and name as extras.
 * controllerUrl and analytics are only assigned in onCreateViewHolder, so they exist once a row
 * view has been created.
 */
package id.project6.sip.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import id.project6.sip.R;
import id.project6.sip.http.ControllerUrl;
import id.project6.sip.http.HttpClient;
import id.project6.sip.model.mSiswa;
import id.project6.sip.siswa.DetailSiswaActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SiswaAdapter extends RecyclerView.Adapter<SiswaAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<mSiswa> siswaList;
    /**
     * Layouts supplied by the caller; after a successful delete, onPostExecute shows llNoData when
     * the list is empty and llData otherwise.
     */
    private LinearLayout llNoData, llData;
    /**
     * Read by deleteSiswa on its background thread to get the delete URL.
     */
    ControllerUrl controllerUrl;
    private FirebaseAnalytics analytics;

    /**
     * Looks up the five TextViews of content_siswa_detail once per holder so binding does not
     * search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvSiswaNama, tvNIS, tvSekolahNama, btnHapus, btnDetail;

        public MyViewHolder(View view) {
            super(view);
            tvSiswaNama = (TextView) view.findViewById(R.id.tvSiswaNama);
            tvNIS = (TextView) view.findViewById(R.id.tvNIS);
            tvSekolahNama = (TextView) view.findViewById(R.id.tvSekolahNama);
            btnHapus = (TextView) view.findViewById(R.id.btnHapus);
            btnDetail = (TextView) view.findViewById(R.id.btnDetail);
        }
    }

    /**
     * Stores the caller's list reference, so rows removed here also disappear from the caller's
     * list.
     */
    public SiswaAdapter(Context context, ArrayList<mSiswa> siswaList, LinearLayout llData, LinearLayout llNoData) {
        this.siswaList = siswaList;
        this.context = context;
        this.llData = llData;
        this.llNoData = llNoData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_siswa_detail, parent, false);
        // Reassigned for every new holder; listeners and deleteSiswa read these fields, and no
        // click can happen before a holder exists.
        controllerUrl = new ControllerUrl(context);
        analytics = FirebaseAnalytics.getInstance(context);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // With an empty list nothing is bound and the holder keeps its previous contents.
        if (!siswaList.isEmpty()) {

            //jaga posisi agar tidak melebihi jumlah data
            if(siswaList.size() < position){
                // The clamp applies only when size is strictly below position, e.g. size 3 and
                // position 5 gives index 2.
                position = siswaList.size() - 1;
            }
            // Declared final so both click listeners can capture this exact record.
            final mSiswa siswa = siswaList.get(position);

            holder.tvSiswaNama.setText(siswa.getNama());
            holder.tvNIS.setText(siswa.getSiswa_id());
            holder.tvSekolahNama.setText(siswa.getSekolah_nama());

            holder.btnHapus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //pop dialog agar user yakin akan menghapus siswa ini
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Siswa")
                            .setMessage("Hapus Siswa?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    FirebaseAuth auth = FirebaseAuth.getInstance();
                                    FirebaseUser currentUser = auth.getCurrentUser();
                                    //get user login berdasarkan FirebaseAuth
                                    if(currentUser != null){
                                        // The signed-in user's email is sent with the record; the
                                        // POST runs off the main thread.
                                        new deleteSiswa(currentUser.getEmail(), siswa).execute();
                                        //log events to Firebase Analytics
                                        Bundle bundle = new Bundle(); bundle.putString("Action", "Hapus Siswa");
                                        bundle.putString("Email", currentUser.getEmail());
                                        bundle.putString("SekolahID", siswa.getSekolah_id()); bundle.putString("SiswaID", siswa.getSiswa_id());
                                        analytics.logEvent("Siswa", bundle);
                                    }
                                    // Runs whether or not a user is signed in and before the
                                    // server answers, so the row vanishes at once. The later
                                    // remove in onPostExecute finds no equal item and does
                                    // nothing.
                                    remove(siswa);
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
            });

            holder.btnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle(); bundle.putString("Action", "View Detail Siswa");
                    bundle.putString("SekolahID", siswa.getSekolah_id()); bundle.putString("SiswaID", siswa.getSiswa_id());
                    analytics.logEvent("Siswa", bundle);
                    // DetailSiswaActivity receives the student ID, school ID and name under the
                    // keys siswa_id, sekolah_id and siswa_nama.
                    Intent siswaDetail = new Intent(context, DetailSiswaActivity.class);
                    siswaDetail.putExtra("siswa_id", siswa.getSiswa_id());
                    siswaDetail.putExtra("sekolah_id", siswa.getSekolah_id());
                    siswaDetail.putExtra("siswa_nama", siswa.getNama());
                    context.startActivity(siswaDetail);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return siswaList.size();
    }

    /**
     * Finds the first item equal to the argument with indexOf, removes it and notifies that single
     * position so only that row animates out. An absent item yields -1 and leaves the list
     * untouched.
     */
    public void remove(mSiswa item) {
        int position = 0;
        try {
            position = siswaList.indexOf(item);
            if (position != -1) {
                siswaList.remove(position);
                notifyItemRemoved(position);
            }
        } catch (ArrayIndexOutOfBoundsException e){

        }
    }

    /**
     * Sends the delete request. The result is true only when the reply is JSON with a nonzero
     * integer "sukses".
     */
    class deleteSiswa extends AsyncTask<Void, Void, Boolean> {

        private final mSiswa siswa;
        private final String mEmail;

        deleteSiswa(String mEmail, mSiswa siswa) {
            this.mEmail = mEmail; this.siswa = siswa;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean sukses = false;
            try {
                // Parallel arrays: the key at index i is paired with the value at index i when
                // setJson builds the body.
                String[] headers = {"email", "sekolah_id", "siswa_id"};
                String[] entitas = {mEmail, siswa.getSekolah_id(), siswa.getSiswa_id()};
                HttpClient httpClient = new HttpClient();
                String json = httpClient.setJson(headers, entitas);
                String responseBody = httpClient.doPostRequest(controllerUrl.getURL_deleteSiswa(), json);
                Log.d("onSuccess", responseBody);
                JSONObject object = new JSONObject(responseBody);
                int sukses_int = object.getInt("sukses");
                Log.d("onSuccess", Integer.toString(sukses_int));
                // For example, {"sukses":1} gives true and {"sukses":0} gives false. A missing key
                // or unreadable reply throws JSONException, and a network error throws
                // IOException; both are caught and leave false.
                if(sukses_int != 0) {
                    sukses = true;
                }
            } catch (IOException | JSONException e) {

            }
            return sukses;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Runs on the main thread, so it may change view visibility.
            if (success) {
                Log.d("onSuccess", "sukses");
                remove(siswa);
                // The layouts are chosen from what remains: an empty list shows the no-data
                // layout, any remaining record keeps the data layout.
                if(siswaList.isEmpty()){
                    //jika semua data siswa sudah habis, pastikan user tahu bahwa mereka tidak mempunyai murid lagi...
                    llNoData.setVisibility(View.VISIBLE);
                    llData.setVisibility(View.GONE);
                } else {
                    llNoData.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                }


            } else {
                Log.d("onSuccess", "gagal");

            }
        }
    }

}
