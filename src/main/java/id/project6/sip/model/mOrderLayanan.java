/*
 * Carries one service order as thirteen string fields: order, school and student ids, phone,
 * email, month count, amount, status, unique code, date, time, token and due value. It only stores
 * and returns these values and does no parsing or validation.
 */
package id.project6.sip.model;

public class mOrderLayanan {
	String OrderID = "";
	String SekolahID = "";
	String SiswaID = "";
	String HP = "";
	String Email = "";
	String JmlBulan = "";
	String Nominal = "";
	String Status = "";
	String KodeUnik = "";
	String Tanggal = "";
	String Waktu = "";
	String Token = "";
	String Due = "";

	/**
	 * Arguments map one-to-one onto fields in declaration order, so swapping two neighbouring
	 * strings still compiles. A null argument replaces the empty-string default with null.
	 */
	public mOrderLayanan(String orderID, String sekolahID, String siswaID, String hp,
						 String email, String jmlBulan, String nominal, String status,
						 String kodeUnik, String tanggal, String waktu, String token,
						 String due) {
		OrderID = orderID;
		SekolahID = sekolahID;
		SiswaID = siswaID;
		HP = hp;
		Email = email;
		// JmlBulan and Nominal stay text, so callers must parse them before doing any arithmetic.
		JmlBulan = jmlBulan;
		Nominal = nominal;
		Status = status;
		KodeUnik = kodeUnik;
		Tanggal = tanggal;
		Waktu = waktu;
		Token = token;
		Due = due;
	}

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	public String getSekolahID() {
		return SekolahID;
	}

	public void setSekolahID(String sekolahID) {
		SekolahID = sekolahID;
	}

	public String getSiswaID() {
		return SiswaID;
	}

	public void setSiswaID(String siswaID) {
		SiswaID = siswaID;
	}

	public String getHP() {
		return HP;
	}

	/**
	 * The parameter shadows the field here, so this.HP is required; without it the assignment
	 * would only rewrite the parameter.
	 */
	public void setHP(String HP) {
		this.HP = HP;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getJmlBulan() {
		return JmlBulan;
	}

	public void setJmlBulan(String jmlBulan) {
		JmlBulan = jmlBulan;
	}

	public String getNominal() {
		return Nominal;
	}

	public void setNominal(String nominal) {
		Nominal = nominal;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getKodeUnik() {
		return KodeUnik;
	}

	public void setKodeUnik(String kodeUnik) {
		KodeUnik = kodeUnik;
	}

	public String getTanggal() {
		return Tanggal;
	}

	public void setTanggal(String tanggal) {
		Tanggal = tanggal;
	}

	public String getWaktu() {
		return Waktu;
	}

	public void setWaktu(String waktu) {
		Waktu = waktu;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getDue() {
		return Due;
	}

	public void setDue(String due) {
		Due = due;
	}
}
