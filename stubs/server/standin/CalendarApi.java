/*
 * Stand-in for the API's period calendar (calendar/...). It keeps each patient's calendar in
 * memory under "calendars" of api.data (seeded from data.json, one entry per patient): the recorded periods as [start, end] (end null
 * while open) and, per day, the types 1 intercourse, 2 admission and 3 memo with the memo's text.
 * From the recorded starts it works out each cycle (the next start, or the average cycle after
 * the last one), ovulation 14 days before the next start, the fertile range from 5 days before
 * ovulation to the day after, and the recommended range of the 3 days up to ovulation. Calls
 * without a patient's session get 103; bad dates or types 501.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CalendarApi {

    private interface Job {
        Object run(JsonObject calendar, ApiServer.Call call);
    }

    static void register(ApiServer api) {
        on(api, "getMyCalendarList", CalendarApi::month);
        on(api, "getMyCalendarHistory", CalendarApi::history);
        on(api, "setPeriodStart", (calendar, call) -> {
            LocalDate date = day(call.param("date"));
            List<LocalDate[]> periods = periods(calendar);
            for (LocalDate[] period : periods) {
                if (period[0].equals(date)) return ApiServer.result("200");
                if (date.isAfter(period[0]) && !date.isAfter(end(period))) return ApiServer.result("501");
            }
            periods.add(new LocalDate[] {date, null});
            return store(calendar, periods);
        });
        on(api, "setPeriodEnd", (calendar, call) -> {
            LocalDate date = day(call.param("end_date"));
            List<LocalDate[]> periods = periods(calendar);
            LocalDate[] last = null;
            for (LocalDate[] period : periods) {
                if (!period[0].isAfter(date)) last = period;
            }
            if (last == null) return ApiServer.result("501");
            last[1] = date;
            return store(calendar, periods);
        });
        on(api, "setMyCalendar", (calendar, call) -> {
            int type = Integer.parseInt(call.param("type"));
            if (type < 1 || type > 3) return ApiServer.result("501");
            String date = day(call.param("date")).format(DateTimeFormatter.BASIC_ISO_DATE);
            JsonObject days = calendar.getAsJsonObject("days");
            if (!days.has(date)) {
                JsonObject entry = new JsonObject();
                entry.add("type", new JsonArray());
                days.add(date, entry);
            }
            JsonArray types = days.getAsJsonObject(date).getAsJsonArray("type");
            if (!types.contains(new JsonPrimitive(type))) types.add(type);
            if (type == 3) days.getAsJsonObject(date).addProperty("content", call.param("content"));
            return ApiServer.result("200");
        });
        on(api, "deleteMyCalendarType", (calendar, call) -> {
            LocalDate date = day(call.param("date"));
            String key = date.format(DateTimeFormatter.BASIC_ISO_DATE);
            JsonObject day = calendar.getAsJsonObject("days").getAsJsonObject(key);
            List<LocalDate[]> periods = periods(calendar);
            boolean deleted = false;
            for (String type : String.valueOf(call.param("type")).split(",")) {
                int code = Integer.parseInt(type.trim());
                if (code < 1 || code > 5) return ApiServer.result("501");
                if (code <= 3 && day != null) {
                    deleted |= day.getAsJsonArray("type").remove(new JsonPrimitive(code));
                    if (code == 3) day.remove("content");
                }
                // 4 is the start of a period (the whole period goes), 5 its end (the period opens again).
                for (LocalDate[] period : new ArrayList<>(periods)) {
                    if (code == 4 && period[0].equals(date)) deleted = periods.remove(period);
                    if (code == 5 && date.equals(period[1])) {
                        period[1] = null;
                        deleted = true;
                    }
                }
            }
            if (day != null && day.getAsJsonArray("type").size() == 0) calendar.getAsJsonObject("days").remove(key);
            store(calendar, periods);
            return ApiServer.result(deleted ? "200" : "501");
        });
    }

    private static void on(ApiServer api, String path, Job job) {
        api.on("calendar/" + path, call -> {
            if (call.session == null || call.session.patient == null) return ApiServer.result("103");
            synchronized (api.data) {
                try {
                    return job.run(calendarOf(api, call.session.patient), call);
                } catch (DateTimeParseException | NumberFormatException e) {
                    return ApiServer.result("501");
                }
            }
        });
    }

    /** The patient's entry in "calendars", made empty on first use. */
    private static JsonObject calendarOf(ApiServer api, JsonObject patient) {
        if (!api.data.has("calendars")) api.data.add("calendars", new JsonArray());
        for (JsonElement element : api.data.getAsJsonArray("calendars")) {
            JsonObject calendar = element.getAsJsonObject();
            if (calendar.get("name").equals(patient.get("name")) && calendar.get("birth").equals(patient.get("birth"))
                    && calendar.get("branch").equals(patient.get("branch"))) {
                return calendar;
            }
        }
        JsonObject calendar = new JsonObject();
        for (String key : new String[] {"name", "birth", "branch"}) calendar.add(key, patient.get(key));
        calendar.add("periods", new JsonArray());
        calendar.add("days", new JsonObject());
        api.data.getAsJsonArray("calendars").add(calendar);
        return calendar;
    }

    private static LocalDate day(String yyyyMMdd) {
        return LocalDate.parse(String.valueOf(yyyyMMdd), DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** The recorded periods, by start. */
    private static List<LocalDate[]> periods(JsonObject calendar) {
        List<LocalDate[]> periods = new ArrayList<>();
        for (JsonElement element : calendar.getAsJsonArray("periods")) {
            JsonArray period = element.getAsJsonArray();
            periods.add(new LocalDate[] {day(period.get(0).getAsString()), period.get(1).isJsonNull() ? null : day(period.get(1).getAsString())});
        }
        periods.sort((a, b) -> a[0].compareTo(b[0]));
        return periods;
    }

    private static Object store(JsonObject calendar, List<LocalDate[]> periods) {
        periods.sort((a, b) -> a[0].compareTo(b[0]));
        JsonArray stored = new JsonArray();
        for (LocalDate[] period : periods) {
            JsonArray pair = new JsonArray();
            pair.add(period[0].format(DateTimeFormatter.BASIC_ISO_DATE));
            pair.add(period[1] == null ? JsonNull.INSTANCE : new JsonPrimitive(period[1].format(DateTimeFormatter.BASIC_ISO_DATE)));
            stored.add(pair);
        }
        calendar.add("periods", stored);
        return ApiServer.result("200");
    }

    /** An open period is sent as ending on its start day. */
    private static LocalDate end(LocalDate[] period) {
        return period[1] == null ? period[0] : period[1];
    }

    /** The start of the period after period i: the next recorded start, else by the average cycle. */
    private static LocalDate next(List<LocalDate[]> periods, int i) {
        if (i + 1 < periods.size()) return periods.get(i + 1)[0];
        long days = periods.size() < 2 ? 28 : Math.round((double) ChronoUnit.DAYS.between(periods.get(0)[0], periods.get(i)[0]) / i);
        return periods.get(i)[0].plusDays(days);
    }

    /** The days and periods that the six-week grid of the month shows (6 days before, 14 after). */
    private static Object month(JsonObject calendar, ApiServer.Call call) {
        LocalDate first = day(call.param("month_of_year") + "01");
        LocalDate from = first.minusDays(6), to = first.plusMonths(1).plusDays(13);
        List<JsonObject> days = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : calendar.getAsJsonObject("days").entrySet()) {
            LocalDate date = day(entry.getKey());
            if (date.isBefore(from) || date.isAfter(to)) continue;
            JsonObject day = entry.getValue().getAsJsonObject().deepCopy();
            day.addProperty("date", date.toString());
            days.add(day);
        }
        List<LocalDate[]> periods = periods(calendar);
        List<Map<String, Object>> ranges = new ArrayList<>();
        for (int i = 0; i < periods.size(); i++) {
            LocalDate start = periods.get(i)[0], next = next(periods, i), ovulation = next.minusDays(14);
            if (next.isBefore(from) || start.isAfter(to)) continue;
            Map<String, Object> range = new LinkedHashMap<>();
            range.put("start_date", start.toString());
            range.put("end_date", end(periods.get(i)).toString());
            range.put("reproductiveStartDate", ovulation.minusDays(5).toString());
            range.put("reproductiveEndDate", ovulation.plusDays(1).toString());
            range.put("ovulationDate", ovulation.toString());
            range.put("recommendStartDate", ovulation.minusDays(2).toString());
            range.put("recommendEndDate", ovulation.toString());
            range.put("nextStartDate", next.toString());
            ranges.add(range);
        }
        Map<String, Object> reply = ApiServer.result("200", "res_calendar", days);
        reply.put("res_period", ranges);
        return reply;
    }

    /** Each finished cycle, newest first: its period's start and end, its days up to the next start and its number. */
    private static Object history(JsonObject calendar, ApiServer.Call call) {
        List<LocalDate[]> periods = periods(calendar);
        List<Map<String, Object>> rotations = new ArrayList<>();
        for (int i = periods.size() - 2; i >= 0; i--) {
            Map<String, Object> rotation = new LinkedHashMap<>();
            rotation.put("start_date", periods.get(i)[0].toString());
            rotation.put("end_date", end(periods.get(i)).toString());
            rotation.put("period", ChronoUnit.DAYS.between(periods.get(i)[0], periods.get(i + 1)[0]));
            rotation.put("rotation", i + 1);
            rotations.add(rotation);
        }
        return ApiServer.result("200", "res", rotations);
    }
}
