package id.project6.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import id.project6.sip.custom.CustomAndroidGridViewAdapter;
import id.project6.sip.service.MyFirebaseMessagingService;

/**
 * Main menu: a grid of nine menus. Pengumuman, Absensi and Nilai show a badge with the number of
 * unread push messages.
 */
public class MainActivity extends AppCompatActivity {

    private static final int MENU_PROFILE = 1;

    /**
     * The label at index i goes with the icon at index i in gridViewImageId, and the index is the
     * position CustomAndroidGridViewAdapter routes on.
     */
    public static String[] gridViewString = {
            "Kelola Siswa",
            "Pengumuman",
            "Absensi",
            "Nilai",
            "Perpustakaan",
            "Jadwal Pelajaran",
            "Tagihan",
            "Kalender Akademik",
            "PPOB"
    };

    public static int[] gridViewImageId = {
            R.mipmap.ic_menu_siswa,
            R.mipmap.ic_menu_pengumuman,
            R.mipmap.ic_menu_absensi,
            R.mipmap.ic_menu_nilai,
            R.mipmap.ic_menu_perpustakaan,
            R.mipmap.ic_menu_jadwal,
            R.mipmap.ic_menu_tagihan,
            R.mipmap.ic_menu_kalender,
            R.mipmap.ic_menu_ppob
    };

    int[] badge = new int[gridViewString.length];

    SharedPreferences session;
    GridView gridView;

    // The service sends the new count and the menu name with every pengumuman, absensi or nilai
    // message.
    BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String menu = intent.getStringExtra("menu");
            int count = intent.getIntExtra("badge", 0);
            if ("pengumuman".equals(menu)) {
                badge[1] = count;
            } else if ("absensi".equals(menu)) {
                badge[2] = count;
            } else if ("nilai".equals(menu)) {
                badge[3] = count;
            }
            showMenu();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        session = PreferenceManager.getDefaultSharedPreferences(this);
        gridView = (GridView) findViewById(R.id.gridMenu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        badge[1] = session.getInt("badge_pengumuman", 0);
        badge[2] = session.getInt("badge_absensi", 0);
        badge[3] = session.getInt("badge_nilai", 0);
        showMenu();
        registerReceiver(badgeReceiver, new IntentFilter(MyFirebaseMessagingService.BROADCAST_ACTION));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(badgeReceiver);
        super.onPause();
    }

    /**
     * The adapter binds a cell only when it inflates it, so a new adapter is set to show new
     * badge counts.
     */
    void showMenu() {
        gridView.setAdapter(new CustomAndroidGridViewAdapter(this, gridViewString, gridViewImageId, badge));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_PROFILE, Menu.NONE, "Profile");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_PROFILE) {
            startActivity(new Intent(this, ProfileActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
