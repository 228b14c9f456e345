/*
 * Stand-in for the energy monitoring server (hosts m.energy-monitor.example, m.energy.example,
 * msg.energy-monitor.example), which can't be had: a small HTTP server on this machine that
 * answers every URL the app's api classes call, computed from a data file (see EnergyData).
 * The app's URLs stay as written; the JVM's http.proxyHost/http.proxyPort point them here, and
 * the requests arrive in proxy form, routed by path.
 * Run: java energyserver.MonitorServer <data file> <port>
 */
package energyserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every request through one handler, which reads the query string and form body together,
 * picks the parameters to check by path (analysis paths by the last segment of their first group,
 * so gas/analyze uses the analyze entry), and compares the MD5 of the salt followed by those
 * values with enc. Login sets a JSESSIONID cookie mapped to the login name. Other requests without
 * a known session get status 99. The rest are computed from EnergyData at the current time. A
 * RuntimeException turns into status 0, and an unknown path gets a 404. Replies are JSON maps
 * whose status is "1" on success.
 */
public class MonitorServer {
    private static final String SECRET_KEY = "YOUR_ENC_SALT";
    private static final Pattern ANALYSIS = Pattern.compile(
            "/mobile/(energy|anal|gas/analyze|steam/analyze|water/analyze)/(chart|data)/get(Day|Month|Year)\\.json");

    /** The parameters of each URL whose values, in this order after the salt, make the enc. */
    private static final Map<String, String[]> ENC = new HashMap<>();

    static {
        ENC.put("/mobile/login.json", new String[]{"username", "pwd"});
        ENC.put("/mobile/loginForToken.json", new String[]{"token"});
        ENC.put("/system/logout.json", new String[]{});
        ENC.put("/mobile/getMonitorTree.json", new String[]{"type"});
        ENC.put("/mobile/setting/getVersion.json", new String[]{"type"});
        ENC.put("/mobile/charts/getEnergyWastage.json", new String[]{});
        ENC.put("/mobile/chart/getCompanyOnlineChartData.json", new String[]{});
        ENC.put("/mobile/chart/getConsumeChartData.json", new String[]{"type"});
        ENC.put("/mobile/charts/getEnergyPrice.json", new String[]{"type", "date"});
        ENC.put("/mobile/addFeedback.json", new String[]{"opinion", "contactWay"});
        ENC.put("/web/msg/getMsgLogList.json", new String[]{"loginName", "time"});
        ENC.put("energy", new String[]{"monitorId", "date"});
        ENC.put("anal", new String[]{"id", "type", "date"});
        ENC.put("analyze", new String[]{"id", "type", "date"});
    }

    private final EnergyData data;
    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Session id (JSESSIONID) to login name. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());

    private MonitorServer(EnergyData data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a data file; port 0 takes a free port. */
    public static MonitorServer start(String dataFile, int port) throws IOException {
        return new MonitorServer(new EnergyData(dataFile), port);
    }

    public static void main(String[] args) throws IOException {
        MonitorServer s = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("Energy monitoring stand-in on 127.0.0.1:" + s.getPort()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Feedback received: loginName, opinion, contactWay, time. */
    public List<Map<String, String>> getFeedback() {
        return new ArrayList<>(feedback);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String path = ex.getRequestURI().getPath();
        Matcher m = ANALYSIS.matcher(path);
        String[] encParams = ENC.get(m.matches() ? m.group(1).replaceAll(".*/", "") : path);
        Object body;
        String cookie = null;
        if (encParams == null) {
            send(ex, 404, fail("0", "接口不存在"), null);
            return;
        }
        StringBuilder enc = new StringBuilder(SECRET_KEY);
        for (String name : encParams) {
            enc.append(p.get(name));
        }
        String user = sessions.get(sessionId(ex));
        try {
            if (!md5(enc.toString()).equals(p.get("enc"))) {
                body = fail("0", "请求校验失败");
            } else if (path.equals("/mobile/login.json") || path.equals("/mobile/loginForToken.json")) {
                JsonObject u = findUser(p, path.contains("Token"));
                if (u == null) {
                    body = fail("0", path.contains("Token") ? "登录已过期，请重新登录" : "用户名或密码错误");
                } else {
                    String id = UUID.randomUUID().toString().replace("-", "");
                    sessions.put(id, u.get("loginName").getAsString());
                    cookie = "JSESSIONID=" + id + "; Path=/";
                    JsonObject out = u.deepCopy();
                    out.remove("password");
                    body = ok(out);
                }
            } else if (user == null) {
                body = fail("99", "登录超时，请重新登录");
            } else if (m.matches()) {
                body = analysis(m.group(1), m.group(2), m.group(3).toLowerCase(), p);
            } else {
                body = answer(path, p, user, ex);
            }
        } catch (RuntimeException e) {
            body = fail("0", "参数错误: " + e.getMessage());
        }
        send(ex, 200, body, cookie);
    }

    private JsonObject findUser(Map<String, String> p, boolean byToken) {
        for (JsonElement e : data.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (byToken ? str(u, "token").equals(p.get("token"))
                    : str(u, "loginName").equals(p.get("username")) && str(u, "password").equals(p.get("pwd"))) {
                return u;
            }
        }
        return null;
    }

    private Object answer(String path, Map<String, String> p, String user, HttpExchange ex) {
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate();
        switch (path) {
            case "/system/logout.json":
                sessions.remove(sessionId(ex));
                return ok(null);
            case "/mobile/getMonitorTree.json": {
                JsonArray out = new JsonArray();
                for (EnergyData.Node n : data.roots) {
                    if (String.valueOf(n.type).equals(p.get("type"))) {
                        out.add(tree(n.json));
                    }
                }
                return ok(out);
            }
            case "/mobile/setting/getVersion.json": {
                JsonObject versions = data.json.getAsJsonObject("versions");
                return versions.has(p.get("type")) ? ok(versions.get(p.get("type"))) : fail("0", "无此版本类型");
            }
            case "/mobile/charts/getEnergyWastage.json": {
                // today so far, all of yesterday, and yesterday up to this time of day
                Map<String, Object> out = new LinkedHashMap<>();
                for (int type = 1; type <= 4; type++) {
                    double t = 0, y = 0, yNow = 0;
                    for (EnergyData.Reading r : data.companyReadings(type, today.minusDays(1), today.plusDays(1), now)) {
                        if (r.time.toLocalDate().equals(today)) {
                            t += r.amount;
                        } else {
                            y += r.amount;
                            yNow += r.time.toLocalTime().isAfter(now.toLocalTime()) ? 0 : r.amount;
                        }
                    }
                    Map<String, Object> w = new LinkedHashMap<>();
                    w.put("today", EnergyData.num(t));
                    w.put("yesterday", EnergyData.num(y));
                    w.put("currYesterday", EnergyData.num(yNow));
                    out.put(EnergyData.ENERGY[type], w);
                }
                return ok(out);
            }
            case "/mobile/chart/getCompanyOnlineChartData.json":
                return ok(todayAndYesterday(1, true, now));
            case "/mobile/chart/getConsumeChartData.json":
                return ok(todayAndYesterday(Arrays.asList(EnergyData.ENERGY).indexOf(p.get("type")), false, now));
            case "/mobile/charts/getEnergyPrice.json": {
                // cost per hour (day), day of month (month) or month (year), for each energy
                EnergyData.Period period = new EnergyData.Period(p.get("type"), p.get("date"));
                int buckets = period.cycle.equals("day") ? 24 : period.cycle.equals("month") ? period.from.lengthOfMonth() : 12;
                Map<String, Object> out = new LinkedHashMap<>();
                for (int type = 1; type <= 4; type++) {
                    double[] cost = new double[buckets + 1];
                    for (EnergyData.Reading r : data.companyReadings(type, period.from, period.to, now)) {
                        cost[period.cycle.equals("day") ? r.time.getHour() : period.cycle.equals("month")
                                ? r.time.getDayOfMonth() : r.time.getMonthValue()] += r.cost;
                    }
                    List<Map<String, String>> list = new ArrayList<>();
                    for (int i = period.cycle.equals("day") ? 0 : 1; i < (period.cycle.equals("day") ? buckets : buckets + 1); i++) {
                        list.add(point("time", String.valueOf(i), "value", EnergyData.num(cost[i])));
                    }
                    out.put(EnergyData.ENERGY[type], list);
                }
                return ok(out);
            }
            case "/mobile/addFeedback.json": {
                Map<String, String> f = new LinkedHashMap<>();
                f.put("loginName", user);
                f.put("opinion", p.get("opinion"));
                f.put("contactWay", p.get("contactWay"));
                f.put("time", now.format(EnergyData.STAMP));
                feedback.add(f);
                return ok(null);
            }
            case "/web/msg/getMsgLogList.json": {
                long since = Long.parseLong(p.get("time"));
                TreeMap<Long, List<JsonObject>> found = new TreeMap<>();
                for (JsonElement e : data.array("messages")) {
                    JsonObject msg = e.getAsJsonObject().deepCopy();
                    long sent = data.loadedAt - msg.remove("minutesAgo").getAsLong() * 60000;
                    if (str(msg, "targetId").equals(p.get("loginName")) && sent > since) {
                        msg.addProperty("createTime", String.valueOf(sent));
                        msg.addProperty("sendTime", String.valueOf(sent));
                        found.computeIfAbsent(sent, k -> new ArrayList<>()).add(msg);
                    }
                }
                List<JsonObject> out = new ArrayList<>();
                found.values().forEach(out::addAll);
                return ok(out);
            }
            default:
                return fail("0", "接口不存在");
        }
    }

    /**
     * The analysis screens: electrical quantities (energy), tariff bands (anal), and water, gas,
     * steam (analyze, type ends in 0 flow, 2 temperature, 3 pressure); chart or table of a monitor
     * for the day, month or year of "date".
     */
    private Object analysis(String kind, String what, String cycle, Map<String, String> p) {
        EnergyData.Node node = data.nodes.get(Integer.valueOf(kind.equals("energy") ? p.get("monitorId") : p.get("id")));
        if (node == null) {
            return fail("0", "监测点不存在");
        }
        EnergyData.Period period = new EnergyData.Period(cycle, p.get("date"));
        List<EnergyData.Reading> rs = data.readings(node, period.from, period.to, LocalDateTime.now());
        Map<String, List<EnergyData.Reading>> groups = EnergyData.group(rs, period);
        JsonArray columns = data.json.getAsJsonObject("columns").getAsJsonArray(String.valueOf(node.type));
        if (kind.equals("energy") && what.equals("chart")) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map.Entry<String, List<EnergyData.Reading>> g : groups.entrySet()) {
                Map<String, String> item = point("getTime", g.getKey());
                for (JsonElement c : columns) {
                    item.put(c.getAsString(), EnergyData.num(EnergyData.avg(g.getValue(), c.getAsString())));
                }
                out.add(item);
            }
            return ok(out);
        }
        if (kind.equals("energy")) {
            Map<String, String> avg = new LinkedHashMap<>(), max = new LinkedHashMap<>();
            for (JsonElement c : columns) {
                String col = c.getAsString();
                EnergyData.Reading top = EnergyData.max(rs, col);
                avg.put(col + "Avg", rs.isEmpty() ? "" : EnergyData.num(EnergyData.avg(rs, col)));
                max.put(col + "Max", top == null ? "" : EnergyData.num(top.get(col)));
                max.put(col + "MaxTime", top == null ? "" : top.time.format(EnergyData.STAMP));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("avg", avg);
            out.put("max", max);
            return ok(out);
        }
        if (kind.equals("anal")) {
            if (what.equals("data") || cycle.equals("day")) {
                Map<String, Object> out = EnergyData.bands(rs);
                out.put("getDate", period.from.format(DateTimeFormatter.BASIC_ISO_DATE));
                return ok(out);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<String, List<EnergyData.Reading>> g : groups.entrySet()) {
                Map<String, Object> item = EnergyData.bands(g.getValue());
                item.put("getDate", g.getKey());
                out.add(item);
            }
            return ok(out);
        }
        if (what.equals("data")) {
            double total = 0, cost = 0;
            for (EnergyData.Reading r : rs) {
                total += r.amount;
                cost += r.cost;
            }
            EnergyData.Reading cmax = EnergyData.max(rs, "temp"), pmax = EnergyData.max(rs, "pressure");
            Map<String, String> other = point("date", p.get("date"), "name", node.text);
            other.put("cavg", rs.isEmpty() ? "" : EnergyData.num(EnergyData.avg(rs, "temp")));
            other.put("cmax", cmax == null ? "" : EnergyData.num(cmax.get("temp")));
            // the times of the maxima as the screens read them: by day the reading's time, by
            // month its day, by year its month
            other.put("cmaxTime", cmax == null ? "" : period.key(cmax));
            other.put("pavg", rs.isEmpty() ? "" : EnergyData.num(EnergyData.avg(rs, "pressure")));
            other.put("pmax", pmax == null ? "" : EnergyData.num(pmax.get("pressure")));
            other.put("pmaxTime", pmax == null ? "" : period.key(pmax));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("flowData", point("total", EnergyData.num(total), "price", EnergyData.num(cost)));
            out.put("otherData", other);
            return ok(out);
        }
        int code = Integer.parseInt(p.get("type")) % 10;
        String field = code == 0 ? "accumulated" : code == 2 ? "temp" : code == 3 ? "pressure" : null;
        if (field == null) {
            return fail("0", "无此数据类型");
        }
        List<Map<String, String>> values = new ArrayList<>();
        for (Map.Entry<String, List<EnergyData.Reading>> g : groups.entrySet()) {
            double sum = 0;
            for (EnergyData.Reading r : g.getValue()) {
                sum += r.amount;
            }
            values.add(point("getTime", g.getKey(), field,
                    EnergyData.num(code == 0 ? sum : EnergyData.avg(g.getValue(), field))));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("values", values);
        return ok(out);
    }

    /**
     * Today's and yesterday's series over the same times of day, summed over the company's
     * monitors of a type: the load (power, kW) or the amount used per interval; today has no
     * value past now.
     */
    private Map<String, Object> todayAndYesterday(int type, boolean load, LocalDateTime now) {
        if (type < 1) {
            throw new IllegalArgumentException("type");
        }
        LocalDate today = now.toLocalDate();
        Map<LocalTime, Double> t = new HashMap<>(), y = new HashMap<>();
        TreeSet<LocalTime> slots = new TreeSet<>();
        for (EnergyData.Reading r : data.companyReadings(type, today.minusDays(1), today.plusDays(1), now)) {
            LocalTime slot = r.time.toLocalTime();
            slots.add(slot);
            (r.time.toLocalDate().equals(today) ? t : y).merge(slot, load ? r.get("p") : r.amount, Double::sum);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map<LocalTime, Double> day : Arrays.asList(t, y)) {
            LocalDate date = day == t ? today : today.minusDays(1);
            List<Map<String, String>> list = new ArrayList<>();
            for (LocalTime slot : slots) {
                Map<String, String> item = point("time", date.atTime(slot).format(EnergyData.STAMP));
                if (day.containsKey(slot)) {
                    item.put("value", EnergyData.num(day.get(slot)));
                }
                list.add(item);
            }
            out.put(day == t ? "today" : "yesterday", list);
        }
        return out;
    }

    /** A monitor tree as MonitorModel reads it: the node's fields without its readings. */
    private JsonObject tree(JsonObject node) {
        JsonObject out = node.deepCopy();
        out.remove("days");
        if (node.has("children")) {
            JsonArray children = new JsonArray();
            for (JsonElement c : node.getAsJsonArray("children")) {
                children.add(tree(c.getAsJsonObject()));
            }
            out.add("children", children);
        }
        return out;
    }

    private static Map<String, String> point(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "1");
        m.put("msg", "成功");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(String status, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        return m;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    private static String sessionId(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    /** Query string and form-urlencoded body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] kv = part.split("=", 2);
            if (kv[0].length() > 0) {
                p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return p;
    }

    private void send(HttpExchange ex, int code, Object body, String cookie) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        if (cookie != null) {
            ex.getResponseHeaders().set("Set-Cookie", cookie);
        }
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
