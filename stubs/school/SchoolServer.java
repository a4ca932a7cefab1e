package school;

import com.obdeza.phu_abookn.kisa;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the school's server, which can't be had here: a small com.sun.net.httpserver on
 * localhost (the port of R.string.mainurl) that computes every answer from its request and
 * stubs/school.json. Requests are POSTs of form fields holding kisa.sencrypt(JSON), and reply
 * bodies are kisa.sencrypt(JSON); the photos it names are plain GETs of PNG files in stubs/.
 */
public class SchoolServer {
    public static final int PORT = 28631;
    /** Every path asked with its decrypted request, in order, so that a test can see what was sent. */
    public static final List<String> asked = new CopyOnWriteArrayList<>();
    static final Map<String, String> sessions = new ConcurrentHashMap<>();
    static final kisa shinc = new kisa();
    static HttpServer server;
    /** stubs/school.json, read at a start; a test may change it until the next stop. */
    public static JSONObject data;

    public static synchronized void start() throws IOException, JSONException {
        if (server == null) {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/school.json")), StandardCharsets.UTF_8));
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.createContext("/", SchoolServer::answer);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), q = "";
        byte[] body = null;
        try {
            if (path.startsWith("/photos/")) {
                body = Files.readAllBytes(Paths.get("stubs", Paths.get(path).getFileName().toString()));
            } else {
                Map<String, String> form = new HashMap<>();
                for (String field : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] pair = field.split("=", 2);
                    form.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
                }
                q = shinc.sdecrypt(form.containsKey("en_key") ? form.get("en_key") : form.get("key"));
                JSONObject json = new JSONObject(q), reply = null;
                if (path.equals("/login")) {
                    reply = login(json, ex);
                } else if (path.equals("/eindich2") || path.equals("/season_indich")) {
                    reply = rollbook(json, path.equals("/season_indich"), ex);
                } else if (path.equals("/photo")) {
                    reply = photo(json.getJSONArray("strList").getString(0), ex);
                }
                body = reply == null ? null : shinc.sencrypt(reply.toString()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException | JSONException | RuntimeException e) {
            body = null;
        }
        asked.add((path + " " + q).trim());
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }

    static JSONObject xmsg(String key, String msg) throws JSONException {
        return new JSONObject().put(key, new JSONObject().put("xmsg", msg));
    }

    /** The right id and pass give the user's values and a new session cookie. */
    static JSONObject login(JSONObject q, HttpExchange ex) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("id").equals(q.optString("id")) && user.getString("pass").equals(q.optString("pass"))) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, user.getString("id"));
                ex.getResponseHeaders().add("Set-Cookie", "XIDSESSION=" + session + "; Path=/");
                JSONObject reply = xmsg("xidedu", "Ok");
                for (String key : new String[]{"name", "reid", "gubun", "sgubun", "deptname", "hyear", "hsemester"}) {
                    reply.put(key, user.getString(key));
                }
                return reply;
            }
        }
        return xmsg("xidedu", "Fail");
    }

    /** The asked classes of one kind (season or regular), each with its students and their counts. */
    static JSONObject rollbook(JSONObject q, boolean season, HttpExchange ex) throws JSONException {
        boolean signedin = false;
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        for (String cookie : (cookies == null ? "" : cookies).split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            signedin |= pair[0].equals("XIDSESSION") && pair.length > 1 && sessions.containsKey(pair[1]);
        }
        if (!signedin) {
            return xmsg("xidedu", "NoLogin");
        }
        JSONArray dridList = q.getJSONArray("dridList"), rollbookindi = new JSONArray();
        JSONObject classes = data.getJSONObject("classes"), students = data.getJSONObject("students");
        for (int i = 0; i < dridList.length(); i++) {
            JSONObject c = classes.optJSONObject(dridList.getString(i));
            if (c == null || c.getBoolean("season") != season) {
                continue;
            }
            JSONArray roll = c.getJSONArray("roll"), list = new JSONArray();
            for (int k = 0; k < roll.length(); k++) {
                JSONObject entry = new JSONObject(roll.getJSONObject(k).toString());
                JSONObject student = students.getJSONObject(entry.getString("sugang_student_id"));
                for (Iterator<String> keys = student.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    entry.put(key, student.get(key));
                }
                list.put(entry);
            }
            JSONObject out = new JSONObject(c.toString());
            out.remove("roll");
            out.remove("season");
            rollbookindi.put(out.put("sugang_code", dridList.getString(i)).put("sugang_total_number", roll.length())
                    .put("sugangStudentInfoForIndichList", list));
        }
        return xmsg("xidedu", "Ok").put("rollbookindi", rollbookindi);
    }

    /** The URL of the student's photo on this server, or no result for a student without one. */
    static JSONObject photo(String id, HttpExchange ex) throws JSONException {
        JSONArray result = new JSONArray();
        String file = data.getJSONObject("photos").optString(id, "");
        if (!file.equals("")) {
            result.put(new JSONObject().put("PATH", "http://" + ex.getRequestHeaders().getFirst("Host") + "/photos/" + file));
        }
        return xmsg("base", "Ok").put("result", result);
    }
}
