/*
 * Holds one student's id, name, school id and name, subscription status, phone number and due date
 * as strings, all null until the constructor sets them. Getters and setters read and write each
 * field directly.
 */
package id.project6.sip.model;

public class mSiswa {
    String siswa_id = null;
    String nama = null;
    String sekolah_id = null;
    String sekolah_nama = null;
    String status_langganan = null;
    String no_hp = null;
    String tanggal_tempo = null;

    /**
     * Positional callers must follow this signature, where the phone number is sixth and the due
     * date comes last, not the order of the getters below.
     */
    public mSiswa(String siswa_id, String nama, String sekolah_id, String sekolah_nama, String status_langganan, String no_hp, String tanggal_tempo) {
        this.siswa_id = siswa_id;
        this.nama = nama;
        this.sekolah_id = sekolah_id;
        this.sekolah_nama = sekolah_nama;
        this.status_langganan = status_langganan;
        // Each value is stored exactly as passed, with no trimming or format check, so
        // tanggal_tempo keeps whatever date text the caller supplied.
        this.no_hp = no_hp;
        this.tanggal_tempo = tanggal_tempo;
    }

    public String getNo_hp() {
        return no_hp;
    }

    public void setNo_hp(String no_hp) {
        this.no_hp = no_hp;
    }

    public String getSiswa_id() {
        return siswa_id;
    }

    public void setSiswa_id(String siswa_id) {
        this.siswa_id = siswa_id;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getSekolah_nama() {
        return sekolah_nama;
    }

    public void setSekolah_nama(String sekolah_nama) {
        this.sekolah_nama = sekolah_nama;
    }

    public String getSekolah_id() {
        return sekolah_id;
    }

    public void setSekolah_id(String sekolah_id) {
        this.sekolah_id = sekolah_id;
    }

    public String getStatus_langganan() {
        return status_langganan;
    }

    public void setStatus_langganan(String status_langganan) {
        this.status_langganan = status_langganan;
    }

    public String getTanggal_tempo() {
        return tanggal_tempo;
    }

    public void setTanggal_tempo(String tanggal_tempo) {
        this.tanggal_tempo = tanggal_tempo;
    }
}
