/*
 * Shows a screen by inflating the activity_daftar_guru layout in onCreate, with no further setup
 * or state here.
 */
package id.project6.sip.guru;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import id.project6.sip.R;

public class DaftarGuruActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_guru);

    }
}
