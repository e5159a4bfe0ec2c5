/*
 * Holds one library loan as four strings set by the constructor and read back unchanged, one
 * getter each; the dates stay text, so comparing or formatting them is left to the caller.
 */
package id.project6.sip.model;

/**
 * One library loan: book code, title, loan date and due date.
 */
public class mPerpustakaan {
    String kode_buku = null;
    String nama_buku = null;
    /**
     * Both dates are whatever strings the caller passes, and nothing checks their format or order.
     */
    String tanggal_pinjam = null;
    String tanggal_harus_kembali = null;

    public mPerpustakaan(String kode_buku, String nama_buku, String tanggal_pinjam, String tanggal_harus_kembali) {
        this.kode_buku = kode_buku;
        this.nama_buku = nama_buku;
        this.tanggal_pinjam = tanggal_pinjam;
        this.tanggal_harus_kembali = tanggal_harus_kembali;
    }

    public String getKode_buku() {
        return kode_buku;
    }

    public String getNama_buku() {
        return nama_buku;
    }

    public String getTanggal_pinjam() {
        return tanggal_pinjam;
    }

    public String getTanggal_harus_kembali() {
        return tanggal_harus_kembali;
    }
}
