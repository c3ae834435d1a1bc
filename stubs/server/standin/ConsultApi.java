/*
 * Stand-in for the online consultation and its web-user login. authentication/webUser checks an id
 * and password of data.json's "web_users" and puts that web user on the device's session (opening
 * one if it has none); a wrong pair gets 501. Without a web user on the session every consult call
 * gets 401. consult/getList pages the user's questions of "consults", newest first, each with its
 * answer (reply_count 1) or none (reply_count 0, answer ""); consult/getDoctorList names the
 * doctors of "doctors" at the user's branch as one comma list; consult/setQuestion stores a
 * question to one of those doctors, of type 1-3, with a title and content (else 501).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ConsultApi {

    private interface Job {
        Object run(JsonObject user, ApiServer.Call call);
    }

    static void register(ApiServer api) {
        api.on("authentication/webUser", call -> {
            JsonObject user = user(api, call.param("user_id"));
            if (user == null || !user.get("password").getAsString().equals(call.param("user_password"))) return ApiServer.result("501");
            (call.session != null ? call.session : call.openSession()).webUser = user.get("id").getAsString();
            return ApiServer.result("200");
        });
        on(api, "getList", (user, call) -> {
            List<JsonObject> questions = new ArrayList<>();
            for (JsonElement element : api.data.getAsJsonArray("consults")) {
                if (element.getAsJsonObject().get("user").equals(user.get("id"))) questions.add(element.getAsJsonObject());
            }
            questions.sort(Comparator.comparingInt((JsonObject question) -> question.get("seq").getAsInt()).reversed());
            return BoardApi.page(questions, call.param("page"), question -> {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("question_title", question.get("title"));
                row.put("question_content", question.get("content"));
                row.put("question_wdate", question.get("wdate"));
                row.put("answer_content", question.has("answer") ? question.get("answer") : "");
                row.put("reply_count", question.has("answer") ? 1 : 0);
                return row;
            });
        });
        on(api, "getDoctorList", (user, call) -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("doctor_name", String.join(",", doctors(api, user)));
            return ApiServer.result("200", "res", Arrays.asList(row));
        });
        on(api, "setQuestion", (user, call) -> {
            String title = call.param("title"), content = call.param("content");
            if (!doctors(api, user).contains(call.param("doctor")) || !Arrays.asList("1", "2", "3").contains(call.param("type"))
                    || title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
                return ApiServer.result("501");
            }
            JsonObject question = new JsonObject();
            question.addProperty("user", user.get("id").getAsString());
            question.addProperty("seq", api.data.getAsJsonArray("consults").size() + 1);
            question.addProperty("doctor", call.param("doctor"));
            question.addProperty("type", Integer.parseInt(call.param("type")));
            question.addProperty("title", title);
            question.addProperty("content", content);
            question.addProperty("wdate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            api.data.getAsJsonArray("consults").add(question);
            return ApiServer.result("200");
        });
    }

    private static void on(ApiServer api, String path, Job job) {
        api.on("consult/" + path, call -> {
            JsonObject user = call.session == null ? null : user(api, call.session.webUser);
            if (user == null) return ApiServer.result("401");
            synchronized (api.data) {
                return job.run(user, call);
            }
        });
    }

    private static JsonObject user(ApiServer api, String id) {
        for (JsonElement element : api.data.getAsJsonArray("web_users")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    /** The names of the doctors at the web user's branch. */
    private static List<String> doctors(ApiServer api, JsonObject user) {
        List<String> names = new ArrayList<>();
        for (JsonElement element : api.data.getAsJsonArray("doctors")) {
            if (element.getAsJsonObject().get("branch").equals(user.get("branch"))) names.add(element.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }
}
