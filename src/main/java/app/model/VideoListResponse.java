/*
 * Gson model for a video list under res; each Video has a title, a description, an integer type, a
 * media URL, a thumbnail, a runtime and a seq.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VideoListResponse extends BaseResponse {

    @SerializedName("res")
    public List<Video> videos;

    public List<Video> getVideos() {
        return videos;
    }

    public class Video implements Serializable {

        @SerializedName("title")
        public String title;
        @SerializedName("description")
        public String description;
        @SerializedName("type")
        public int type;
        @SerializedName("media_url")
        public String mediaUrl;
        @SerializedName("thumbnail")
        public String thumbnail;
        /**
         * runtime is a primitive long and reads as 0 when the key is absent.
         */
        @SerializedName("runtime")
        public long runtime;
        /**
         * seq is a boxed Long, unlike the primitive seq fields in the other models, so it is null
         * when the key is missing and callers that unbox it must check first.
         */
        @SerializedName("seq")
        public Long seq;

        public String getDescription() {
            return description;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }

        public long getRuntime() {
            return runtime;
        }

        public Long getSeq() {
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
