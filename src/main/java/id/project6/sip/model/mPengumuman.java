/*
 * Stores one announcement as a date string and a body string. Both default to empty strings, but
 * the constructor overwrites them, so null arguments leave null fields.
 */
package id.project6.sip.model;

public class mPengumuman {
    String pengumuman_tanggal = "";
    String pengumuman_isi = "";

    public mPengumuman(String pengumuman_tanggal, String pengumuman_isi) {
        this.pengumuman_tanggal = pengumuman_tanggal;
        this.pengumuman_isi = pengumuman_isi;
    }

    public String getPengumuman_tanggal() {
        return pengumuman_tanggal;
    }

    public void setPengumuman_tanggal(String pengumuman_tanggal) {
        this.pengumuman_tanggal = pengumuman_tanggal;
    }

    public String getPengumuman_isi() {
        return pengumuman_isi;
    }

    public void setPengumuman_isi(String pengumuman_isi) {
        this.pengumuman_isi = pengumuman_isi;
    }
}
