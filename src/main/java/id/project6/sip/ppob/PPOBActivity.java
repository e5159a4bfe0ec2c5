/*
 * Shows a fixed menu of nine payment categories as a grid of labels and icons, handing both static
 * arrays to the grid adapter in onCreate. Tapping the action bar's up arrow returns to the
 * previous screen.
 */
package id.project6.sip.ppob;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import id.project6.sip.R;
import id.project6.sip.custom.ExpandableHeightGridView;
import id.project6.sip.custom.PPOBAndroidGridViewAdapter;

public class PPOBActivity extends AppCompatActivity{
	/**
	 * Index i here pairs with index i in gridViewImages, so both arrays must keep the same length
	 * and order; adding a category means editing both.
	 */
	public static String[] gridViewStrings = {
			"Top up Balance",
			"Multi Finance",
			"Prepaid Internet",
			"Insurance",
			"Game Online",
			"Cable TV",
			"Travel Ticket",
			"PDAM",
			"PLN"
	};

	public static int[] gridViewImages = {
			R.mipmap.ic_topup,
			R.mipmap.ic_multifinance,
			R.mipmap.ic_internet,
			R.mipmap.ic_insurance,
			R.mipmap.ic_game,
			R.mipmap.ic_cable,
			R.mipmap.ic_tiket,
			R.mipmap.ic_pam,
			R.mipmap.ic_pln
	};
	ExpandableHeightGridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppob);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("PPOB");

		gridView = findViewById(R.id.grid);
		gridView.setExpanded(true);
		gridView.setAdapter(new PPOBAndroidGridViewAdapter(this, gridViewStrings,
				gridViewImages));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			// The up arrow is handled like the back button, and returning true keeps the
			// superclass from handling it again.
			case android.R.id.home:{
				onBackPressed();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
