/*
 * Gson model for a board listing: the res array maps to Post objects, each holding an index,
 * title, writer, write date and hit count. Post is a non-static inner class, so each instance
 * keeps a reference to its enclosing response. The write date is kept as the raw string from JSON
 * and is not parsed here.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BoardListResponse extends BaseResponse {

    @SerializedName("res")
    public List<Post> posts;

    public List<Post> getPosts() {
        return posts;
    }

    public class Post implements Serializable {

        @SerializedName("idx")
        public int idx;
        @SerializedName("title")
        public String title;
        @SerializedName("writer")
        public String writer;
        @SerializedName("wdate")
        public String wdate;
        @SerializedName("hit")
        public int hit;

        public String getWdate() {
            return wdate;
        }

        public int getHit() {
            return hit;
        }

        public int getIdx() {
            return idx;
        }

        public String getTitle() {
            return title;
        }

        public String getWriter() {
            return writer;
        }
    }
}
