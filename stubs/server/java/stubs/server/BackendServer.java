/*
 * Stand-in for the product's backend servers, which cannot be had: not shipped with the SDK (test
 * sources only). One JDK HTTP server on 127.0.0.1 plays
 *  - the REST API under /indoors/rest/ (licence check that always refuses, sign-in against the users
 *    file of the data folder, calibration, building list, map file, database and tiles, uploads),
 *  - the recording server under /recording/ (uploads),
 *  - the SLAM server at the root (POST /slam, POST /buildings/{id}/clone, GET /jobs/{id}),
 *  - the two altitude services of GeoAltitudeUtil, when it is the JDK's HTTP proxy
 *    (http.proxyHost/http.proxyPort), with heights from elevation.properties of the data folder.
 * Start: BackendServer.start(port or 0, dataDir, workDir or null), or main(port, dataDir[, workDir]).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

public class BackendServer {
    private static final Logger LOG = Logger.getLogger(BackendServer.class.getName());
    public static final String REST = "/indoors/rest/";
    public static final String RECORDING = "/recording/";
    private static final Pattern BUILDING = Pattern.compile("buildings/(\\d+)/(mapfile|database|tiles)(/.*)?");
    private static final Pattern TILE = Pattern.compile("/(-?\\d+)/default-map/(\\d+)/(\\d+)_(\\d+)\\.png");
    private static final Pattern CLONE = Pattern.compile("/buildings/(\\d+)/clone");
    private static final Pattern JOB = Pattern.compile("/jobs/(\\d+)");
    private static final Pattern HEIGHT = Pattern.compile("/height/([-0-9.]+)/([-0-9.]+)");

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;
    private final File workDir;
    private final MapStore maps;
    private final List<Map<String, Object>> uploads = new ArrayList<>();
    private final Map<Long, Job> jobs = new ConcurrentHashMap<>();
    private final AtomicLong jobIds = new AtomicLong();

    /** A SLAM or clone job: queued at the first poll, running at the second, then its end state. */
    private class Job {
        final long buildingId;
        final boolean clone;
        int polls;
        Map<String, Object> end;

        Job(long buildingId, boolean clone) {
            this.buildingId = buildingId;
            this.clone = clone;
        }

        synchronized Map<String, Object> poll() {
            Map<String, Object> state = new LinkedHashMap<>();
            polls++;
            if (polls < 3) {
                state.put("status", polls == 1 ? "queued" : "running");
                return state;
            }
            if (end == null) {
                end = state;
                if (clone) {
                    try {
                        long copy = maps.copy(buildingId);
                        state.put("status", "successful");
                        state.put("buildingId", copy);
                    } catch (IOException | SQLException e) {
                        LOG.log(Level.WARNING, "clone of building " + buildingId + " failed", e);
                        state.put("status", "failed");
                    }
                } else {
                    state.put("status", recordingsOf(buildingId) > 0 ? "successful" : "failed");
                }
            }
            return end;
        }
    }

    private BackendServer(int port, File dataDir, File workDir) throws IOException, SQLException {
        this.dataDir = dataDir;
        this.workDir = workDir;
        maps = new MapStore(dataDir, workDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts the server on 127.0.0.1. Port 0 takes a free port ({@link #getPort()}); a null workDir
     * is a new temporary folder. The databases are made from the data folder at once.
     */
    public static BackendServer start(int port, File dataDir, File workDir) throws IOException, SQLException {
        return new BackendServer(port, dataDir,
                workDir != null ? workDir : Files.createTempDirectory("stub-server").toFile());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the value of rest.urlprefix, recorder.url and slamserver.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public File getWorkDir() {
        return workDir;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: port (0 for a free one), data folder, optionally the work folder. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: BackendServer <port> <dataDir> [workDir]");
            System.exit(2);
        }
        BackendServer server = start(Integer.parseInt(args[0]), new File(args[1]),
                args.length > 2 ? new File(args[2]) : null);
        System.out.println("stand-in backend on " + server.getUrl() + " (work folder " + server.getWorkDir() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            if (uri.getHost() != null) {
                altitude(ex, path);
            } else if (path.startsWith(REST)) {
                rest(ex, path.substring(REST.length()));
            } else if (path.startsWith(RECORDING)) {
                upload(ex);
            } else {
                slam(ex, path);
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, ex.getRequestMethod() + " " + ex.getRequestURI() + " failed", e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private void rest(HttpExchange ex, String path) throws Exception {
        if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")) {
            upload(ex);
        } else if (path.equals("auth/license")) {
            // The licence stand-in always refuses: an expiry (epoch ms) before the Date header.
            json(ex, 200, Map.of("expires", 0));
        } else if (path.equals("accounts")) {
            String user = signedIn(ex.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"indoors\"");
                text(ex, 401, "wrong user name or password");
            } else {
                json(ex, 200, Map.of("username", user));
            }
        } else if (path.equals("calibration/") || path.equals("calibration")) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            File file = new File(dataDir, "calibration/" + q.getOrDefault("from", "") + "_" + q.getOrDefault("to", "") + ".json");
            if (file.isFile() && !file.getPath().contains("..")) {
                send(ex, 200, "application/json", Files.readAllBytes(file.toPath()), null);
            } else {
                text(ex, 404, "no calibration");
            }
        } else if (path.equals("buildings")) {
            List<Object> list = new ArrayList<>();
            for (long id : maps.ids()) {
                list.add(maps.building(id));
            }
            json(ex, 200, list);
        } else if (BUILDING.matcher(path).matches()) {
            building(ex, BUILDING.matcher(path));
        } else {
            listUploads(ex);
        }
    }

    /** The user name when the Basic credentials match users.properties of the data folder, else null. */
    private String signedIn(String header) throws IOException {
        if (header == null || !header.trim().startsWith("Basic ")) {
            return null;
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(header.trim().substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        Properties users = new Properties();
        File file = new File(dataDir, "users.properties");
        if (colon < 0 || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            users.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String user = pair.substring(0, colon);
        return pair.substring(colon + 1).equals(users.getProperty(user)) ? user : null;
    }

    private void building(HttpExchange ex, Matcher m) throws Exception {
        m.matches();
        long id = Long.parseLong(m.group(1));
        if (!maps.has(id)) {
            text(ex, 404, "unknown building " + id);
            return;
        }
        String rest = m.group(3);
        if (m.group(2).equals("mapfile") && rest == null) {
            send(ex, 200, "application/x-com.norlavik.indoorsphonemap+zip", maps.mapFile(id),
                    id + "_" + maps.version(id) + ".idm");
        } else if (m.group(2).equals("database") && rest == null) {
            send(ex, 200, "application/x-sqlite3", Files.readAllBytes(maps.database(id).toPath()), id + ".db");
        } else if (m.group(2).equals("tiles") && rest == null) {
            json(ex, 200, maps.tilePaths(id));
        } else if (m.group(2).equals("tiles") && TILE.matcher(rest).matches()) {
            Matcher t = TILE.matcher(rest);
            t.matches();
            byte[] png = maps.tile(id, Integer.parseInt(t.group(1)), Integer.parseInt(t.group(2)),
                    Integer.parseInt(t.group(3)), Integer.parseInt(t.group(4)));
            if (png == null) {
                text(ex, 404, "no such tile");
            } else {
                send(ex, 200, "image/png", png, t.group(3) + "_" + t.group(4) + ".png");
            }
        } else {
            unknown(ex);
        }
    }

    /** Stores a POST/PUT body as <work>/uploads/<path>/<n>, with n counting per path. */
    private void upload(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        if (method.equals("GET") || method.equals("HEAD")) {
            listUploads(ex);
            return;
        }
        String path = ex.getRequestURI().getPath();
        if (!method.equals("POST") && !method.equals("PUT") || path.contains("..")) {
            unknown(ex);
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, Object> record = new LinkedHashMap<>();
        synchronized (uploads) {
            File dir = new File(workDir, "uploads" + path);
            int n = 1;
            while (new File(dir, String.valueOf(n)).exists()) {
                n++;
            }
            dir.mkdirs();
            Files.write(new File(dir, String.valueOf(n)).toPath(), body);
            record.put("path", path);
            record.put("n", n);
            record.put("method", method);
            record.put("query", ex.getRequestURI().getRawQuery());
            record.put("contentType", ex.getRequestHeaders().getFirst("Content-Type"));
            record.put("length", body.length);
            record.put("body", new String(body, StandardCharsets.UTF_8));
            uploads.add(record);
        }
        LOG.info("stored " + method + " " + path + " #" + record.get("n") + " (" + body.length + " bytes)");
        json(ex, 200, Map.of("n", record.get("n")));
    }

    /** GET on an upload path: the uploads stored there, oldest first; 404 when there are none. */
    private void listUploads(HttpExchange ex) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (uploads) {
            for (Map<String, Object> record : uploads) {
                if (record.get("path").equals(ex.getRequestURI().getPath())) {
                    list.add(record);
                }
            }
        }
        if (list.isEmpty()) {
            unknown(ex);
        } else {
            json(ex, 200, list);
        }
    }

    /** Recording-server uploads that name the building: a path segment buildings/<id> or ?buildingId=<id>. */
    private int recordingsOf(long buildingId) {
        int count = 0;
        synchronized (uploads) {
            for (Map<String, Object> record : uploads) {
                String path = (String) record.get("path") + "/";
                if (path.startsWith(RECORDING) && (path.contains("/buildings/" + buildingId + "/")
                        || String.valueOf(buildingId).equals(query((String) record.get("query")).get("buildingId")))) {
                    count++;
                }
            }
        }
        return count;
    }

    private void slam(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        Matcher clone = CLONE.matcher(path);
        Matcher job = JOB.matcher(path);
        if (method.equals("POST") && path.equals("/slam")) {
            long id = -1;
            try {
                id = mapper.readTree(ex.getRequestBody()).path("buildingId").asLong(-1);
            } catch (IOException e) {
                LOG.warning("POST /slam: no JSON body");
            }
            startJob(ex, id, false);
        } else if (method.equals("POST") && clone.matches()) {
            startJob(ex, Long.parseLong(clone.group(1)), true);
        } else if (method.equals("GET") && job.matches() && jobs.containsKey(Long.parseLong(job.group(1)))) {
            json(ex, 200, jobs.get(Long.parseLong(job.group(1))).poll());
        } else {
            unknown(ex);
        }
    }

    private void startJob(HttpExchange ex, long buildingId, boolean clone) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (!maps.has(buildingId)) {
            reply.put("status", "ERROR");
            reply.put("message", "unknown building " + buildingId);
            json(ex, 404, reply);
            return;
        }
        long jobId = jobIds.incrementAndGet();
        jobs.put(jobId, new Job(buildingId, clone));
        reply.put("status", "OK");
        reply.put("message", (clone ? "clone" : "SLAM") + " job for building " + buildingId);
        reply.put("jobId", jobId);
        reply.put("links", List.of(Map.of("rel", "job", "href", getUrl() + "jobs/" + jobId)));
        json(ex, 200, reply);
    }

    /**
     * Requests for other hosts, reaching this server as the HTTP proxy: the two altitude services.
     * GET /height/<lat>/<lon> answers <meters>…</meters>; POST /elevation/v1/profile with the form
     * field latLngCollection=lat,lon[,lat,lon…] answers {"elevationProfile":[{"distance":…,"height":…}…]}.
     */
    private void altitude(HttpExchange ex, String path) throws Exception {
        Matcher height = HEIGHT.matcher(path);
        if (height.matches()) {
            double lat = Double.parseDouble(height.group(1));
            double lon = Double.parseDouble(height.group(2));
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<height>\n<location><latitude>" + lat
                    + "</latitude><longitude>" + lon + "</longitude></location>\n<meters>" + height(lat, lon)
                    + "</meters>\n</height>\n";
            send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8), null);
        } else if (path.equals("/elevation/v1/profile")) {
            String form = ex.getRequestMethod().equals("POST")
                    ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery();
            String[] values = query(form).getOrDefault("latLngCollection", "").split(",");
            List<Object> profile = new ArrayList<>();
            double distance = 0;
            for (int i = 0; i + 1 < values.length; i += 2) {
                double lat = Double.parseDouble(values[i].trim());
                double lon = Double.parseDouble(values[i + 1].trim());
                if (i > 0) {
                    distance += metres(Double.parseDouble(values[i - 2]), Double.parseDouble(values[i - 1]), lat, lon) / 1000;
                }
                profile.add(Map.of("distance", distance, "height", height(lat, lon)));
            }
            json(ex, 200, Map.of("elevationProfile", profile));
        } else {
            unknown(ex);
        }
    }

    /**
     * Ground height above sea level, interpolated (inverse squared distance) between the building
     * origins that elevation.properties of the data folder gives a height (building id = metres).
     */
    private double height(double lat, double lon) throws IOException, SQLException {
        Properties heights = new Properties();
        try (InputStream in = new FileInputStream(new File(dataDir, "elevation.properties"))) {
            heights.load(in);
        }
        double weights = 0;
        double sum = 0;
        for (String id : heights.stringPropertyNames()) {
            if (!maps.has(Long.parseLong(id))) {
                continue;
            }
            Map<String, Object> b = maps.building(Long.parseLong(id));
            double d = metres(lat, lon, (Integer) b.get("latOrigin") / 1e6, (Integer) b.get("lonOrigin") / 1e6);
            double h = Double.parseDouble(heights.getProperty(id).trim());
            if (d < 1) {
                return h;
            }
            weights += 1 / (d * d);
            sum += h / (d * d);
        }
        if (weights == 0) {
            throw new IOException("no building of elevation.properties in the data folder");
        }
        return Math.round(sum / weights * 10) / 10.0;
    }

    /** Distance on the earth's surface (equirectangular, good for the short distances here). */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private void unknown(HttpExchange ex) throws IOException {
        LOG.warning("unknown request: " + ex.getRequestMethod() + " " + ex.getRequestURI());
        text(ex, 404, "unknown request");
    }

    private void json(HttpExchange ex, int code, Object value) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", mapper.writeValueAsBytes(value), null);
    }

    private static void text(HttpExchange ex, int code, String message) throws IOException {
        send(ex, code, "text/plain; charset=UTF-8", message.getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * A download name goes into Content-Disposition without quotes or further parameters, as the
     * native transport (core.HttpNetworkProvider) takes the text after the first '='.
     */
    private static void send(HttpExchange ex, int code, String type, byte[] body, String fileName) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + fileName);
        }
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
    }
}
