// Stand-in for the app's servers (api.example, service.example, portal.example, api.appserver.example …), which can't be had here.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One in-process server for the app's https hosts (port 443, names mapped to 127.0.0.1 by the test
 * JVM's hosts file) plus a plain http port. Its data is an in-memory SQLite database loaded from
 * seed.sql; accounts created through the API are added to it. Every answer is computed from the
 * request and that data.
 *
 * <p>Robolectric loads this class once per sandbox, but the ports are per JVM: the first copy to
 * start serves, and the others hand reset() to it over http.
 */
public final class StubServer {

    public static final int HTTPS_PORT = 443;
    public static final int HTTP_PORT = Integer.getInteger("stub.server.http.port", 8090);
    /** Set once a copy of this class serves, so that other class loaders know. */
    private static final String RUNNING = "stub.server.running";
    static final String API = "api.example", SERVICE = "service.example",
            PORTAL = "portal.example", APPSERVER = "api.appserver.example";

    private static final Object LOCK = new Object();
    private static HttpsServer https;
    private static HttpServer http;
    private static boolean local;
    private static Connection db;
    private static Date dbBuilt;
    private static byte[] dbZip;
    private static final List<Route> routes = new ArrayList<>();
    private static boolean routesDefined;

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls (from any class loader) return at once. */
    public static void start() {
        synchronized (LOCK) {
            if (local || System.getProperty(RUNNING) != null) {
                return;
            }
            try {
                load();
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers(), null, null);
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 64);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 64);
                for (HttpServer s : new HttpServer[]{https, http}) {
                    s.createContext("/", StubServer::handle);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stub-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.start();
                }
                local = true;
                System.setProperty(RUNNING, String.valueOf(HTTP_PORT));
            } catch (Exception e) {
                stopServers();
                throw new IllegalStateException("stand-in server did not start: " + e, e);
            }
        }
    }

    /** Forgets every account and change made since the start: back to the seed. */
    public static void reset() {
        synchronized (LOCK) {
            if (local) {
                try {
                    load();
                } catch (Exception e) {
                    throw new IllegalStateException("stand-in server reset failed: " + e, e);
                }
                return;
            }
        }
        String port = System.getProperty(RUNNING);
        if (port == null) {
            start();
            return;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/stub/reset").openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException("stand-in server reset answered " + c.getResponseCode());
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server reset failed: " + e, e);
        }
    }

    /** The base URL of the plain http port, e.g. http://127.0.0.1:8090 */
    public static String httpBase() {
        return "http://127.0.0.1:" + HTTP_PORT;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server: https on 127.0.0.1:" + HTTPS_PORT + ", http on " + httpBase());
        Thread.currentThread().join();
    }

    // ---- set-up ------------------------------------------------------------------------------

    private static javax.net.ssl.KeyManager[] keyManagers() throws Exception {
        String file = prop("stub.server.keystore", "javax.net.ssl.trustStore", "target/stub/stub-server.p12");
        char[] pass = prop("stub.server.keystore.password", "javax.net.ssl.trustStorePassword", "stand-in").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        return kmf.getKeyManagers();
    }

    private static String prop(String name, String fallback, String def) {
        return System.getProperty(name, System.getProperty(fallback, def));
    }

    /** (Re)loads the seed into a fresh in-memory database. */
    private static void load() throws Exception {
        String seed;
        try (InputStream in = StubServer.class.getResourceAsStream("seed.sql")) {
            if (in == null) {
                throw new IOException("seed.sql is not on the class path next to " + StubServer.class.getName());
            }
            seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Class.forName("org.sqlite.JDBC");
        Connection c = DriverManager.getConnection("jdbc:sqlite::memory:");
        try (Statement st = c.createStatement()) {
            st.execute("PRAGMA foreign_keys = ON");
            for (String sql : seed.split(";\\s*(\\r?\\n|$)")) {
                if (!sql.replaceAll("(?m)^\\s*--.*$", "").isBlank()) {
                    st.execute(sql);
                }
            }
        }
        if (db != null) {
            db.close();
        }
        db = c;
        dbBuilt = new Date(System.currentTimeMillis() / 1000 * 1000);
        dbZip = null;
        if (!routesDefined) {
            routesDefined = true;
            defineRoutes();
        }
    }

    // ---- routes ------------------------------------------------------------------------------

    private static void defineRoutes() {
        route("POST", "/1.0/account/create.json", StubServer::createAccount, API);
        route("POST", "/api/1.0/user/login.json", StubServer::login, API);
        route("POST", "/api/1.0/farmer/list.json", StubServer::farmerList, API, SERVICE);
        route("GET", "/api/1.0/db-update/(\\d+)/check.json", StubServer::dbUpdateCheck, API, SERVICE);
        route("GET", "/api/1.0/db-update/(\\d+)/village_data.zip", StubServer::dbZip, API, SERVICE);
        route("POST", "/1.0/common/master-structures/list-structures.json", StubServer::listStructures, API);
        route("POST", "/api/register-user", StubServer::registerUser, PORTAL);
        route("GET", "/1.0/common/app-version/check.json", StubServer::versionPage, APPSERVER);
        // The later jobs' endpoints, each beside its job.
        SurveyRoutes.define();
        MapsRoutes.define();
        NotificationRoutes.define();
        route("POST", "/stub/reset", r -> {
            try {
                load();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return json(200, obj("status", "success", "msg", "Back to the seed"));
        }, "127.0.0.1", "localhost");
    }

    /** Adds a route for a method, a path pattern and the host names it is served on. */
    public static void route(String method, String pathRegex, Function<Req, Resp> handler, String... hosts) {
        synchronized (LOCK) {
            routes.add(new Route(method, Pattern.compile(pathRegex), Set.of(hosts), handler));
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Set<String> hosts;
        final Function<Req, Resp> handler;

        Route(String method, Pattern path, Set<String> hosts, Function<Req, Resp> handler) {
            this.method = method;
            this.path = path;
            this.hosts = hosts;
            this.handler = handler;
        }
    }

    /** A request: its host (without port), path groups and parameters (query and form body). */
    public static final class Req {
        public final String host;
        public final String path;
        public final Matcher match;
        public final Map<String, String> params;

        Req(String host, String path, Matcher match, Map<String, String> params) {
            this.host = host;
            this.path = path;
            this.match = match;
            this.params = params;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    /** An answer: status code, content type and body. */
    public static final class Resp {
        final int code;
        final String type;
        final byte[] body;

        public Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.toLowerCase().contains("x-www-form-urlencoded")) {
                Matcher cs = Pattern.compile("charset=([\\w-]+)").matcher(type == null ? "" : type);
                parseForm(new String(body, StandardCharsets.ISO_8859_1),
                        cs.find() ? Charset.forName(cs.group(1)) : null, params);
            }
            resp = dispatch(ex.getRequestMethod(), host, path, params);
        } catch (Exception e) {
            resp = json(500, obj("status", "error", "msg", "Stand-in server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private static Resp dispatch(String method, String host, String path, Map<String, String> params) {
        List<Route> candidates;
        synchronized (LOCK) {
            candidates = new ArrayList<>(routes);
        }
        boolean pathKnown = false;
        for (Route r : candidates) {
            Matcher m = r.path.matcher(path);
            if (r.hosts.contains(host) && m.matches()) {
                if (!r.method.equals(method)) {
                    pathKnown = true;
                    continue;
                }
                synchronized (LOCK) {
                    return r.handler.apply(new Req(host, path, m, params));
                }
            }
        }
        return pathKnown
                ? json(405, obj("status", "error", "msg", method + " is not allowed on " + path))
                : json(404, obj("status", "error", "msg", "No such endpoint: " + host + path));
    }

    /**
     * Decodes a form or query string. With no charset named, each value is read as UTF-8 when it
     * is valid UTF-8, else as ISO-8859-1 (HttpClient's UrlEncodedFormEntity without a charset).
     */
    private static void parseForm(String s, Charset charset, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k, charset), decode(v, charset));
        }
    }

    private static String decode(String s, Charset charset) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                bytes.write(' ');
            } else if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        byte[] b = bytes.toByteArray();
        if (charset != null) {
            return new String(b, charset);
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, StandardCharsets.ISO_8859_1);
        }
    }

    // ---- endpoints ---------------------------------------------------------------------------

    /** api.example/1.0/account/create.json (User_Registration_new). */
    private static Resp createAccount(Req r) {
        Object[] made = makeAccount(r, "api");
        if (made[0] == null) {
            return json(200, obj("status", "error", "msg", made[1], "user_id", "0"));
        }
        Map<String, Object> a = row("SELECT * FROM srv_accounts WHERE id = ?", made[0]);
        return json(200, obj("status", "success", "msg", "Account created for " + a.get("name")
                        + ". Sign in with " + a.get("username") + ".",
                "user_id", String.valueOf(a.get("id")), "username", a.get("username"),
                "password", a.get("password"),
                "url", "https://survey.example/user/login?username=" + enc((String) a.get("username"))));
    }

    /** portal.example/api/register-user (RegistrationActivity2): status "true"/"false". */
    private static Resp registerUser(Req r) {
        Object[] made = makeAccount(r, "portal");
        if (made[0] == null) {
            return json(200, obj("status", "false", "msg", made[1], "user_id", 0));
        }
        return json(200, obj("status", "true", "msg", "Registered " + r.param("name") + " " + r.param("lname"),
                "user_id", made[0]));
    }

    /** Validates the posted fields and stores an account: {id, null} or {null, message}. */
    private static Object[] makeAccount(Req r, String source) {
        String name = r.param("name"), phone = r.param("phone"), email = r.param("email");
        if (name.isEmpty()) {
            return new Object[]{null, "Name is required"};
        }
        if (!phone.matches("[0-9]{10}")) {
            return new Object[]{null, "Mobile number must have 10 digits"};
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new Object[]{null, "Email address is not valid"};
        }
        if (row("SELECT id FROM srv_accounts WHERE mob_number = ?", phone) != null) {
            return new Object[]{null, "An account with mobile number " + phone + " already exists"};
        }
        if (!email.isEmpty() && row("SELECT id FROM srv_accounts WHERE lower(email) = lower(?)", email) != null) {
            return new Object[]{null, "An account with email " + email + " already exists"};
        }
        Object district = null, state = null;
        Map<String, Object> d = row("SELECT id, intStateId FROM rel_state_districts WHERE id = ?", r.param("district_id"));
        if (d != null) {
            district = d.get("id");
            state = d.get("intStateId");
        } else if (row("SELECT id FROM mst_states WHERE id = ?", r.param("state_id")) != null) {
            state = r.param("state_id");
        }
        String password = newPassword();
        update("INSERT INTO srv_accounts (name, lname, mob_number, email, username, password, org_name, org_id,"
                        + " state_id, district_id, device_id, device_name, build_name, app_version, app_status,"
                        + " source, created_at) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                name, r.param("lname"), phone, email, phone, password, r.param("orgname"), r.param("org_id"),
                state, district, r.param("device_id"), r.param("devicename"), r.param("buildname"),
                r.param("version"), r.param("app_status"), source, now());
        return new Object[]{row("SELECT last_insert_rowid() AS id").get("id"), null};
    }

    private static String newPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** api.example/api/1.0/user/login.json: username is the mobile number or the email. */
    private static Resp login(Req r) {
        String user = r.param("username"), password = r.params.getOrDefault("password", "");
        if (user.isEmpty() || password.isEmpty()) {
            return json(200, obj("status", "error", "msg", "Username and password are required"));
        }
        Map<String, Object> a = row("SELECT * FROM srv_accounts WHERE username = ? OR mob_number = ?"
                + " OR (email <> '' AND lower(email) = lower(?))", user, user, user);
        if (a == null) {
            return json(200, obj("status", "error", "msg", "No account for " + user));
        }
        if (!a.get("password").equals(password)) {
            return json(200, obj("status", "error", "msg", "Wrong password for " + user));
        }
        return json(200, obj("status", "success", "msg", "Welcome " + a.get("name"),
                "data", obj("user_id", String.valueOf(a.get("id")), "id", String.valueOf(a.get("id")),
                        "name", a.get("name"), "mob_number", a.get("mob_number"), "email", a.get("email"),
                        "org_id", a.get("org_id"), "district_id", str(a.get("district_id")))));
    }

    /** …/api/1.0/farmer/list.json: the farmers of a district (posted, else the user's) and their crops. */
    private static Resp farmerList(Req r) {
        Map<String, Object> account = row("SELECT * FROM srv_accounts WHERE id = ?", r.param("user_id"));
        if (account == null) {
            return json(200, obj("status", "error", "msg", "No account with id " + r.param("user_id")));
        }
        Map<String, Object> district = row("SELECT * FROM rel_state_districts WHERE id = ?", r.param("district_id"));
        if (district == null) {
            district = row("SELECT * FROM rel_state_districts WHERE id = ?", account.get("district_id"));
        }
        if (district == null) {
            return json(200, obj("status", "error", "msg", "No district known for this account"));
        }
        List<Object> farmers = new ArrayList<>();
        for (Map<String, Object> f : rows("SELECT f.* FROM srv_farmers f"
                + " JOIN rel_panchayat_villages v ON v.id = f.village_id"
                + " JOIN rel_block_panchayats p ON p.id = v.intPanchayatId"
                + " JOIN rel_district_blocks b ON b.id = p.intBlockId"
                + " WHERE b.intDistrictId = ? ORDER BY f.name", district.get("id"))) {
            List<Object> crops = new ArrayList<>();
            for (Map<String, Object> c : rows("SELECT fc.*, c.name AS crop_name, c.season FROM srv_farmer_crops fc"
                    + " JOIN crops c ON c.id = fc.crop_id WHERE fc.farmer_id = ? ORDER BY fc.date", f.get("id"))) {
                crops.add(obj("crop_id", c.get("crop_id"), "crop_name", c.get("crop_name"), "season", c.get("season"),
                        "total_cropping_own_area", c.get("total_cropping_own_area"),
                        "total_cropping_leased_area", c.get("total_cropping_leased_area"),
                        "total_crop_ad_own_area", c.get("total_crop_ad_own_area"),
                        "total_crop_ad_leased_area", c.get("total_crop_ad_leased_area"),
                        "date", c.get("date"), "primary_crop", c.get("primary_crop")));
            }
            f.put("crop", crops);
            farmers.add(f);
        }
        return json(200, obj("status", "success", "msg", farmers.size() + " farmers in " + district.get("strDistrict"),
                "date", now(), "district_id", district.get("id"), "values", farmers));
    }

    /**
     * …/api/1.0/db-update/&lt;id&gt;/check.json[?date=yyyy-MM-dd HH:mm:ss]: "success" with the zip's url,
     * unless the caller's copy (date) is at least as new as the database.
     */
    private static Resp dbUpdateCheck(Req r) {
        String id = r.match.group(1);
        if (row("SELECT id FROM srv_accounts WHERE id = ?", id) == null) {
            return json(200, obj("status", "error", "msg", "No account with id " + id));
        }
        String built = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dbBuilt);
        String have = r.param("date");
        if (!have.isEmpty()) {
            try {
                if (!new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(have).before(dbBuilt)) {
                    return json(200, obj("status", "no-update", "msg", "village_data.db is up to date", "date", built));
                }
            } catch (ParseException e) {
                return json(200, obj("status", "error", "msg", "date must be yyyy-MM-dd HH:mm:ss, not " + have));
            }
        }
        return json(200, obj("status", "success", "msg", "village_data.db of " + built, "date", built,
                "url", "https://" + r.host + "/api/1.0/db-update/" + id + "/village_data.zip"));
    }

    private static Resp dbZip(Req r) {
        if (row("SELECT id FROM srv_accounts WHERE id = ?", r.match.group(1)) == null) {
            return json(404, obj("status", "error", "msg", "No account with id " + r.match.group(1)));
        }
        if (dbZip == null) {
            dbZip = buildZip();
        }
        return new Resp(200, "application/zip", dbZip);
    }

    /** village_data.db: the seed's tables less the server's own (srv_*), zipped at the top level. */
    private static byte[] buildZip() {
        Path dir = null;
        try {
            dir = Files.createTempDirectory("stub-village");
            Path file = dir.resolve("village_data.db");
            try (Statement st = db.createStatement()) {
                st.execute("VACUUM INTO '" + file.toString().replace("'", "''") + "'");
            }
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file);
                 Statement st = c.createStatement()) {
                List<String> own = new ArrayList<>();
                try (ResultSet rs = st.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'srv!_%' ESCAPE '!'")) {
                    while (rs.next()) {
                        own.add(rs.getString(1));
                    }
                }
                st.execute("PRAGMA foreign_keys = OFF");
                for (String t : own) {
                    st.execute("DROP TABLE \"" + t + "\"");
                }
                st.execute("VACUUM");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                ZipEntry e = new ZipEntry("village_data.db");
                e.setTime(dbBuilt.getTime());
                zip.putNextEntry(e);
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException | SQLException e) {
            throw new IllegalStateException("could not build village_data.db: " + e, e);
        } finally {
            deleteFolder(dir);
        }
    }

    /** api.example/1.0/common/master-structures/list-structures.json */
    private static Resp listStructures(Req r) {
        List<Object> list = new ArrayList<>(rows("SELECT id, code, name FROM srv_structures ORDER BY name"));
        return json(200, obj("status", "success", "msg", list.size() + " structures", "structures", list));
    }

    /** api.appserver.example/1.0/common/app-version/check.json: a store-like page for parseLatestVersion. */
    private static Resp versionPage(Req r) {
        List<Map<String, Object>> versions = rows("SELECT * FROM srv_app_versions ORDER BY released DESC");
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<title>Agri MIS</title></head><body>\n");
        if (!versions.isEmpty()) {
            Map<String, Object> latest = versions.get(0);
            html.append("<div class=\"hAyfc\"><div class=\"BgcNfc\">Current Version</div><span class=\"htlgb\">")
                    .append(esc(latest.get("version"))).append("</span></div>\n")
                    .append("<div class=\"hAyfc\"><div class=\"BgcNfc\">Updated</div><span class=\"htlgb\">")
                    .append(esc(latest.get("released"))).append("</span></div>\n");
        }
        html.append("<h2>What's new</h2>\n<ul>\n");
        for (Map<String, Object> v : versions) {
            html.append("<li>").append(esc(v.get("version"))).append(" (").append(esc(v.get("released")))
                    .append("): ").append(esc(v.get("notes"))).append("</li>\n");
        }
        html.append("</ul>\n</body></html>\n");
        return new Resp(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- data helpers ------------------------------------------------------------------------

    /** Deletes a temporary folder of files, if there is one; a folder that stays behind is no harm. */
    static void deleteFolder(Path dir) {
        if (dir == null) {
            return;
        }
        try (var files = Files.list(dir)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.deleteIfExists(p);
            }
            Files.deleteIfExists(dir);
        } catch (IOException ignored) {
            // a temp folder left behind
        }
    }

    static List<Map<String, Object>> rows(String sql, Object... args) {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        m.put(md.getColumnLabel(i), rs.getObject(i));
                    }
                    out.add(m);
                }
            }
            return out;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> row(String sql, Object... args) {
        List<Map<String, Object>> r = rows(sql, args);
        return r.isEmpty() ? null : r.get(0);
    }

    static void update(String sql, Object... args) {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(Object o) {
        return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- JSON --------------------------------------------------------------------------------

    /** An ordered JSON object from alternating keys and values. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A JSON answer. Non-ASCII text is escaped, so readers that decode ISO-8859-1 get it right too. */
    public static Resp json(int code, Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return new Resp(code, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(sb, ((List<?>) v).get(i));
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    private static void stopServers() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }
}
