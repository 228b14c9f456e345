/*
 * Stand-in for the energy monitoring server: the data file it loads and the
 * readings, sums, averages, maxima, tariff bands and costs it computes from them.
 */
package energyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Year;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class EnergyData {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** Energy names in the order of MonitorType codes 1..4. */
    static final String[] ENERGY = {"", "power", "water", "steam", "gas"};
    /** Tariff bands: peak, flat, valley, sharp. */
    static final String[] BANDS = {"f", "p", "g", "j"};

    final JsonObject json;
    final List<Node> roots = new ArrayList<>();
    final Map<Integer, Node> nodes = new HashMap<>();
    final long loadedAt = System.currentTimeMillis();

    static final class Node {
        int id;
        int type;
        String text;
        JsonObject json;
    }

    static final class Reading {
        LocalDateTime time;
        Map<String, Double> values = new HashMap<>();
        /** kWh for power (load times the hours since the previous reading), m³ for the others. */
        double amount;
        /** Cost of the amount: tariff band price for power, unit price for the others. */
        double cost;
        String band;

        double get(String column) {
            Double v = values.get(column);
            return v == null ? 0 : v;
        }
    }

    /** A requested day, month or year: [from, to). */
    static final class Period {
        String cycle;
        LocalDate from;
        LocalDate to;

        Period(String cycle, String date) {
            this.cycle = cycle;
            if ("day".equals(cycle)) {
                from = LocalDate.parse(date);
                to = from.plusDays(1);
            } else if ("month".equals(cycle)) {
                from = YearMonth.parse(date).atDay(1);
                to = from.plusMonths(1);
            } else if ("year".equals(cycle)) {
                from = Year.parse(date).atDay(1);
                to = from.plusYears(1);
            } else {
                throw new IllegalArgumentException(cycle);
            }
        }

        /** Chart point key: the reading itself (day), its day (month) or its month (year). */
        String key(Reading r) {
            String s = r.time.format(STAMP);
            return "day".equals(cycle) ? s : s.substring(0, "month".equals(cycle) ? 8 : 6);
        }
    }

    EnergyData(String file) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : json.getAsJsonArray("monitors")) {
            roots.add(index(e.getAsJsonObject(), 0));
        }
    }

    private Node index(JsonObject o, int parentType) {
        Node n = new Node();
        n.json = o;
        n.id = o.get("id").getAsInt();
        n.text = o.get("text").getAsString();
        n.type = o.has("type") ? o.get("type").getAsInt() : parentType;
        nodes.put(n.id, n);
        if (o.has("children")) {
            for (JsonElement c : o.getAsJsonArray("children")) {
                index(c.getAsJsonObject(), n.type);
            }
        }
        return n;
    }

    JsonArray array(String name) {
        return json.has(name) ? json.getAsJsonArray(name) : new JsonArray();
    }

    /**
     * The readings of a monitor between two dates that have happened by now. A monitor's "days"
     * are day profiles laid backwards from today: days[0] today, days[1] yesterday, ... wrapping,
     * for "span" days.
     */
    List<Reading> readings(Node n, LocalDate from, LocalDate to, LocalDateTime now) {
        List<Reading> out = new ArrayList<>();
        JsonArray days = n.json.has("days") ? n.json.getAsJsonArray("days") : new JsonArray();
        JsonArray columns = json.getAsJsonObject("columns").getAsJsonArray(String.valueOf(n.type));
        int span = json.get("span").getAsInt();
        for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) {
            long back = ChronoUnit.DAYS.between(d, now.toLocalDate());
            if (back < 0 || back >= span || days.size() == 0) {
                continue;
            }
            JsonArray rows = days.get((int) (back % days.size())).getAsJsonArray();
            for (int i = 0; i < rows.size(); i++) {
                JsonArray row = rows.get(i).getAsJsonArray();
                Reading r = new Reading();
                r.time = d.atTime(LocalTime.parse(row.get(0).getAsString()));
                if (r.time.isAfter(now)) {
                    continue;
                }
                for (int c = 0; c < columns.size(); c++) {
                    r.values.put(columns.get(c).getAsString(), row.get(c + 1).getAsDouble());
                }
                if (n.type == 1) {
                    LocalTime prev = LocalTime.parse(rows.get((i + rows.size() - 1) % rows.size()).getAsJsonArray().get(0).getAsString());
                    long minutes = ChronoUnit.MINUTES.between(prev, r.time.toLocalTime());
                    r.amount = r.get("p") * (minutes <= 0 ? minutes + 1440 : minutes) / 60.0;
                    JsonObject band = band(r.time.toLocalTime());
                    if (band != null) {
                        r.band = band.get("band").getAsString();
                        r.cost = r.amount * band.get("price").getAsDouble();
                    }
                } else {
                    r.amount = r.get("flow");
                    r.cost = r.amount * json.getAsJsonObject("prices").get(ENERGY[n.type]).getAsDouble();
                }
                out.add(r);
            }
        }
        return out;
    }

    /** The tariff band whose [from, to) holds the time of day. */
    private JsonObject band(LocalTime t) {
        for (JsonElement e : array("tariff")) {
            JsonObject b = e.getAsJsonObject();
            if (!t.isBefore(LocalTime.parse(b.get("from").getAsString()))
                    && ("24:00".equals(b.get("to").getAsString()) || t.isBefore(LocalTime.parse(b.get("to").getAsString())))) {
                return b;
            }
        }
        return null;
    }

    /** Readings of all top-level monitors of a type (a top-level monitor meters its children). */
    List<Reading> companyReadings(int type, LocalDate from, LocalDate to, LocalDateTime now) {
        List<Reading> out = new ArrayList<>();
        for (Node n : roots) {
            if (n.type == type) {
                out.addAll(readings(n, from, to, now));
            }
        }
        return out;
    }

    static Map<String, List<Reading>> group(List<Reading> rs, Period p) {
        Map<String, List<Reading>> out = new LinkedHashMap<>();
        for (Reading r : rs) {
            out.computeIfAbsent(p.key(r), k -> new ArrayList<>()).add(r);
        }
        return out;
    }

    static double avg(List<Reading> rs, String column) {
        double sum = 0;
        for (Reading r : rs) {
            sum += r.get(column);
        }
        return rs.isEmpty() ? 0 : sum / rs.size();
    }

    /** The reading with the largest value of a column, or null. */
    static Reading max(List<Reading> rs, String column) {
        Reading best = null;
        for (Reading r : rs) {
            if (best == null || r.get(column) > best.get(column)) {
                best = r;
            }
        }
        return best;
    }

    /**
     * Energy and price per tariff band, their shares in percent, and the totals; all empty when
     * there is no reading, as the other screens' averages and maxima are.
     */
    static Map<String, Object> bands(List<Reading> rs) {
        double[] tpe = new double[BANDS.length];
        double[] price = new double[BANDS.length];
        double totalTpe = 0, totalPrice = 0;
        for (Reading r : rs) {
            for (int i = 0; i < BANDS.length; i++) {
                if (BANDS[i].equals(r.band)) {
                    tpe[i] += r.amount;
                    price[i] += r.cost;
                    totalTpe += r.amount;
                    totalPrice += r.cost;
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < BANDS.length; i++) {
            m.put(BANDS[i] + "Tpe", num(tpe[i]));
            m.put(BANDS[i] + "TpeRatio", num(totalTpe > 0 ? tpe[i] * 100 / totalTpe : 0));
            m.put(BANDS[i] + "Price", num(price[i]));
            m.put(BANDS[i] + "PriceRatio", num(totalPrice > 0 ? price[i] * 100 / totalPrice : 0));
        }
        m.put("totalTpe", num(totalTpe));
        m.put("totalPrice", num(totalPrice));
        if (rs.isEmpty()) {
            m.replaceAll((name, value) -> "");
        }
        return m;
    }

    static String num(double v) {
        return BigDecimal.valueOf(v).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
