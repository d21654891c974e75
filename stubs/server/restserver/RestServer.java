/*
 * RestServer: a stand-in for the Lorderix app's REST server, which can't be had.
 *
 * It runs on loopback only (127.0.0.1, ephemeral port) and keeps real state per
 * request: every upload gets a new requestId, and /questions, /result and /feedback
 * only answer for ids it has handed out. Results are computed from the stored upload
 * and the posted answers. It is used by the tests and by the README's start example.
 * JDK com.sun.net.httpserver; JSON read and written with org.json.
 *
 * Endpoints (paths relative to url("")):
 *   POST upload      multipart: image (file), biodata (JSON object), token, client, language
 *   PUT  questions   {"requestId","timestamp"}            -> {"questions":[...]}
 *   PUT  result      {"requestId","timestamp","answers"}  -> {"result":[{label,description,prob}]}
 *   PUT  feedback    {"requestId","feedback":[...]}       -> {"message":...}
 *   POST cdn/upload  multipart: image (file "<requestId>.jpg") -> {"message":"stored"}
 * Errors answer {"error":"..."} with the status code (400, 404, 405).
 */
package restserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class RestServer {

    /** One accepted POST /upload. */
    public static class Upload {
        public String requestId, biodata, token, client, language;
        public byte[] image;
    }

    // Recorded state, readable by tests.
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> cdnImages = new ConcurrentHashMap<>();   // file name -> bytes
    public final Map<String, String> answers = new ConcurrentHashMap<>();     // requestId -> raw /result body
    public final Map<String, String> feedback = new ConcurrentHashMap<>();    // requestId -> raw /feedback body

    /** The questionnaire, the same for every request. */
    private static final String QUESTIONS = """
            [{"qid": "a", "question": "Has the spot changed in the last months?", "type": "radio",
              "values": ["Yes", "No", "Not sure"], "nextQuestions": {"Yes": "b", "No": "h", "Not sure": "h"}},
             {"qid": "b", "question": "What changed?", "type": "checkbox",
              "values": ["Size", "Colour", "Shape", "Itching"], "nextQuestions": {"*": "h"}},
             {"qid": "h", "question": "Where is the spot?", "type": "radio",
              "values": ["Face", "Arm", "Leg", "Back"], "nextQuestions": {"*": "end"}}]""";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final ExecutorService executor;

    private RestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Binds 127.0.0.1 on an ephemeral port and starts serving. */
    public static RestServer start() throws IOException { return new RestServer(); }

    public int port() { return server.getAddress().getPort(); }

    public String url(String path) { return "http://127.0.0.1:" + port() + "/" + path; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    ex.getRequestHeaders().getFirst("Content-Type"), body).toString();
        } catch (HttpError e) {
            status = e.status;
            reply = error(e.getMessage());
        } catch (JSONException e) {
            status = 400;
            reply = error("body is not a valid JSON object: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = error(String.valueOf(e));
        }
        byte[] out = reply.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }   // closing it ends the exchange
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }

    private JSONObject route(String method, String path, String contentType, byte[] body) throws JSONException {
        String p = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        String want = switch (p) {
            case "/upload", "/cdn/upload", "/cdn/upload/android" -> "POST";
            case "/questions", "/result", "/feedback" -> "PUT";
            default -> throw new HttpError(404, "no such endpoint: " + path);
        };
        if (!want.equals(method)) throw new HttpError(405, method + " not allowed on " + p);
        return switch (p) {
            case "/upload" -> upload(multipart(contentType, body));
            case "/questions" -> { known(json(body)); yield obj("questions", new JSONArray(QUESTIONS)); }
            case "/result" -> result(body);
            case "/feedback" -> feedback(body);
            default -> cdnUpload(multipart(contentType, body));
        };
    }

    // ---- endpoints ----

    private JSONObject upload(Map<String, Part> parts) throws JSONException {
        Part image = parts.get("image"), bio = parts.get("biodata");
        if (image == null || bio == null) throw new HttpError(400, "image and biodata parts are required");
        String biodata = bio.text();
        try {
            new JSONObject(biodata);
        } catch (JSONException e) {
            throw new HttpError(400, "biodata is not a JSON object");
        }
        Upload u = new Upload();
        u.requestId = UUID.randomUUID().toString();
        u.biodata = biodata;
        u.token = text(parts.get("token"));
        u.client = text(parts.get("client"));
        u.language = text(parts.get("language"));
        u.image = image.data();
        uploads.add(u);
        return obj("requestId", u.requestId, "timestamp", LocalDateTime.now().format(TIME), "status", "analyzing");
    }

    private JSONObject result(byte[] raw) throws JSONException {
        JSONObject req = json(raw);
        Upload up = known(req);
        if (!(req.opt("answers") instanceof JSONArray list)) throw new HttpError(400, "answers array is required");
        Map<String, List<String>> byQid = new HashMap<>();
        for (int k = 0; k < list.length(); k++) {
            if (!(list.opt(k) instanceof JSONObject m) || !(m.opt("qid") instanceof String qid)
                    || !(m.opt("values") instanceof JSONArray values))
                throw new HttpError(400, "each answer needs a qid and a values array");
            List<String> texts = new ArrayList<>();
            for (int v = 0; v < values.length(); v++) texts.add(String.valueOf(values.opt(v)));
            byQid.put(qid, texts);
        }
        answers.put(up.requestId, new String(raw, UTF_8));
        if (up.image == null || up.image.length == 0)
            return obj("result", new JSONArray().put(obj("label", "Rejected",
                    "description", "The image could not be analysed. Please take a new photo.", "prob", 1.0)));
        List<String> location = byQid.getOrDefault("h", List.of());
        String where = location.isEmpty() ? "an unknown location" : String.join(", ", location);
        boolean changed = byQid.getOrDefault("a", List.of()).contains("Yes");
        JSONObject attention = obj("label", "Needs attention", "description", (changed
                ? "The spot on the " + where + " has changed recently; please have it checked by a doctor."
                : "If the spot on the " + where + " starts to change, please have it checked by a doctor."),
                "prob", changed ? 0.7 : 0.2);
        JSONObject benign = obj("label", "Benign", "description",
                "The spot on the " + where + " shows no signs of concern.", "prob", changed ? 0.3 : 0.8);
        return obj("result", changed ? new JSONArray().put(attention).put(benign) : new JSONArray().put(benign).put(attention));
    }

    private JSONObject feedback(byte[] raw) throws JSONException {
        JSONObject req = json(raw);
        Upload up = known(req);
        if (!(req.opt("feedback") instanceof JSONArray)) throw new HttpError(400, "feedback array is required");
        feedback.put(up.requestId, new String(raw, UTF_8));
        return obj("message", "Thank you for your feedback");
    }

    private JSONObject cdnUpload(Map<String, Part> parts) throws JSONException {
        Part image = parts.get("image");
        if (image == null || image.filename() == null || image.filename().isEmpty())
            throw new HttpError(400, "an image file part is required");
        cdnImages.put(image.filename(), image.data());
        return obj("message", "stored");
    }

    /** The upload named by the body's requestId: 400 if absent, 404 if never handed out. */
    private Upload known(JSONObject req) {
        if (!(req.opt("requestId") instanceof String id)) throw new HttpError(400, "requestId is required");
        for (Upload u : uploads) if (u.requestId.equals(id)) return u;
        throw new HttpError(404, "unknown requestId: " + id);
    }

    private static JSONObject json(byte[] body) throws JSONException {
        return new JSONObject(new String(body, UTF_8));
    }

    // ---- multipart/form-data ----

    record Part(String filename, byte[] data) {
        String text() { return new String(data, UTF_8); }
    }

    private static String text(Part p) { return p == null ? null : p.text(); }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)^multipart/form-data\\s*;(.*[;\\s])?boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)[;\\s]filename=\"([^\"]*)\"");

    /** Parses the parts up to the closing --boundary--; anything after it is ignored. */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Matcher bm = BOUNDARY.matcher(contentType == null ? "" : contentType.trim());
        if (!bm.find()) throw new HttpError(400, "expected multipart/form-data with a boundary");
        byte[] delim = ("\r\n--" + bm.group(2).trim()).getBytes(ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        if (pos < 0) throw new HttpError(400, "multipart boundary not found");
        pos += delim.length - 2;
        while (true) {
            if (startsWith(body, pos, "--")) return parts;               // closing boundary
            if (!startsWith(body, pos, "\r\n")) throw new HttpError(400, "malformed multipart body");
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), pos);
            int next = headersEnd < 0 ? -1 : indexOf(body, delim, headersEnd + 4);
            if (next < 0) throw new HttpError(400, "unterminated multipart part");
            String headers = new String(body, pos, headersEnd - pos, UTF_8);
            Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
            if (name.find())
                parts.put(name.group(1), new Part(file.find() ? file.group(1) : null,
                        Arrays.copyOfRange(body, headersEnd + 4, next)));
            pos = next + delim.length;
        }
    }

    private static boolean startsWith(byte[] b, int at, String s) {
        if (at + s.length() > b.length) return false;
        for (int k = 0; k < s.length(); k++) if (b[at + k] != s.charAt(k)) return false;
        return true;
    }

    private static int indexOf(byte[] b, byte[] needle, int from) {
        outer:
        for (int i = from; i <= b.length - needle.length; i++) {
            for (int k = 0; k < needle.length; k++) if (b[i + k] != needle[k]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- helpers ----

    static final class HttpError extends RuntimeException {
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    /** A JSON object from key, value, key, value, ... */
    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject m = new JSONObject();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }
}
