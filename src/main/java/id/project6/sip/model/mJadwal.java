/*
 * Holds one timetable row as four strings given to the constructor; getters return time, subject
 * and teacher exactly as stored, including null.
 */
package id.project6.sip.model;

/**
 * One lesson of the timetable: day, time, subject and teacher.
 */
public class mJadwal {
    String hari = null;
    String jam = null;
    String pelajaran = null;
    String guru = null;

    public mJadwal(String hari, String jam, String pelajaran, String guru) {
        this.hari = hari;
        this.jam = jam;
        this.pelajaran = pelajaran;
        this.guru = guru;
    }

    public String getJam() {
        return jam;
    }

    public String getPelajaran() {
        return pelajaran;
    }

    public String getGuru() {
        return guru;
    }
}
