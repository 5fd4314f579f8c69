// Stand-in for the company backend's attendance (attendance/*): each punch stored and judged against the company's rule.
package backend;

import static backend.Store.n;
import static backend.Store.o;
import static backend.Store.s;

import backend.ReplacementServer.ApiError;
import backend.ReplacementServer.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.List;

/**
 * The rule (data.json "attendance"): work times checkIn/checkOut, the on-duty punch window onStart..onEnd, the
 * off-duty window offStart..offEnd, overtime from overtimeStart, the work days (1 = Monday) and the place
 * (lng, lat in the app's bd09ll coordinates, range in metres). Punch records: type 0 on duty, 1 off duty,
 * 2 field work; status 0 normal, 1 overtime, 2 late, 3 early, 5 made up by an approved make-up request.
 */
final class AttendanceApi {
    private AttendanceApi() {
    }

    static void register(ReplacementServer s) {
        s.route("stateful/V1/attendance/check", c -> rule(c, LocalDate.now(c.server.clock), location(c)));
        s.route("stateful/V1/attendance/clockinlist", c -> {
            LocalDate day = date(c.p("date"));
            JsonObject bean = rule(c, day, null);
            if (day.isAfter(LocalDate.now(c.server.clock)) || (bean.get("isWorkDays").getAsInt() == 0 && bean.getAsJsonArray("clockInList").size() == 0)) {
                bean.add("ruleCheckInTime", null);
                bean.add("ruleCheckOutTime", null);
            }
            return bean;
        });
        s.route("stateful/V1/attendance/calendar", AttendanceApi::calendar);
        s.route("stateful/V1/attendance/punch", AttendanceApi::punch);
    }

    /** The app takes attendance replies straight to their data, so a refusal is an HTTP error carrying its message. */
    private static ApiError refused(String message) {
        ApiError e = new ApiError(message);
        e.status = 400;
        return e;
    }

    private static double[] location(Call c) {
        try {
            return new double[]{Double.parseDouble(c.p("lng")), Double.parseDouble(c.p("lat"))};
        } catch (NumberFormatException e) {
            throw refused("定位信息无效");
        }
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim());
        } catch (DateTimeParseException e) {
            throw refused("日期格式错误");
        }
    }

    private static JsonObject settings(Call c) {
        return c.company().getAsJsonObject("attendance");
    }

    private static long at(LocalDate day, String hhmm) {
        return day.atTime(LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static LocalDate dayOf(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static boolean workDay(JsonObject rule, LocalDate day) {
        for (JsonElement d : rule.getAsJsonArray("workDays")) if (d.getAsInt() == day.getDayOfWeek().getValue()) return true;
        return false;
    }

    static List<JsonObject> records(Store store, long companyId, long uid, LocalDate day) {
        List<JsonObject> out = Store.filter(store.punches, p -> n(p, "companyId") == companyId && n(p, "userId") == uid
                && dayOf(n(p, "time")).equals(day));
        out.sort((a, b) -> Long.compare(n(a, "time"), n(b, "time")));
        return out;
    }

    private static JsonObject record(List<JsonObject> records, int type) {
        for (JsonObject r : records) if (n(r, "type") == type) return r;
        return null;
    }

    /** Metres between two points (haversine). */
    private static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /**
     * What a punch at this time would be (AttendanceRuleBean's clockInTypes): 1 on time, 2 late, 3 off duty,
     * 4 leaving early, 5 overtime, 6 outside the punch windows; 0 when the company has no rule.
     */
    private static int judge(JsonObject rule, LocalDate day, long t, boolean clockedOn) {
        if (rule == null) return 0;
        if (t < at(day, s(rule, "onStart")) || t > at(day, s(rule, "offEnd"))) return 6;
        if (!workDay(rule, day)) return 5;
        if (!clockedOn && t <= at(day, s(rule, "onEnd"))) return t <= at(day, s(rule, "checkIn")) ? 1 : 2;
        if (clockedOn || t >= at(day, s(rule, "offStart"))) {
            if (t < at(day, s(rule, "checkOut"))) return 4;
            return t >= at(day, s(rule, "overtimeStart")) ? 5 : 3;
        }
        return 6;
    }

    /** AttendanceRuleBean of a day for the caller; the place check only when a location is given. */
    private static JsonObject rule(Call c, LocalDate day, double[] where) {
        JsonObject rule = settings(c);
        if (rule == null) throw refused("未设置考勤规则");
        long now = c.server.clock.millis();
        List<JsonObject> records = records(c.store, c.session.companyId, c.uid(), day);
        boolean work = workDay(rule, day);
        int type = day.equals(LocalDate.now(c.server.clock)) ? judge(rule, day, now, record(records, 0) != null) : (work ? 1 : 5);
        boolean allowed = type >= 1 && type <= 5 && (work || n(rule, "allowOvertime") != 0);
        int inside = where != null && distance(where[0], where[1], rule.get("lng").getAsDouble(), rule.get("lat").getAsDouble())
                <= rule.get("range").getAsDouble() ? 1 : 0;
        JsonArray list = new JsonArray();
        for (JsonObject r : records) list.add(bean(r));
        return o("allow", allowed ? 1 : 0, "clockInList", list, "clockInTypes", type, "isWorkDays", work ? 1 : 0,
                "ruleCheckInTime", s(rule, "checkIn"), "ruleCheckOutTime", s(rule, "checkOut"),
                "ruleCheckInTimeL", at(day, s(rule, "checkIn")), "ruleCheckOutTimeL", at(day, s(rule, "checkOut")),
                "ruleCheckInSta", at(day, s(rule, "onStart")), "ruleCheckInEnd", at(day, s(rule, "onEnd")),
                "ruleCheckOutSta", at(day, s(rule, "offStart")), "ruleCheckOutEnd", at(day, s(rule, "offEnd")),
                "ruleOverTimeStaL", at(day, s(rule, "overtimeStart")), "ruleOverTimeAllow", n(rule, "allowOvertime"),
                "serverTime", now, "recheckinNo", ApproveApi.makeupFor(c, day, true), "recheckoutNo", ApproveApi.makeupFor(c, day, false),
                "isInside", inside);
    }

    /** AttendanceClockBean. */
    static JsonObject bean(JsonObject r) {
        return o("address", s(r, "address"), "clockinDate", Store.time(n(r, "time")), "clockinStatus", n(r, "clockinStatus"),
                "createTime", Store.time(n(r, "createTime")), "id", n(r, "id"), "isWorkDay", n(r, "isWorkDay"), "lat", s(r, "lat"),
                "lng", s(r, "lng"), "type", n(r, "type"), "userId", n(r, "userId"), "memo", s(r, "memo"), "examineId", n(r, "examineId"));
    }

    private static JsonElement punch(Call c) {
        JsonObject rule = settings(c);
        LocalDate today = LocalDate.now(c.server.clock);
        long now = c.server.clock.millis();
        double[] where = location(c);
        List<JsonObject> records = records(c.store, c.session.companyId, c.uid(), today);
        JsonObject on = record(records, 0);
        int type = judge(rule, today, now, on != null);
        boolean work = rule != null && workDay(rule, today);
        if (type == 0) throw refused("未设置考勤规则");
        int recordType, status;
        if ("6".equals(c.opt("clockInTypes", ""))) {
            recordType = 2;
            status = 0;
        } else {
            if (distance(where[0], where[1], rule.get("lng").getAsDouble(), rule.get("lat").getAsDouble()) > rule.get("range").getAsDouble()) {
                throw refused("不在考勤范围内，无法打卡");
            }
            if (type == 6) throw refused("当前不在打卡时间段内");
            if (!work && n(rule, "allowOvertime") == 0) throw refused("非工作日不能打卡");
            recordType = type <= 2 || (!work && on == null) ? 0 : 1;
            status = !work ? 1 : type == 2 ? 2 : type == 4 ? 3 : type == 5 ? 1 : 0;
        }
        // A second off-duty punch updates the day's off-duty record.
        JsonObject r = recordType == 1 ? record(records, 1) : null;
        if (r == null) {
            r = o("id", c.store.nextId(), "companyId", c.session.companyId, "userId", c.uid(), "type", recordType,
                    "createTime", now, "examineId", -1L);
            c.store.punches.add(r);
        }
        r.addProperty("time", now);
        r.addProperty("clockinStatus", status);
        r.addProperty("address", c.opt("loc_name", ""));
        r.addProperty("lng", c.p("lng"));
        r.addProperty("lat", c.p("lat"));
        r.addProperty("memo", c.opt("memo", ""));
        r.addProperty("isWorkDay", work ? 1 : 0);
        c.message = "打卡成功";
        return bean(r);
    }

    /** The days of a month up to today that count: status 1 when both punches are in order, else 0. */
    private static JsonElement calendar(Call c) {
        YearMonth month;
        try {
            month = YearMonth.parse(c.p("date").trim());
        } catch (DateTimeParseException e) {
            throw refused("日期格式错误");
        }
        JsonObject rule = settings(c);
        JsonArray out = new JsonArray();
        for (LocalDate day = month.atDay(1); !day.isAfter(month.atEndOfMonth()) && !day.isAfter(LocalDate.now(c.server.clock)); day = day.plusDays(1)) {
            List<JsonObject> records = records(c.store, c.session.companyId, c.uid(), day);
            boolean work = rule != null && workDay(rule, day);
            if (records.isEmpty() && (!work || day.equals(LocalDate.now(c.server.clock)))) continue;
            JsonObject on = record(records, 0), off = record(records, 1);
            boolean normal = !work || (on != null && off != null && n(on, "clockinStatus") != 2 && n(off, "clockinStatus") != 3);
            out.add(o("clockinDate", day.toString(), "clockinStatus", normal ? 1 : 0));
        }
        return out;
    }

    /** An approved make-up request sets the day's on- or off-duty record as made up (status 5). */
    static void madeUp(Store store, long companyId, long uid, long time, boolean onDuty) {
        List<JsonObject> records = records(store, companyId, uid, dayOf(time));
        JsonObject r = record(records, onDuty ? 0 : 1);
        if (r == null) {
            r = o("id", store.nextId(), "companyId", companyId, "userId", uid, "type", onDuty ? 0 : 1, "createTime", System.currentTimeMillis(),
                    "address", "", "lng", "", "lat", "", "memo", "", "examineId", -1L);
            store.punches.add(r);
        }
        r.addProperty("time", time);
        r.addProperty("clockinStatus", 5);
        r.addProperty("isWorkDay", 1);
    }
}
