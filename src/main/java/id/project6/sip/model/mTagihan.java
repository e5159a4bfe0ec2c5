/*
 * Represents one bill line as six strings: month, school year, bill type name, bill date, amount
 * and due date. Each starts empty and the constructor replaces all six.
 */
package id.project6.sip.model;

public class mTagihan {
    String tagihan_bulan = "";
    String tahun_ajar_tahun = "";
    String jenis_tagihan_nama = "";
    String tagihan_tanggal = "";
    String tagihan_nominal = "";
    String tagihan_jatuh_tempo = "";

    /**
     * The due date is the last argument, even though its getter comes first in the class, so
     * positional callers must follow this parameter order.
     */
    public mTagihan(String tagihan_bulan, String tahun_ajar_tahun, String jenis_tagihan_nama, String tagihan_tanggal, String tagihan_nominal, String tagihan_jatuh_tempo) {
        this.tagihan_bulan = tagihan_bulan;
        this.tahun_ajar_tahun = tahun_ajar_tahun;
        this.jenis_tagihan_nama = jenis_tagihan_nama;
        this.tagihan_tanggal = tagihan_tanggal;
        // The amount is kept as text, so sums or comparisons need explicit parsing; compared as
        // strings, "90000" sorts after "150000".
        this.tagihan_nominal = tagihan_nominal;
        this.tagihan_jatuh_tempo = tagihan_jatuh_tempo;
    }

    public String getTagihan_jatuh_tempo() {
        return tagihan_jatuh_tempo;
    }

    public void setTagihan_jatuh_tempo(String tagihan_jatuh_tempo) {
        this.tagihan_jatuh_tempo = tagihan_jatuh_tempo;
    }

    public String getTagihan_bulan() {
        return tagihan_bulan;
    }

    public void setTagihan_bulan(String tagihan_bulan) {
        this.tagihan_bulan = tagihan_bulan;
    }

    public String getTahun_ajar_tahun() {
        return tahun_ajar_tahun;
    }

    public void setTahun_ajar_tahun(String tahun_ajar_tahun) {
        this.tahun_ajar_tahun = tahun_ajar_tahun;
    }

    public String getJenis_tagihan_nama() {
        return jenis_tagihan_nama;
    }

    public void setJenis_tagihan_nama(String jenis_tagihan_nama) {
        this.jenis_tagihan_nama = jenis_tagihan_nama;
    }

    public String getTagihan_tanggal() {
        return tagihan_tanggal;
    }

    public void setTagihan_tanggal(String tagihan_tanggal) {
        this.tagihan_tanggal = tagihan_tanggal;
    }

    public String getTagihan_nominal() {
        return tagihan_nominal;
    }

    public void setTagihan_nominal(String tagihan_nominal) {
        this.tagihan_nominal = tagihan_nominal;
    }
}
