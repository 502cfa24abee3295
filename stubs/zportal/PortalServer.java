/*
 * Stand-in for a school's Zermelo portal, which these machines cannot reach. An HTTPS server on
 * 127.0.0.1:443 that answers only the three calls Xulip makes, from the plain data file
 * portal.txt beside it. The token lifetime in seconds is the setting portal.tokenSeconds.
 *
 * java -Dportal.tokenSeconds=3600 zportal.PortalServer [data file] [key store]
 */
package zportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalServer {
    private final static char[] PASSWORD = "stand-in".toCharArray();
    private final long tokenSeconds = Long.getLong("portal.tokenSeconds", 3600);
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Vector<String[]> lessons = new Vector<String[]>();
    private final Map<String, String> tokenStudents = new HashMap<String, String>();
    private final Map<String, Long> tokenExpiries = new HashMap<String, Long>();

    public static void main(String[] args) throws Exception {
        PortalServer portal = new PortalServer();
        for (String line : Files.readAllLines(Paths.get(args.length > 0 ? args[0] : "stubs/zportal/portal.txt"))) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("code")) {
                portal.codes.put(words[1], words[2]);
            } else if (words[0].equals("lesson")) {
                portal.lessons.add(Arrays.copyOfRange(words, 1, 8));
            }
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(args.length > 1 ? args[1] : "stubs/portal.p12"), PASSWORD);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                portal.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Stand-in portal listening on 127.0.0.1:443");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }

        if (path.equals("/api/oauth/token")) {
            String student = this.codes.get(query.get("code"));
            if (student == null || !exchange.getRequestMethod().equals("POST")) {
                send(exchange, 400, response(400, "Unknown partner code", null));
                return;
            }
            String token = new BigInteger(130, this.random).toString(32);
            this.tokenStudents.put(token, student);
            this.tokenExpiries.put(token, System.currentTimeMillis() + this.tokenSeconds * 1000);
            send(exchange, 200, new JSONObject().put("access_token", token).put("expires_in", this.tokenSeconds));
            return;
        }

        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        Long expiry = this.tokenExpiries.get(token);
        if (expiry == null || expiry.longValue() < System.currentTimeMillis()) {
            send(exchange, 401, response(401, "Missing, unknown or expired token", null));
            return;
        }
        String student = this.tokenStudents.get(token);

        if (path.equals("/api/users/~me")) {
            send(exchange, 200, response(200, "", new JSONObject().put("code", student)));
        } else if (path.equals("/api/v3/liveschedule")) {
            if (!student.equals(query.get("student"))) {
                send(exchange, 403, response(403, "Not your schedule", null));
                return;
            }
            String week = query.get("week");
            LocalDate monday;
            try {
                monday = LocalDate.of(Integer.parseInt(week.substring(0, 4)), 1, 4)
                        .with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, Long.parseLong(week.substring(4)))
                        .with(DayOfWeek.MONDAY);
            } catch (RuntimeException e) {
                send(exchange, 400, response(400, "Bad week", null));
                return;
            }
            JSONArray appointments = new JSONArray();
            for (String[] lesson : this.lessons) {
                if (lesson[0].equals(student)) {
                    LocalDate date = monday.plusDays(Integer.parseInt(lesson[1]) - 1);
                    // Each appointment here carries only start, end, subjects, teachers and
                    // locations, while the real Zermelo live schedule sends further fields per
                    // appointment, such as whether it is cancelled and its groups.
                    appointments.put(new JSONObject()
                            .put("start", seconds(date, lesson[2]))
                            .put("end", seconds(date, lesson[3]))
                            .put("subjects", Arrays.asList(lesson[4].split(",")))
                            .put("teachers", Arrays.asList(lesson[5].split(",")))
                            .put("locations", Arrays.asList(lesson[6].split(","))));
                }
            }
            send(exchange, 200, response(200, "", new JSONObject()
                    .put("week", week).put("user", student).put("appointments", appointments)));
        } else {
            send(exchange, 404, response(404, "Not found", null));
        }
    }

    private static long seconds(LocalDate date, String time) {
        return date.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static JSONObject response(int status, String message, JSONObject data) {
        JSONObject response = new JSONObject().put("status", status).put("message", message);
        response.put("data", data == null ? new JSONArray() : new JSONArray().put(data));
        return new JSONObject().put("response", response);
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
