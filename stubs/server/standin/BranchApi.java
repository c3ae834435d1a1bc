/*
 * Stand-in for the API's branch information. From data.json's "branches" (seq, title, telephone,
 * address, content, note, photos, weekday and saturday hours as [am, pm, lunch], coordinate as
 * "lon,lat") branch/getInfo answers the branch asked for (501 if there is none); from
 * "branch_doctors" (branch, seq, name, position, photo, content1, content2, hours Monday to
 * Saturday as "am/pm") branch/getDoctorList answers that branch's doctors. The photos are served
 * by ImageServer from "images".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class BranchApi {
    private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat"};

    static void register(ApiServer api) {
        api.on("branch/getInfo", call -> {
            JsonObject branch = api.branch(Long.parseLong(call.param("branch_seq")));
            if (branch == null) return ApiServer.result("501");
            JsonObject info = new JsonObject();
            for (String key : new String[] {"seq", "title", "content", "address", "telephone", "coordinate"}) info.add(key, branch.get(key));
            info.add("medical_note", branch.get("note"));
            List<String> photos = new ArrayList<>();
            for (JsonElement photo : branch.getAsJsonArray("photos")) photos.add(photo.getAsString());
            info.addProperty("image_url", String.join(",", photos));
            JsonObject time = new JsonObject();
            time.add("nom", times(branch.getAsJsonArray("weekday"), "am", "pm", "lunch"));
            time.add("sat", times(branch.getAsJsonArray("saturday"), "am", "pm", "lunch"));
            info.add("medical_time", time);
            return ApiServer.result("200", "res", info);
        });
        api.on("branch/getDoctorList", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement element : api.data.getAsJsonArray("branch_doctors")) {
                JsonObject doctor = element.getAsJsonObject();
                if (!doctor.get("branch").getAsString().equals(call.param("branch_seq"))) continue;
                JsonObject row = new JsonObject();
                for (String key : new String[] {"seq", "name", "position", "content1", "content2"}) row.add(key, doctor.get(key));
                row.add("branch_seq", doctor.get("branch"));
                row.add("profile_url", doctor.get("photo"));
                JsonObject time = new JsonObject();
                JsonArray hours = doctor.getAsJsonArray("hours");
                for (int day = 0; day < DAYS.length; day++) {
                    JsonArray halves = new JsonArray();
                    for (String half : hours.get(day).getAsString().split("/")) halves.add(half);
                    time.add(DAYS[day], times(halves, "am", "pm"));
                }
                row.add("medical_time", time);
                rows.add(row);
            }
            return ApiServer.result("200", "res", rows);
        });
    }

    /** The values named in order: ["a", "b"] with am, pm gives {"am": "a", "pm": "b"}. */
    private static JsonObject times(JsonArray values, String... names) {
        JsonObject time = new JsonObject();
        for (int i = 0; i < names.length; i++) time.add(names[i], values.get(i));
        return time;
    }
}
