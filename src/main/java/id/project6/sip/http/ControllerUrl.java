/*
 * Builds full endpoint URLs for server calls from a host and an SSL flag stored in the app's
 * default shared preferences. The base is computed once in the constructor and cached, so later
 * changes to those preferences need a new instance. Each getter appends a fixed path under
 * /service to that base.
 */
package id.project6.sip.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ControllerUrl {

    /**
     * Scheme plus host; every getter concatenates a path starting with a slash onto it.
     */
    private String URL = "";
    SharedPreferences session;

    public ControllerUrl(Context context) {
        session = PreferenceManager.getDefaultSharedPreferences(context);
        setURL(session.getString("host_sip", ""), session.getString("ssl_sip",""));
    }

    /**
     * Package-private, so classes in this package can rebase every getter without touching
     * preferences.
     */
    void setURL(String host, String ssl){
        // Only the exact string 1 selects https; any other stored value, including a missing key,
        // falls back to http.
        if (ssl.equals("1")) {
            URL = "https://" + host;
        } else {
            URL = "http://" + host;
        }
    }


    /*
     * URL Service
     * */
    public String getURL_login(){
        return URL + "/service/login";
    }

    public String getURL_updateToken(){
        return URL + "/service/updatetoken";
    }

    public String getURL_getProfile(){
        return URL + "/service/selectortu";
    }

    public String getURL_setProfile(){
        return URL + "/service/updateortu";
    }

    public String getURL_getListSiswa(){
        return URL + "/service/selectlistsiswa";
    }

    public String getURL_setSiswa(){
        return URL + "/service/insertlistsiswa";
    }

    public String getURL_getSiswa(){
        return URL + "/service/selectSiswaSekolah";
    }

    public String getURL_deleteSiswa(){
        return URL + "/service/deletelistsiswa";
    }

    public String getURL_getAbsensiSiswa(){
        return URL + "/service/selectabsenbulanan";
    }

    public String getURL_getAkademikSiswa(){
        return URL + "/service/selectkalenderakademik";
    }

    public String getURL_getJadwalSiswa(){
        return URL + "/service/selectJadwalPelajaran";
    }

    public String getURL_getListPerpustakaan(){
        return URL + "/service/selectPinjamBuku";
    }

    public String getURL_getMapel(){
        return URL + "/service/selectDaftarPelajaran";
    }

    public String getURL_getNilai(){
        return URL + "/service/selectDataNilai";
    }

    public String getURL_getTagihan(){
        return URL + "/service/selectDataTagihan";
    }

    public String getURL_updateLayanan(){
        return URL + "/service/updateLangganan";
    }

    public String getURL_getPengumuman(){
        return URL + "/service/selectPengumuman";
    }
}
