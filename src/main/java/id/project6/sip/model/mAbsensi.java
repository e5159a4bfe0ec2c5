/*
 * Holds one attendance row as strings set once through the constructor; getters return the date,
 * status and in and out times as passed, with no parsing.
 */
package id.project6.sip.model;

/**
 * One day's attendance record: date, status code, note and in/out times.
 */
public class mAbsensi {
    /**
     * Package-private fields that start null; any of them stays null when the constructor is given
     * null.
     */
    String tanggal = null;
    String status = null;
    String keterangan = null;
    String jam_masuk = null;
    String jam_keluar = null;

    public mAbsensi(String tanggal, String status, String keterangan, String jam_masuk, String jam_keluar) {
        this.tanggal = tanggal;
        this.status = status;
        this.keterangan = keterangan;
        this.jam_masuk = jam_masuk;
        this.jam_keluar = jam_keluar;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getStatus() {
        return status;
    }

    public String getJam_masuk() {
        return jam_masuk;
    }

    public String getJam_keluar() {
        return jam_keluar;
    }
}
