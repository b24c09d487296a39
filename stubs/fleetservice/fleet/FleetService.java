package fleet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the fleet's web service, which can't be had here: a small HTTP server on this
 * machine that answers the app's GET requests from stubs/fleetservice/fleet-data.tsv, filtered
 * and paged by each request's query, in the JSON fields the screens parse.
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=fleet.FleetService
 * (the port is the first argument, 8085 by default, as in the app's base_url setting).
 */
public class FleetService {
    private static final Map<String, String> STATUS = Map.of("M", "Moving", "I", "IgnitionOn",
            "U", "Unreachable", "P", "Stopped", "H", "Hispeed", "T", "Towed");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<String, List<String[]>> data = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        start(port);
        System.out.println("Fleet service stand-in at http://127.0.0.1:" + port + "/");
    }

    /**
     * Serves on 127.0.0.1 at the port, unless something serves there already.
     */
    public static void start(int port) throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException alreadyServed) {
            return;
        }
        FleetService service = new FleetService(Files.readAllLines(Path.of("stubs/fleetservice/fleet-data.tsv")));
        server.createContext("/", service::handle);
        server.start();
    }

    FleetService(List<String> lines) {
        for (String line : lines) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] row = line.split("\t", -1);
                data.computeIfAbsent(row[0], k -> new ArrayList<>()).add(row);
            }
        }
    }

    private List<String[]> rows(String kind) {
        return data.getOrDefault(kind, List.of());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int code = 200;
        String body;
        try {
            switch (path.substring(path.lastIndexOf('/') + 1)) {
                case "LiveStatus": body = liveStatus(query); break;
                case "BindWards": body = bindWards(); break;
                case "GetMapLiveStatus": body = mapLiveStatus(query); break;
                case "GetMissedPOIReport": body = missedPoiReport(query); break;
                case "GetPlayBackDataResult": body = playBack(query); break;
                default: code = 404; body = "{\"error\":\"no such service\"}";
            }
        } catch (RuntimeException badQuery) {
            code = 400;
            body = "{\"error\":" + quote(String.valueOf(badQuery.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The customer's vehicles by status, name and ward; iDisplayLength of them from iDisplayStart. */
    private String liveStatus(Map<String, String> q) {
        String status = q.getOrDefault("StatusCode", "");
        String ward = q.getOrDefault("wardno", "");
        List<String[]> match = new ArrayList<>();
        for (String[] v : vehicles(q.get("custid"), q.get("sSearch"))) {
            if ((status.isEmpty() || v[5].equals(STATUS.get(status))) && (ward.isEmpty() || v[4].equals(ward))) {
                match.add(v);
            }
        }
        int start = Integer.parseInt(q.getOrDefault("iDisplayStart", "0"));
        int end = Math.min(match.size(), start + Integer.parseInt(q.getOrDefault("iDisplayLength", "10")));
        List<String> page = new ArrayList<>();
        for (int i = start; i < end; i++) {
            String[] v = match.get(i);
            page.add(object("VehicleName", v[3], "ProgressStatus", v[5], "DateTime", at(v[8], v[9]).format(TIME),
                    "Distance", v[11], "LocationWithoutLink", v[12], "Longitude", v[7], "Latitude", v[6], "Speed", v[10]));
        }
        return "{\"iTotalDisplayRecords\":" + match.size() + ",\"aaData\":" + page + "}";
    }

    private String bindWards() {
        List<String> wards = new ArrayList<>();
        for (String[] w : rows("ward")) {
            wards.add(object("Wards", w[1]));
        }
        return wards.toString();
    }

    /** The customer's vehicles, with searchVeh narrowing by name; 0, 0 where one has no fix. */
    private String mapLiveStatus(Map<String, String> q) {
        List<String> list = new ArrayList<>();
        for (String[] v : vehicles(q.get("id"), q.get("searchVeh"))) {
            list.add(object("BoxId", v[2], "VehName", v[3], "Latitude", Double.parseDouble(v[6]),
                    "Longitude", Double.parseDouble(v[7]), "Location", v[12], "VehicleStatus", v[5]));
        }
        return list.toString();
    }

    /** Report rows of the customer dated within start..end, narrowed by wards and zone when given. */
    private String missedPoiReport(Map<String, String> q) {
        LocalDate from = LocalDate.parse(q.get("start").substring(0, 10));
        LocalDate to = LocalDate.parse(q.get("end").substring(0, 10));
        String ward = q.getOrDefault("wards", "");
        String zone = q.getOrDefault("zone", "");
        List<String> list = new ArrayList<>();
        for (String[] r : rows("report")) {
            LocalDate date = LocalDate.now().plusDays(Integer.parseInt(r[2]));
            if (r[1].equals(q.get("custid")) && !date.isBefore(from) && !date.isAfter(to)
                    && (ward.isEmpty() || r[5].equals(ward)) && (zone.isEmpty() || r[6].equals(zone))) {
                list.add(object("DataDate", date.toString(), "RouteNo", r[3], "BusNo", r[4],
                        "TotalPOIS", Integer.parseInt(r[7]), "StopMissed", Integer.parseInt(r[8]),
                        "penaltyamt", r[9], "missedpoiname", r[10]));
            }
        }
        return list.toString();
    }

    /** The vehicle's points within fromDate..toDate in time order, with the distance summed over them. */
    private String playBack(Map<String, String> q) {
        LocalDateTime from = LocalDateTime.parse(q.get("fromDate"), TIME);
        LocalDateTime to = LocalDateTime.parse(q.get("toDate"), TIME);
        List<String[]> points = new ArrayList<>();
        for (String[] p : rows("point")) {
            LocalDateTime time = at(p[2], p[3]);
            if (p[1].equals(q.get("tableName")) && !time.isBefore(from) && !time.isAfter(to)) {
                points.add(p);
            }
        }
        points.sort((a, b) -> at(a[2], a[3]).compareTo(at(b[2], b[3])));
        List<String> list = new ArrayList<>();
        double total = 0;
        for (String[] p : points) {
            total += Double.parseDouble(p[7]);
            BigDecimal speed = new BigDecimal(p[6]);
            list.add(object("dDate", at(p[2], p[3]).format(TIME), "Latitude", Double.parseDouble(p[4]),
                    "Longitude", Double.parseDouble(p[5]), "Location", p[8], "speed", speed, "distance", p[7],
                    "Cumuladistance", String.format(Locale.ENGLISH, "%.2f", total),
                    // how far over a 60 km/h limit the vehicle went
                    "Overspeed", speed.subtract(BigDecimal.valueOf(60)).max(BigDecimal.ZERO)));
        }
        return "{\"DistanceTravelled\":" + quote(String.format(Locale.ENGLISH, "%.2f km", total))
                + ",\"RouteDataList\":" + list + "}";
    }

    /** The customer's vehicles whose name holds the search text, ignoring case. */
    private List<String[]> vehicles(String custid, String search) {
        String text = search == null ? "" : search.trim().toLowerCase(Locale.ENGLISH);
        List<String[]> list = new ArrayList<>();
        for (String[] v : rows("vehicle")) {
            if (v[1].equals(custid) && v[3].toLowerCase(Locale.ENGLISH).contains(text)) {
                list.add(v);
            }
        }
        return list;
    }

    private static LocalDateTime at(String day, String time) {
        return LocalDate.now().plusDays(Integer.parseInt(day)).atTime(LocalTime.parse(time));
    }

    /** A JSON object of name-value pairs: numbers stay numbers, all else is a string. */
    private static String object(Object... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            json.append(i == 0 ? "" : ",").append(quote((String) pairs[i])).append(':')
                    .append(value instanceof Number ? value.toString() : quote(String.valueOf(value)));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
