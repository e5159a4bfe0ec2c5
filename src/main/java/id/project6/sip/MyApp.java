package id.project6.sip;

import android.app.Application;

import com.med.kipinintegerator.KipinIntegerator;

/**
 * The application. Holds the one KipinIntegerator the student screens share.
 */
public class MyApp extends Application {

    private KipinIntegerator kipinIntegerator;

    public KipinIntegerator getKipinIntegerator() {
        if (kipinIntegerator == null) {
            kipinIntegerator = new KipinIntegerator(this);
        }
        return kipinIntegerator;
    }
}
