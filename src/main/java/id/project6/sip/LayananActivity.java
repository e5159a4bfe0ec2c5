/*
 * Reads the student's ids, name and phone number from the launching intent, shows the name and
 * wires three pay buttons. Each button gets the checked package index from paketDipilih and builds
 * a base intent with bayar carrying school id, student id and phone. It then adds fields from the
 * parallel package arrays. Transfer gets price, label and month count, and RedPay gets price and
 * label. Google Pay skips any payment screen and goes straight to LayananSuksesActivity with the
 * month count and a generated order id.
 */
package id.project6.sip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Buying the subscription for one student: pick a package of 1, 3, 6 or 12 months, then pay by
 * bank transfer, RedPay or Google Pay.
 */
public class LayananActivity extends AppCompatActivity {

    // Index i of each array describes the same package.
    private static final int[] PAKET_ID = {R.id.rbPaket1, R.id.rbPaket3, R.id.rbPaket6, R.id.rbPaket12};
    /**
     * Month counts as strings; they become item_layanan and part of the keterangan label.
     */
    private static final String[] PAKET_BULAN = {"1", "3", "6", "12"};
    /**
     * Prices travel as strings in the harga extra; index 2, for example, sends 70000 for the 6
     * month package.
     */
    private static final String[] PAKET_HARGA = {"15000", "40000", "70000", "125000"};

    /**
     * Filled from the intent in onCreate and read later by bayar and the Google Pay order id.
     */
    String sekolah_id, siswa_id, siswa_nama, no_hp;

    TextView tvSiswaNama;
    RadioGroup rgPaket;
    Button btnTransfer, btnRedPay, btnGooglePay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layanan);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Layanan");

        // getExtras() has to be non-null here, so the launching intent must carry these extras or
        // onCreate throws.
        sekolah_id = getIntent().getExtras().getString("sekolah_id");
        siswa_id = getIntent().getExtras().getString("siswa_id");
        siswa_nama = getIntent().getExtras().getString("siswa_nama");
        no_hp = getIntent().getExtras().getString("no_hp");

        tvSiswaNama = (TextView) findViewById(R.id.tvSiswaNama);
        rgPaket = (RadioGroup) findViewById(R.id.rgPaket);
        btnTransfer = (Button) findViewById(R.id.btnTransfer);
        btnRedPay = (Button) findViewById(R.id.btnRedPay);
        btnGooglePay = (Button) findViewById(R.id.btnGooglePay);

        tvSiswaNama.setText(siswa_nama);

        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With rbPaket3 checked, paket is 1, so harga is 40000, keterangan is "Paket 3
                // bulan" and item_layanan is 3.
                int paket = paketDipilih();
                startActivity(bayar(TransferActivity.class)
                        .putExtra("harga", PAKET_HARGA[paket])
                        .putExtra("keterangan", "Paket " + PAKET_BULAN[paket] + " bulan")
                        .putExtra("item_layanan", PAKET_BULAN[paket]));
            }
        });

        btnRedPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int paket = paketDipilih();
                startActivity(bayar(RedPayActivity.class)
                        .putExtra("harga", PAKET_HARGA[paket])
                        .putExtra("keterangan", "Paket " + PAKET_BULAN[paket] + " bulan"));
            }
        });

        btnGooglePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int paket = paketDipilih();
                // No price or label is sent on this path, only the month count and an order id.
                startActivity(bayar(LayananSuksesActivity.class)
                        .putExtra("item_layanan", PAKET_BULAN[paket])
                        .putExtra("order_id", "INV" + siswa_id + System.currentTimeMillis()));
            }
        });
    }

    /**
     * The payment screen with the student's extras that every way to pay reads.
     */
    Intent bayar(Class<?> screen) {
        return new Intent(this, screen)
                .putExtra("sekolah_id", sekolah_id)
                .putExtra("siswa_id", siswa_id)
                .putExtra("no_hp", no_hp);
    }

    /**
     * Index of the checked package; the layout checks the 1 month package at start.
     */
    int paketDipilih() {
        // getCheckedRadioButtonId gives -1 when nothing is checked, which matches no entry in
        // PAKET_ID.
        int checked = rgPaket.getCheckedRadioButtonId();
        for (int i = 0; i < PAKET_ID.length; i++) {
            if (PAKET_ID[i] == checked) {
                return i;
            }
        }
        // Falls back to index 0, the 1 month package, when no known button is checked.
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the back key and returns to the previous screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
