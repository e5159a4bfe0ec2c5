/*
 * Holds one academic calendar row as four strings set by the constructor, with getters for the
 * date, note and colour name; nothing is parsed or checked.
 */
package id.project6.sip.model;

/**
 * One academic calendar entry: date, status, note and its colour name.
 */
public class mAkademik {
    String tanggal = null;
    String status = null;
    String keterangan = null;
    /**
     * Kept as the text the caller passes, not converted to a colour value.
     */
    String warna = null;

    public mAkademik(String tanggal, String status, String keterangan, String warna) {
        this.tanggal = tanggal;
        this.status = status;
        this.keterangan = keterangan;
        this.warna = warna;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public String getWarna() {
        return warna;
    }
}
