/*
 * Stand-in for the API's IVF alert, waiting number and test result. Each needs a patient's session
 * (else 103). pocketivf/getInfo and pockettest/getResult name the patient by branch_seq,
 * patients_num and patients_name (a patient of data.json's "patients"); did/getWaitNumber takes the
 * session's patient. "ivf" holds a cycle per patient: its day 0 and the statuses of days 0-5; a
 * day not yet reached, or without a status, is "NO DATA"; day_level9 is the end of the embryo
 * keeping (day 0 plus 5 years) with the count of kept embryos ("NO DATA" when none). "waiting"
 * is each branch's queue: the waiting number is the patient's place among those ordered for the
 * same doctor up to their order time. "results" holds each patient's hormone test: its date, FSH
 * and AMH; age_idx is the age group at that date (0 under 25, then one per 5 years, 6 from 50).
 * A patient with none of these gets 501.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

final class PatientApi {

    static void register(ApiServer api) {
        api.on("pocketivf/getInfo", call -> {
            if (call.session == null || call.session.patient == null) return ApiServer.result("103");
            JsonObject cycle = record(api, "ivf", named(api, call));
            if (cycle == null) return ApiServer.result("501");
            LocalDate day0 = LocalDate.parse(cycle.get("day0").getAsString());
            JsonArray status = cycle.getAsJsonArray("status");
            Map<String, Object> levels = new LinkedHashMap<>();
            for (int day = 0; day <= 5; day++) {
                boolean known = day < status.size() && !day0.plusDays(day).isAfter(LocalDate.now());
                levels.put("day_level" + day, day0.plusDays(day) + "," + (known ? status.get(day).getAsString() : "NO DATA"));
            }
            int kept = cycle.get("keep").getAsInt();
            levels.put("day_level9", day0.plusYears(5) + "," + (kept > 0 ? String.valueOf(kept) : "NO DATA"));
            return ApiServer.result("200", "res_ivf_info", levels);
        });
        api.on("did/getWaitNumber", call -> {
            if (call.session == null || call.session.patient == null) return ApiServer.result("103");
            JsonObject order = record(api, "waiting", call.session.patient);
            if (order == null) return ApiServer.result("501");
            int number = 0;
            for (JsonElement element : api.data.getAsJsonArray("waiting")) {
                JsonObject other = element.getAsJsonObject();
                if (other.get("branch").equals(order.get("branch")) && other.get("doctor").equals(order.get("doctor"))
                        && other.get("order_time").getAsString().compareTo(order.get("order_time").getAsString()) <= 0) number++;
            }
            Map<String, Object> waiting = new LinkedHashMap<>();
            waiting.put("wait_num", String.valueOf(number));
            waiting.put("order_time", order.get("order_time").getAsString());
            waiting.put("doctor_name", order.get("doctor").getAsString());
            return ApiServer.result("200", "res", waiting);
        });
        api.on("pockettest/getResult", call -> {
            if (call.session == null || call.session.patient == null) return ApiServer.result("103");
            JsonObject patient = named(api, call), test = record(api, "results", patient);
            if (test == null) return ApiServer.result("501");
            LocalDate date = LocalDate.parse(test.get("date").getAsString());
            int age = Period.between(LocalDate.parse(patient.get("birth").getAsString(), DateTimeFormatter.BASIC_ISO_DATE), date).getYears();
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("age_idx", Math.min(6, Math.max(0, (age - 20) / 5)));
            result.put("fsh_value", test.get("fsh").getAsFloat());
            result.put("amh_value", test.get("amh").getAsFloat());
            result.put("result_date", date.toString());
            return ApiServer.result("200", "res", result);
        });
    }

    /** The patient whom the request names, or null. */
    private static JsonObject named(ApiServer api, ApiServer.Call call) {
        return api.patient(call.param("patients_name"), call.param("patients_num"), call.param("branch_seq"));
    }

    /** The patient's entry (by branch and birth number) under that key of data.json, or null. */
    private static JsonObject record(ApiServer api, String key, JsonObject patient) {
        if (patient == null) return null;
        for (JsonElement element : api.data.getAsJsonArray(key)) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("branch").getAsString().equals(patient.get("branch").getAsString())
                    && entry.get("birth").getAsString().equals(patient.get("birth").getAsString())) return entry;
        }
        return null;
    }
}
