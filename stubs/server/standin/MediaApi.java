/*
 * Stand-in for the API's therapy media and infertility magazine, and for the media host. From
 * data.json's "therapy" (seq, type 1 music, 2 yoga, 5 injection, title, description, runtime in
 * seconds, thumbnail, media_url) pockettherapy/getList answers the media of the type asked for;
 * pockettherapy/setLog adds a play (seq, type, moment) to the logged-in patient's "therapy_log"
 * (103 without a session, 501 for media that don't exist). From "magazines" (seq, type 3,
 * title, thumbnail, registered_moment in epoch ms, description in HTML) pocketmagazine/getList
 * answers the type's articles without their bodies and pocketmagazine/getInfo the one article
 * (501 if there is none). media.example serves each media_url as a WAV file of a 440 Hz tone as
 * long as the runtime. The thumbnails are served by ImageServer, registered here.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MediaApi {
    static final int RATE = 8000;

    static void register(ApiServer api, StandInServer server) {
        api.on("pockettherapy/getList", call -> ApiServer.result("200", "res", of(api, "therapy", call.param("type"))));
        api.on("pockettherapy/setLog", call -> {
            if (call.session == null) return ApiServer.result("103");
            if (find(api, "therapy", call.param("type"), call.param("therapy_seq")) == null) return ApiServer.result("501");
            JsonObject play = new JsonObject();
            play.addProperty("seq", Long.parseLong(call.param("therapy_seq")));
            play.addProperty("type", Integer.parseInt(call.param("type")));
            play.addProperty("moment", System.currentTimeMillis());
            synchronized (api.data) {
                if (!call.session.patient.has("therapy_log")) call.session.patient.add("therapy_log", new JsonArray());
                call.session.patient.getAsJsonArray("therapy_log").add(play);
            }
            return ApiServer.result("200");
        });
        api.on("pocketmagazine/getList", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject article : of(api, "magazines", call.param("type"))) {
                JsonObject row = article.deepCopy();
                row.remove("description");
                rows.add(row);
            }
            return ApiServer.result("200", "res", rows);
        });
        api.on("pocketmagazine/getInfo", call -> {
            JsonObject article = find(api, "magazines", call.param("type"), call.param("seq"));
            return article == null ? ApiServer.result("501") : ApiServer.result("200", "res", Collections.singletonList(article));
        });
        server.route("media.example", "/", request -> {
            for (JsonObject media : of(api, "therapy", null)) {
                if (request.path.equals("/" + media.get("media_url").getAsString())) {
                    return StandInServer.Reply.of(200, "audio/wav", wav(media.get("runtime").getAsInt()));
                }
            }
            return null;
        });
        ImageServer.register(server, api.data);
    }

    /** The items of that data key with that type (all for null). */
    private static List<JsonObject> of(ApiServer api, String key, String type) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : api.data.getAsJsonArray(key)) {
            if (type == null || element.getAsJsonObject().get("type").getAsString().equals(type)) items.add(element.getAsJsonObject());
        }
        return items;
    }

    private static JsonObject find(ApiServer api, String key, String type, String seq) {
        for (JsonObject item : of(api, key, type)) {
            if (item.get("seq").getAsString().equals(seq)) return item;
        }
        return null;
    }

    /** A mono 8-bit PCM WAV file of a 440 Hz tone that lasts that many seconds. */
    static byte[] wav(int seconds) {
        int size = seconds * RATE;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        for (int i = 0; i < size; i++) wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / RATE)));
        return wav.array();
    }
}
