/*
 * Gson model for a media list under res; each Media carries a title, a string type, an integer
 * media type, a thumbnail and a seq number.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MediaListResponse extends BaseResponse {

    @SerializedName("res")
    public List<Media> medias;

    public List<Media> getMedias() {
        return medias;
    }

    public class Media implements Serializable {

        @SerializedName("title")
        public String title;
        /**
         * type and mediaType have no getters and are read through the public fields.
         */
        @SerializedName("type")
        public String type;
        @SerializedName("media_type")
        public int mediaType;
        @SerializedName("thumbnail")
        public String thumbnail;
        @SerializedName("seq")
        public long seq;

        public long getSeq() {
            return seq;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getTitle() {
            return title;
        }
    }
}
