/*
 * Stand-in for the API's device certification and patient login. authentication/userNumber
 * generates a four-digit code, valid for 120 s, for a patient of data.json's "patients" found by
 * name, birth number, phone and branch, and answers it as auth_num (the app fills it in);
 * authentication/user checks that code and registers the device's push key on the patient.
 * usersession/login: a patient found by name, birth number and branch opens a session (cookie);
 * the reply names the branch's hospital and telephone from "branches". Anyone else, and a wrong or
 * expired code, gets 501.
 */
package standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

final class LoginApi {

    static void register(ApiServer api) {
        Map<JsonObject, long[]> codes = Collections.synchronizedMap(new IdentityHashMap<>());
        Random random = new SecureRandom();
        api.on("authentication/userNumber", call -> {
            JsonObject patient = certifying(api, call);
            if (patient == null) return ApiServer.result("501");
            long code = 1000 + random.nextInt(9000);
            codes.put(patient, new long[] {code, System.currentTimeMillis() + 120000});
            return ApiServer.result("200", "auth_num", code);
        });
        api.on("authentication/user", call -> {
            JsonObject patient = certifying(api, call);
            long[] code = patient == null ? null : codes.get(patient);
            if (code == null || code[1] < System.currentTimeMillis()
                    || !String.valueOf(code[0]).equals(call.param("patients_auth_num"))) {
                return ApiServer.result("501");
            }
            codes.remove(patient);
            patient.addProperty("push_key", call.param("mobile_push_key"));
            return ApiServer.result("200");
        });
        api.on("usersession/login", call -> {
            JsonObject patient = api.patient(call.param("user_name"), call.param("patients_num"), call.param("branch_seq"));
            if (patient == null) return ApiServer.result("501");
            ApiServer.Session session = call.openSession();
            session.patient = patient;
            session.pushKey = call.param("mobile_push_key");
            JsonObject branch = api.branch(patient.get("branch").getAsLong());
            Map<String, Object> contact = new LinkedHashMap<>();
            contact.put("title", branch.get("title").getAsString());
            contact.put("telephone", branch.get("telephone").getAsString());
            return ApiServer.result("200", "res", contact);
        });
    }

    /** The patient whom a certification request names, with the phone on file, or null. */
    private static JsonObject certifying(ApiServer api, ApiServer.Call call) {
        JsonObject patient = api.patient(call.param("patients_name"), call.param("patients_num"), call.param("branch_seq"));
        return patient != null && patient.get("phone").getAsString().equals(call.param("patients_phone_num")) ? patient : null;
    }
}
