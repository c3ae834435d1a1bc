/*
 * Gson model for a magazine list under res; each Magazine holds a title, a description, two type
 * fields, a thumbnail, and registered and modified moments stored as longs.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MagazineListResponse extends BaseResponse {

    @SerializedName("res")
    public List<Magazine> magazines;

    public List<Magazine> getMagazines() {
        return magazines;
    }

    public class Magazine implements Serializable {

        @SerializedName("title")
        public String title;
        @SerializedName("description")
        public String description;
        @SerializedName("magazine_type")
        public String magazineType;
        @SerializedName("media_type")
        public int mediaType;
        @SerializedName("thumbnail")
        public String thumbnail;
        /**
         * Moments are read as long numbers rather than date strings, unlike the wdate strings of
         * BoardListResponse; only registeredMoment has a getter, and the rest are read through the
         * public fields.
         */
        @SerializedName("registered_moment")
        public long registeredMoment;
        @SerializedName("modified_moment")
        public long modifiedMoment;
        @SerializedName("seq")
        public long seq;

        public String getDescription() {
            return description;
        }

        public long getRegisteredMoment() {
            return registeredMoment;
        }

        public String getTitle() {
            return title;
        }
    }
}
