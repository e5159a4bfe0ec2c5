// Stands in for the school service (/service/...), the payment API, RedPay, the Google Pay gateway and MED registration.
// The app's fixed https addresses reach it as an HTTPS proxy: CONNECT leads to its TLS listener, whose
// certificate (made once with the JDK's keytool) names those addresses.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every path the app posts to from the data file (system property "sip.data", else
 * stubs/data/sip-data.json). Requests sent through it as an HTTP proxy are routed by path only.
 * Changes live in memory until stop().
 */
public class SipStubServer {

    private static final String[] ORDER_KEYS = {"order_sekolah_id", "order_siswa_id", "order_hp",
            "order_email", "order_jml_bln", "order_nominal", "order_token"};

    private static final char[] STORE_PASSWORD = "sip-stub".toCharArray();
    private static SSLContext tls;

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;
    private final JSONObject sekolah, ortu, siswa;
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private final List<JSONObject> redPayOrders = new ArrayList<JSONObject>();
    private final List<JSONObject> registrasi = new ArrayList<JSONObject>();
    private final Set<String> paidInvoices = new HashSet<String>();

    private SipStubServer(int port) throws IOException {
        String file = System.getProperty("sip.data", "stubs/data/sip-data.json");
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            sekolah = data.getJSONObject("sekolah");
            ortu = data.getJSONObject("ortu");
            siswa = data.getJSONObject("siswa");
            Iterator<String> ids = siswa.keys();
            while (ids.hasNext()) {
                siswa.getJSONObject(ids.next()).put("status_langganan", "N");
            }
        } catch (JSONException e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        };
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", handler);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        tlsServer.createContext("/", handler);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    daemon(() -> connect(client));
                }
            } catch (IOException closed) {
                // stop() closed the listener
            }
        });
    }

    /** The port to give as https.proxyPort. */
    public int getTunnelPort() {
        return tunnel.getLocalPort();
    }

    /** Client sockets that trust this server's certificate, for HttpsURLConnection's default. */
    public static SSLSocketFactory clientSocketFactory() throws IOException {
        return tls().getSocketFactory();
    }

    /** Key and trust from the stand-in's own certificate, made by keytool on first use. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls != null) {
            return tls;
        }
        File store = new File(System.getProperty("sip.keystore", "target/sip-stub-tls.p12"));
        try {
            if (!store.exists()) {
                store.getAbsoluteFile().getParentFile().mkdirs();
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "sip-stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=SIP stand-in", "-ext", "SAN=ip:203.0.113.10,ip:203.0.113.1",
                        "-storetype", "PKCS12", "-keystore", store.getPath(),
                        "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not make " + store);
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, STORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, STORE_PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            tls = context;
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(store + ": " + e, e);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "sip-stub-tunnel");
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Answers a proxy's CONNECT and joins the client to the TLS listener, whatever host it names. */
    private void connect(Socket client) {
        try (Socket c = client; Socket up = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (head.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0) {
                head.append((char) b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread back = daemon(() -> pipe(up, c));
            pipe(c, up);
            back.join();
        } catch (IOException | InterruptedException e) {
            // the client or the listener went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    public static SipStubServer start(int port) throws IOException {
        return new SipStubServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public synchronized void markInvoicePaid(String invoice) {
        paidInvoices.add(invoice);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("sip.port", 8085);
        SipStubServer server = start(port);
        System.out.println("SIP stand-in server at http://127.0.0.1:" + server.getPort()
                + ", HTTPS proxy port " + server.getTunnelPort());
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int code = 200;
        String body;
        try {
            if (!path.startsWith("/service/") && !(exchange instanceof HttpsExchange)) {
                // the payment, RedPay, Google Pay and MED servers speak https only
                code = 403;
                body = "{\"status\":false}";
            } else if (path.startsWith("/redpay/page/")) {
                type = "text/html; charset=utf-8";
                body = redPayPage(path.substring("/redpay/page/".length()));
            } else {
                String host = exchange.getRequestHeaders().getFirst("Host");
                String origin = (exchange instanceof HttpsExchange ? "https://" : "http://") + (host != null ? host : "127.0.0.1:" + getPort());
                JSONObject out = route(path, readJson(exchange.getRequestBody()), origin);
                body = out != null ? out.toString() : null;
            }
            if (body == null) {
                code = 404;
                body = "{\"sukses\":0}";
            }
        } catch (JSONException e) {
            code = 400;
            body = "{\"sukses\":0}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static JSONObject readJson(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private JSONObject route(String path, JSONObject in, String origin) throws JSONException {
        switch (path) {
            case "/service/login": {
                String email = in.optString("email");
                if (email.isEmpty()) return gagal();
                JSONObject o = ortu.optJSONObject(email);
                if (o == null) {
                    o = new JSONObject().put("hp", "").put("alamat", "").put("siswa", new JSONArray());
                    ortu.put(email, o);
                }
                o.put("nama", in.optString("nama")).put("token", in.optString("token"));
                return ok();
            }
            case "/service/selectortu": {
                JSONObject o = ortu.optJSONObject(in.optString("email"));
                if (o == null) return gagal();
                return ok().put("mobile_user_hp", o.optString("hp")).put("mobile_user_alamat", o.optString("alamat"));
            }
            case "/service/updateortu": {
                JSONObject o = ortu.optJSONObject(in.optString("email"));
                if (o == null) return gagal();
                o.put("nama", in.optString("nama")).put("hp", in.optString("hp")).put("alamat", in.optString("alamat"));
                return ok();
            }
            case "/service/selectlistsiswa": {
                JSONObject o = ortu.optJSONObject(in.optString("email"));
                if (o == null) return gagal();
                JSONArray ids = list(o, "siswa");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject s = siswa.getJSONObject(ids.getString(i));
                    rows.put(new JSONObject()
                            .put("siswa_id", ids.getString(i))
                            .put("siswa_nama", s.getString("nama"))
                            .put("sekolah_id", s.getString("sekolah_id"))
                            .put("sekolah_nama", sekolahOf(s).getString("nama"))
                            .put("status_langganan", s.getString("status_langganan"))
                            .put("siswa_no_telp", s.optString("telp"))
                            .put("tanggal_tempo", s.optString("tanggal_tempo")));
                }
                return rows("siswa", rows);
            }
            case "/service/insertlistsiswa": {
                JSONObject o = ortu.optJSONObject(in.optString("email"));
                if (o == null || murid(in) == null || indexOf(list(o, "siswa"), in.getString("siswa_id")) >= 0) return gagal();
                o.put("siswa", list(o, "siswa").put(in.getString("siswa_id")));
                return ok();
            }
            case "/service/deletelistsiswa": {
                JSONObject o = ortu.optJSONObject(in.optString("email"));
                if (o == null || murid(in) == null) return gagal();
                int i = indexOf(list(o, "siswa"), in.getString("siswa_id"));
                if (i < 0) return gagal();
                o.getJSONArray("siswa").remove(i);
                return ok();
            }
            case "/service/selectSiswaSekolah": {
                JSONObject s = murid(in);
                if (s == null) return gagal();
                return ok().put("siswa_id", in.getString("siswa_id"))
                        .put("siswa_nama", s.getString("nama"))
                        .put("siswa_kelas_id", s.getString("kelas"))
                        .put("siswa_hp", s.optString("hp"))
                        .put("siswa_alamat", s.optString("alamat"))
                        .put("siswa_email", s.optString("email"))
                        .put("sekolah_nama", sekolahOf(s).getString("nama"));
            }
            case "/service/selectabsenbulanan": {
                JSONObject s = murid(in);
                if (s == null) return gagal();
                JSONArray rows = ofMonth(list(s, "absen"), in);
                if (rows.length() == 0) return gagal();
                int h = 0, i = 0, a = 0, t = 0;
                for (int n = 0; n < rows.length(); n++) {
                    String status = rows.getJSONObject(n).getString("status");
                    if (status.equals("H")) h++;
                    else if (status.equals("I") || status.equals("S")) i++;
                    else if (status.equals("A")) a++;
                    else if (status.equals("T")) t++;
                }
                return ok().put("jumlah_h", h).put("jumlah_i", i).put("jumlah_a", a).put("jumlah_t", t)
                        .put("data_absen", rows);
            }
            case "/service/selectkalenderakademik": {
                JSONObject s = murid(in);
                if (s == null) return gagal();
                return rows("data_akademik", ofMonth(list(sekolahOf(s), "kalender"), in));
            }
            case "/service/selectJadwalPelajaran": {
                JSONObject s = murid(in);
                if (s == null) return gagal();
                JSONObject sek = sekolahOf(s);
                JSONObject jadwal = sek.optJSONObject("jadwal");
                JSONArray all = jadwal != null ? list(jadwal, s.getString("kelas")) : new JSONArray();
                JSONArray rows = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("hari").equals(in.optString("hari"))) {
                        rows.put(all.getJSONObject(i));
                    }
                }
                if (rows.length() == 0) return gagal();
                return ok().put("semester", sek.optString("semester")).put("tahun_ajar", sek.optString("tahun_ajar"))
                        .put("data_jadwal", rows);
            }
            case "/service/selectPinjamBuku": {
                JSONObject s = murid(in);
                return s == null ? gagal() : rows("data_pinjam", list(s, "pinjam"));
            }
            case "/service/selectDaftarPelajaran": {
                JSONObject s = murid(in);
                if (s == null) return gagal();
                JSONArray mapel = list(s, "nilai");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < mapel.length(); i++) {
                    rows.put(new JSONObject()
                            .put("pelajaran_id", mapel.getJSONObject(i).getString("pelajaran_id"))
                            .put("pelajaran_nama", mapel.getJSONObject(i).getString("pelajaran_nama")));
                }
                return rows("data_nilai", rows);
            }
            case "/service/selectDataNilai": {
                JSONObject s = murid(in);
                if (s == null) return gagal();
                JSONArray mapel = list(s, "nilai");
                for (int i = 0; i < mapel.length(); i++) {
                    JSONObject m = mapel.getJSONObject(i);
                    if (m.getString("pelajaran_id").equals(in.optString("pelajaran_id"))) {
                        return ok().put("semester", m.optString("semester")).put("tahun_ajar", m.optString("tahun_ajar"))
                                .put("data_nilai", list(m, "nilai"));
                    }
                }
                return gagal();
            }
            case "/service/selectDataTagihan": {
                JSONObject s = murid(in);
                return s == null ? gagal() : rows("data_tagihan", list(s, "tagihan"));
            }
            case "/service/selectPengumuman": {
                JSONObject s = murid(in);
                return s == null ? gagal() : rows("data_pengumuman", list(sekolahOf(s), "pengumuman"));
            }
            case "/service/updateLangganan": {
                JSONObject s = murid(in);
                int bulan = in.optInt("jml_bulan_lanyanan");
                if (s == null || bulan <= 0) return gagal();
                LocalDate from = LocalDate.now();
                String tempo = s.optString("tanggal_tempo");
                if (!tempo.isEmpty() && LocalDate.parse(tempo).isAfter(from)) {
                    from = LocalDate.parse(tempo);
                }
                s.put("status_langganan", "Y").put("tanggal_tempo", from.plusMonths(bulan).toString());
                return ok();
            }
            case "/api/payment/create": {
                JSONObject s = murid(in.optString("order_sekolah_id"), in.optString("order_siswa_id"));
                if (s == null || s.getString("status_langganan").equals("Y")) {
                    return new JSONObject().put("status", "0");
                }
                for (JSONObject o : orders) {
                    if (o.getString("order_siswa_id").equals(in.optString("order_siswa_id"))
                            && o.getString("order_sekolah_id").equals(in.optString("order_sekolah_id"))
                            && o.getString("order_status").equals("0")) {
                        return new JSONObject().put("status", "1").put("order_detail", o);
                    }
                }
                int n = orders.size() + 1;
                LocalDateTime now = LocalDateTime.now().withNano(0);
                JSONObject o = new JSONObject();
                for (String key : ORDER_KEYS) {
                    o.put(key, in.optString(key));
                }
                o.put("order_id", String.format("ORD%05d", n))
                        .put("order_status", "0")
                        .put("order_kode_unik", Integer.toString(100 + n % 900))
                        .put("order_tanggal", now.toLocalDate().toString())
                        .put("order_waktu", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")))
                        .put("order_due_date", now.plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                orders.add(o);
                return new JSONObject().put("status", "1").put("order_detail", o);
            }
            case "/api/payment/cancel": {
                for (JSONObject o : orders) {
                    if (o.getString("order_id").equalsIgnoreCase(in.optString("order_id"))
                            && o.getString("order_status").equals("0")) {
                        o.put("order_status", "2");
                        return new JSONObject().put("status", "1");
                    }
                }
                return new JSONObject().put("status", "0");
            }
            case "/redpay/api/redpay/order": {
                // user_id is siswa_id + "-" + sekolah_id
                String user = in.optString("user_id");
                int dash = user.lastIndexOf('-');
                JSONObject s = dash < 0 ? null : murid(user.substring(dash + 1), user.substring(0, dash));
                if (s == null) return new JSONObject().put("status", false);
                String id = String.format("RP%05d", redPayOrders.size() + 1);
                redPayOrders.add(new JSONObject(in.toString()).put("id", id).put("siswa_nama", s.getString("nama")));
                return new JSONObject().put("status", true).put("data", new JSONArray()
                        .put(new JSONObject().put("message", origin + "/redpay/page/" + id)));
            }
            case "/googlepay/api/gpay/pay":
                return new JSONObject().put("status", paidInvoices.contains(in.optString("invoice")));
            case "/med/api/med/interkoneksi":
                registrasi.add(in);
                return new JSONObject().put("status", true);
            default:
                return null;
        }
    }

    private String redPayPage(String id) throws JSONException {
        for (JSONObject o : redPayOrders) {
            if (o.getString("id").equals(id)) {
                return "<html><head><meta charset=\"utf-8\"><title>RedPay " + id + "</title></head><body>"
                        + "<h2>RedPay</h2><p>Pesanan: " + id + "</p>"
                        + "<p>Siswa: " + html(o.getString("siswa_nama")) + " (" + html(o.optString("user_id")) + ")</p>"
                        + "<p>Item: " + html(o.optString("item_name")) + "</p>"
                        + "<p>Jumlah: " + html(o.optString("currency")) + " " + html(o.optString("amount")) + "</p>"
                        + "<p><b>BELUM DIBAYAR</b></p></body></html>";
            }
        }
        return null;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private JSONObject murid(JSONObject in) {
        return murid(in.optString("sekolah_id"), in.optString("siswa_id"));
    }

    private JSONObject murid(String sekolahId, String siswaId) {
        JSONObject s = siswa.optJSONObject(siswaId);
        return s != null && s.optString("sekolah_id").equals(sekolahId) ? s : null;
    }

    private JSONObject sekolahOf(JSONObject s) throws JSONException {
        return sekolah.getJSONObject(s.getString("sekolah_id"));
    }

    /** The rows of that month ("tanggal" yyyy-MM-dd) from the numbers bulan and tahun. */
    private static JSONArray ofMonth(JSONArray all, JSONObject in) throws JSONException {
        String prefix = String.format("%04d-%02d-", in.optInt("tahun"), in.optInt("bulan"));
        JSONArray rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("tanggal").startsWith(prefix)) {
                rows.put(all.getJSONObject(i));
            }
        }
        return rows;
    }

    private static JSONArray list(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        return a != null ? a : new JSONArray();
    }

    private static int indexOf(JSONArray a, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equals(value)) return i;
        }
        return -1;
    }

    private static JSONObject rows(String key, JSONArray rows) throws JSONException {
        return rows.length() == 0 ? gagal() : ok().put(key, rows);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("sukses", 1);
    }

    private static JSONObject gagal() throws JSONException {
        return new JSONObject().put("sukses", 0);
    }
}
