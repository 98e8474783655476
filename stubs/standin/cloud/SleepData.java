/*
 * Part of the stand-in for the app's cloud service (see CloudServer): the nightly sleep records it
 * loads from its data file (sleep-data.json) and the reports it works out from them (day report,
 * state periods, heart and breath periods, week and month series).
 */
package standin.cloud;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SleepData {

    /** Sleep states as the report's state periods carry them (the chart's rows 清醒, 浅睡, 深睡). */
    static final int AWAKE = 1, LIGHT = 2, DEEP = 3;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    // Shape of the data file.
    static final class FileData { Map<String, String> patterns; List<Bed> beds; }
    static final class Bed {
        String mac, blueName, friendlyName, deviceVersion, deviceTypes, owner;
        Sleeper left, right;
        List<NightIn> nights;
    }
    static final class Sleeper { int heart, breath; String pattern; }
    static final class NightIn { Integer daysAgo; String left, right; }

    // Records worked out from it.
    static final class Seg { int status; LocalDateTime start, end; }
    static final class Beat { LocalDateTime start, end; int heart, breath; }
    static final class Side {
        LocalDateTime toBed, asleep, getUp;
        final List<Seg> segs = new ArrayList<>();
        final List<Beat> beats = new ArrayList<>();
        int light, deep, sober, grade, heart, breath;
    }
    static final class Night { long id; String mac; LocalDate day; final Side[] sides = new Side[2]; }

    final List<Bed> beds;
    private final List<Night> nights = new ArrayList<>();
    private final Map<Long, Night> byId = new HashMap<>();

    private SleepData(FileData data, LocalDate today) {
        beds = data.beds == null ? new ArrayList<Bed>() : data.beds;
        long nextId = 1001;
        for (Bed bed : beds) {
            if (bed.nights == null) continue;
            for (NightIn in : bed.nights) {
                LocalDate evening = today.minusDays(in.daysAgo == null ? 1 : in.daysAgo);
                Night n = new Night();
                n.id = nextId++;
                n.mac = bed.mac;
                n.sides[0] = side(in.left, bed.left, evening, data.patterns);
                n.sides[1] = side(in.right, bed.right, evening, data.patterns);
                Side any = n.sides[0] != null ? n.sides[0] : n.sides[1];
                if (any == null) continue;
                n.day = any.getUp.toLocalDate();
                nights.add(n);
                byId.put(n.id, n);
            }
        }
    }

    /** Loads the file named by standin.cloud.data, else the shipped sleep-data.json (class path). */
    static SleepData load(Gson gson, LocalDate today) {
        try (Reader r = open()) {
            return new SleepData(gson.fromJson(r, FileData.class), today);
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in: cannot read its sleep data", e);
        }
    }

    private static Reader open() throws IOException {
        String named = System.getProperty("standin.cloud.data");
        InputStream in = named != null ? new FileInputStream(named) : SleepData.class.getResourceAsStream("sleep-data.json");
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    private static Side side(String spec, Sleeper who, LocalDate evening, Map<String, String> patterns) {
        if (spec == null || spec.trim().isEmpty()) return null;
        String[] t = spec.trim().split("\\s+");
        String pattern = patterns.get(t.length > 3 ? t[3] : who.pattern);
        if (pattern == null) throw new IllegalArgumentException("unknown sleep pattern in: " + spec);
        Side s = new Side();
        s.toBed = at(evening, t[0]);
        s.asleep = at(evening, t[1]);
        s.getUp = at(evening, t[2]);
        if (s.asleep.isAfter(s.toBed)) add(s, AWAKE, s.toBed, s.asleep);
        String[] steps = pattern.trim().split("\\s+");
        LocalDateTime at = s.asleep;
        for (int i = 0; at.isBefore(s.getUp); i++) {
            String step = steps[i % steps.length];
            LocalDateTime end = at.plusMinutes(Integer.parseInt(step.substring(1)));
            if (end.isAfter(s.getUp)) end = s.getUp;
            add(s, "WLD".indexOf(step.charAt(0)) + 1, at, end);
            at = end;
        }
        // Heart and breath every 10 minutes in bed: the sleeper's base rates, moved by the state.
        long wiggle = evening.toEpochDay();
        int i = 0;
        for (LocalDateTime b = s.toBed; b.isBefore(s.getUp); b = b.plusMinutes(10), i++) {
            Beat beat = new Beat();
            beat.start = b;
            beat.end = b.plusMinutes(10).isAfter(s.getUp) ? s.getUp : b.plusMinutes(10);
            int state = stateAt(s, b.plusMinutes(5));
            beat.heart = who.heart + (state == AWAKE ? 8 : state == LIGHT ? 1 : -5) + (int) ((i * 7 + wiggle) % 5) - 2;
            beat.breath = who.breath + (state == AWAKE ? 2 : state == LIGHT ? 0 : -2) + (int) ((i * 3 + wiggle) % 3) - 1;
            s.beats.add(beat);
            s.heart += beat.heart;
            s.breath += beat.breath;
        }
        if (!s.beats.isEmpty()) {
            s.heart = Math.round(s.heart / (float) s.beats.size());
            s.breath = Math.round(s.breath / (float) s.beats.size());
        }
        s.grade = grade(s);
        return s;
    }

    /** "22:40" on the evening, or on the next morning for times before noon. */
    private static LocalDateTime at(LocalDate evening, String hm) {
        LocalTime t = LocalTime.parse(hm, DateTimeFormatter.ofPattern("H:mm"));
        return t.getHour() < 12 ? evening.plusDays(1).atTime(t) : evening.atTime(t);
    }

    private static void add(Side s, int status, LocalDateTime start, LocalDateTime end) {
        int min = (int) Duration.between(start, end).toMinutes();
        if (status == AWAKE) s.sober += min; else if (status == LIGHT) s.light += min; else s.deep += min;
        Seg last = s.segs.isEmpty() ? null : s.segs.get(s.segs.size() - 1);
        if (last != null && last.status == status) { last.end = end; return; }
        Seg seg = new Seg();
        seg.status = status;
        seg.start = start;
        seg.end = end;
        s.segs.add(seg);
    }

    private static int stateAt(Side s, LocalDateTime t) {
        for (Seg seg : s.segs) if (!t.isBefore(seg.start) && t.isBefore(seg.end)) return seg.status;
        return AWAKE;
    }

    /** 100 less points for under 7 h asleep, under 20% deep, over 20 min to fall asleep and over 20 min awake after. */
    private static int grade(Side s) {
        int total = s.light + s.deep;
        int latency = (int) Duration.between(s.toBed, s.asleep).toMinutes();
        double g = 100 - Math.max(0, 420 - total) / 6.0
                - Math.max(0, 0.2 - s.deep / (double) Math.max(total, 1)) * 100
                - Math.max(0, latency - 20) / 2.0
                - Math.max(0, s.sober - latency - 20) / 2.0;
        return (int) Math.round(Math.max(1, Math.min(100, g)));
    }

    private Night find(String mac, LocalDate day) {
        for (Night n : nights) if (n.mac.equals(mac) && n.day.equals(day)) return n;
        return null;
    }

    /** The day's report for both sides (a side without a record carries zeros), or null when neither has one. */
    Map<String, Object> report(String mac, LocalDate day, Long deviceId) {
        Night n = find(mac, day);
        if (n == null) return null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("date", DAY.format(day));
        for (int i = 0; i < 2; i++) {
            Side s = n.sides[i];
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("sleepReportId", n.id);
            r.put("deviceId", deviceId);
            r.put("mac", mac);
            r.put("bedPosition", i);
            r.put("lightSleep", String.valueOf(s == null ? 0 : s.light));
            r.put("deepSleep", String.valueOf(s == null ? 0 : s.deep));
            r.put("soberTime", String.valueOf(s == null ? 0 : s.sober));
            r.put("grade", String.valueOf(s == null ? 0 : s.grade));
            r.put("averageHeartRate", String.valueOf(s == null ? 0 : s.heart));
            r.put("averageBreathe", String.valueOf(s == null ? 0 : s.breath));
            if (s != null) {
                r.put("createTime", TIME.format(s.getUp));
                r.put("toBedtime", TIME.format(s.toBed));
                r.put("fallAsleepTime", TIME.format(s.asleep));
                r.put("getUpTime", TIME.format(s.getUp));
            }
            m.put(i == 0 ? "left" : "right", r);
        }
        return m;
    }

    /** The state periods of report id, per side; null for an unknown id. */
    Map<String, Object> statistics(long id) {
        Night n = byId.get(id);
        if (n == null) return null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sleepReportId", id);
        for (int i = 0; i < 2; i++) {
            List<Map<String, Object>> list = new ArrayList<>();
            if (n.sides[i] != null) for (Seg seg : n.sides[i].segs) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("status", seg.status);
                p.put("startTime", TIME.format(seg.start));
                p.put("endTime", TIME.format(seg.end));
                list.add(p);
            }
            m.put(i == 0 ? "leftTimePeriods" : "rightTimePeriods", list);
        }
        return m;
    }

    /** Heart and breath periods of the bed's nights that start in [from, to), per side, with their averages. */
    Map<String, Object> heartRate(String mac, LocalDateTime from, LocalDateTime to) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < 2; i++) {
            List<Beat> beats = new ArrayList<>();
            for (Night n : nights) {
                if (!n.mac.equals(mac) || n.sides[i] == null) continue;
                for (Beat b : n.sides[i].beats) if (!b.start.isBefore(from) && b.start.isBefore(to)) beats.add(b);
            }
            Collections.sort(beats, (a, b) -> a.start.compareTo(b.start));
            List<Map<String, Object>> list = new ArrayList<>();
            int heart = 0, breath = 0;
            for (Beat b : beats) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("startTime", TIME.format(b.start));
                p.put("endTime", TIME.format(b.end));
                p.put("avgHeartRate", b.heart);
                p.put("avgBreathing", b.breath);
                list.add(p);
                heart += b.heart;
                breath += b.breath;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("averageHeartRate", String.valueOf(beats.isEmpty() ? 0 : Math.round(heart / (float) beats.size())));
            r.put("averageBreathe", String.valueOf(beats.isEmpty() ? 0 : Math.round(breath / (float) beats.size())));
            r.put("heartRateTimePeriod", list);
            r.put("sleetApnea", new ArrayList<Object>());
            r.put("sleepOutBed", new ArrayList<Object>());
            m.put(i == 0 ? "leftHeartRateReport" : "rightHeartRateReport", r);
        }
        return m;
    }

    /** Monday to Sunday of the week holding day. */
    List<Map<String, Object>> week(String mac, LocalDate day) {
        List<Map<String, Object>> list = new ArrayList<>();
        LocalDate d = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        for (int i = 0; i < 7; i++) list.add(dayTotals(mac, d.plusDays(i)));
        return list;
    }

    /** Every day of the month. */
    List<Map<String, Object>> month(String mac, YearMonth ym) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= ym.lengthOfMonth(); i++) list.add(dayTotals(mac, ym.atDay(i)));
        return list;
    }

    private Map<String, Object> dayTotals(String mac, LocalDate day) {
        Night n = find(mac, day);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("date", DAY.format(day));
        for (int i = 0; i < 2; i++) {
            Side s = n == null ? null : n.sides[i];
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("lightSleep", String.valueOf(s == null ? 0 : s.light));
            r.put("deepSleep", String.valueOf(s == null ? 0 : s.deep));
            r.put("soberTime", String.valueOf(s == null ? 0 : s.sober));
            r.put("grade", String.valueOf(s == null ? 0 : s.grade));
            m.put(i == 0 ? "left" : "right", r);
        }
        return m;
    }

    /** "2025-3-7" or "2025-03-07" (anything after a space ignored); null when not a date. */
    static LocalDate parseDay(String s) {
        if (s == null) return null;
        String[] p = s.trim().split("[ T]")[0].split("-");
        try {
            return p.length == 3 ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "2025-3-7 21:00:00", with unpadded parts and optional minutes/seconds; null when not a time. */
    static LocalDateTime parseTime(String s) {
        LocalDate d = parseDay(s);
        if (d == null) return null;
        String[] dt = s.trim().split("[ T]+");
        if (dt.length < 2) return d.atStartOfDay();
        String[] t = dt[1].split(":");
        try {
            return d.atTime(Integer.parseInt(t[0]), t.length > 1 ? Integer.parseInt(t[1]) : 0, t.length > 2 ? Integer.parseInt(t[2]) : 0);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
