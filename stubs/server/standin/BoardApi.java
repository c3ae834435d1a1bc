/*
 * Stand-in for the news boards. notice/getList pages the posts of data.json's "posts" of one board
 * type (1 notices, 2 news, 3 programs, 4 lectures), newest first, PAGE to a page; a page past the
 * end gets 501. On the board host, www.hospital.example, it serves each post's view page (the
 * community board's by its code1 and idx, the program board's by idx) as HTML between the site's
 * menu and footer; an unknown post is not found (404).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class BoardApi {
    static final int PAGE = 10;
    static final String HOST = "www.hospital.example";
    /** The community board's code1 of each board type; type 3 has the program board's page. */
    static final List<String> CODES = Arrays.asList("", "openspace1", "openspace2", "", "openspace10");

    static void register(ApiServer api, StandInServer server) {
        api.on("notice/getList", call -> page(posts(api, Integer.parseInt(call.param("type"))), call.param("page"), post -> {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[] {"idx", "title", "writer", "wdate", "hit"}) row.put(key, post.get(key));
            return row;
        }));
        server.route(HOST, "/app/clinic/board/community_view.asp", request -> view(api, CODES.indexOf(request.param("code1")), request));
        server.route(HOST, "/app/simsin/program/program_06_view.asp", request -> view(api, 3, request));
    }

    /** Rows of the page (from 1) of the list, with result 200, or 501 past the end. */
    static Map<String, Object> page(List<JsonObject> list, String page, Function<JsonObject, Object> row) {
        int from = (Integer.parseInt(page) - 1) * PAGE;
        if (from < 0 || from >= list.size()) return ApiServer.result("501");
        List<Object> rows = new ArrayList<>();
        for (JsonObject item : list.subList(from, Math.min(from + PAGE, list.size()))) rows.add(row.apply(item));
        return ApiServer.result("200", "res", rows);
    }

    private static List<JsonObject> posts(ApiServer api, int type) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement element : api.data.getAsJsonArray("posts")) {
            if (element.getAsJsonObject().get("type").getAsInt() == type) posts.add(element.getAsJsonObject());
        }
        posts.sort(Comparator.comparingInt((JsonObject post) -> post.get("idx").getAsInt()).reversed());
        return posts;
    }

    private static StandInServer.Reply view(ApiServer api, int type, StandInServer.Request request) {
        for (JsonObject post : posts(api, type)) {
            if (!post.get("idx").getAsString().equals(request.param("idx"))) continue;
            String title = post.get("title").getAsString();
            return StandInServer.Reply.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><div class=\"two_depth\"><a href=\"/\">" + HOST + "</a></div><div class=\"board_view\"><h3>"
                    + title + "</h3><p class=\"info\">" + post.get("writer").getAsString() + " | " + post.get("wdate").getAsString()
                    + "</p>" + post.get("body").getAsString() + "</div><div class=\"footer_wrap\">" + HOST + "</div></body></html>");
        }
        return null;
    }
}
