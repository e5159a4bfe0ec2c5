/*
 * Holds one pair of strings, a grade category name and its value, both null until the constructor
 * or a setter assigns them.
 */
package id.project6.sip.model;

public class mNilai {
    String katnilai_nama = null;
    String nilai = null;

    public mNilai(String katnilai_nama, String nilai) {
        this.katnilai_nama = katnilai_nama;
        this.nilai = nilai;
    }

    public String getKatnilai_nama() {
        return katnilai_nama;
    }

    public void setKatnilai_nama(String katnilai_nama) {
        this.katnilai_nama = katnilai_nama;
    }

    public String getNilai() {
        return nilai;
    }

    public void setNilai(String nilai) {
        this.nilai = nilai;
    }
}
