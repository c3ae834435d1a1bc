/*
 * Gson model for a single detail record under res, holding image URLs, text fields, an address, a
 * telephone number, a coordinate string, a seq number and medical hours.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class DetailResponse extends BaseResponse {

    @SerializedName("res")
    public Detail result;

    public Detail getResult() {
        return result;
    }

    public class Detail implements Serializable {

        @SerializedName("image_url")
        public String imageUrl;
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;
        @SerializedName("address")
        public String address;
        @SerializedName("way_image_url")
        public String wayImageUrl;
        @SerializedName("telephone")
        public String telephone;
        @SerializedName("medical_note")
        public String medicalNote;
        /**
         * medical_time is read into a generic map, so the JSON object's keys become map keys and
         * the nested values take Gson's default types for untyped data, such as Double for numbers
         * and nested maps for objects.
         */
        @SerializedName("medical_time")
        public HashMap<String, Object> medicalTime;
        /**
         * coordinate arrives as one string, so any splitting into its parts is left to the caller.
         */
        @SerializedName("coordinate")
        public String coordinate;
        @SerializedName("seq")
        public long seq;

        public String getAddress() {
            return address;
        }

        public String getContent() {
            return content;
        }

        public String getCoordinate() {
            return coordinate;
        }

        public HashMap<String, Object> getMedicalTime() {
            return medicalTime;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getMedicalNote() {
            return medicalNote;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getTitle() {
            return title;
        }
    }
}
