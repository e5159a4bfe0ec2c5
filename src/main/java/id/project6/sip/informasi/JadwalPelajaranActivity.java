/*
 * Shows a lesson timetable as six swipeable day pages, Senin to Sabtu. Each page is a
 * FragmentJadwalPelajaran built for its day index plus the school and student ids from the intent.
 * A MaterialTabHost row mirrors the pager: selecting a tab moves the pager, and scrolling the
 * pager selects the matching tab. On start the pager opens on today's page, found from the
 * abbreviated weekday name.
 */
package id.project6.sip.informasi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import id.project6.sip.R;
import id.project6.sip.custom.FragmentJadwalPelajaran;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JadwalPelajaranActivity extends AppCompatActivity implements MaterialTabListener {

    MaterialTabHost tabHost;
    ViewPager pager;

    String siswa_id, siswa_nama;
    String sekolah_id;
    int activeTabhost = 0;
    ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jadwal_pelajaran);

        sekolah_id = getIntent().getExtras().getString("sekolah_id");
        siswa_id = getIntent().getExtras().getString("siswa_id");
        siswa_nama = getIntent().getExtras().getString("siswa_nama");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Jadwal Pelajaran");
        getSupportActionBar().setSubtitle(siswa_id + " - " + siswa_nama);
        getSupportActionBar().setElevation(0);

        // init view pager
        tabHost = (MaterialTabHost) findViewById(R.id.tabHost);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        pager.setOffscreenPageLimit(1); // keep one page on each side in memory
        pager.setAdapter(adapter);

        // On Init Active Day
        SimpleDateFormat formatterHari = new SimpleDateFormat("EEE");
        String dayOfTheWeek = formatterHari.format(new Date());
        if (dayOfTheWeek.equals("Mon") || dayOfTheWeek.equals("Sen")) {
            pager.setCurrentItem(0);
        } else if (dayOfTheWeek.equals("Tue") || dayOfTheWeek.equals("Sel")) {
            pager.setCurrentItem(1);
        } else if (dayOfTheWeek.equals("Wed") || dayOfTheWeek.equals("Rab")) {
            pager.setCurrentItem(2);
        } else if (dayOfTheWeek.equals("Thu") || dayOfTheWeek.equals("Kam")) {
            pager.setCurrentItem(3);
        } else if (dayOfTheWeek.equals("Fri") || dayOfTheWeek.equals("Jum")) {
            pager.setCurrentItem(4);
        } else if (dayOfTheWeek.equals("Sat") || dayOfTheWeek.equals("Sab")) {
            pager.setCurrentItem(5);
        } else if (dayOfTheWeek.equals("Sun") || dayOfTheWeek.equals("Min")) {
            // Sunday asks for item 6, but the adapter has pages 0 to 5, and ViewPager limits the
            // request to its last page, Sabtu.
            pager.setCurrentItem(6);
        }

        // One tab per adapter page, labelled by getNamaHari, so tab i and page i always refer to
        // the same day.
        for (int i = 0; i < adapter.getCount(); i++) {
            tabHost.addTab(
                    tabHost.newTab()
                            .setText(getNamaHari(i))
                            .setTabListener(this)
            );
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging, position is the page at the left edge, so the tab follows as
                // soon as scrolling starts; onPageSelected does nothing.
                tabHost.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // A tab's position equals its page index, so it can be passed straight to the pager.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    /**
     * Pages far from the current one may be destroyed with their state saved, then rebuilt through
     * getItem when they come back.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Index i is the day, with 0 as Senin, matching getNamaHari.
            return FragmentJadwalPelajaran.newInstance(i, sekolah_id, siswa_id);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tabs take their labels from getNamaHari, not from this title.
            return "Section " + position;
        }

        @Override
        public int getCount() {
            // Six pages, Monday to Saturday; this count must stay in line with the names
            // getNamaHari returns.
            return 6;
        }
    }

    /**
     * Maps 0 to 5 onto Indonesian day names; any other index returns an empty string.
     */
    public String getNamaHari(int i){
        String hRet = "";
        if (i == 0) hRet = "Senin";
        else if (i == 1) hRet = "Selasa";
        else if (i == 2) hRet = "Rabu";
        else if (i == 3) hRet = "Kamis";
        else if (i == 4) hRet = "Jum\'at";
        else if (i == 5) hRet = "Sabtu";

        return hRet;
    }
}
