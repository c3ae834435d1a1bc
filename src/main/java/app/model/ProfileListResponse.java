/*
 * Gson model for a list of profiles under res, each with a picture URL, two free-text contents, a
 * name, a position, branch and own seq numbers, and medical hours.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ProfileListResponse extends BaseResponse {

    @SerializedName("res")
    public List<Profile> results;

    public List<Profile> getResults() {
        return results;
    }

    public class Profile implements Serializable {

        @SerializedName("profile_url")
        public String profileUrl;
        @SerializedName("content1")
        public String content1;
        @SerializedName("content2")
        public String content2;
        @SerializedName("name")
        public String name;
        @SerializedName("position")
        public String position;
        /**
         * As in DetailResponse, medical_time is an untyped map whose nested values take Gson's
         * default types, such as Double for numbers.
         */
        @SerializedName("medical_time")
        public HashMap<String, Object> medicalTime;
        /**
         * branchSeq and seq have no getters; they are read through the public fields and default
         * to 0 when absent.
         */
        @SerializedName("branch_seq")
        public long branchSeq;
        @SerializedName("seq")
        public long seq;

        public String getProfileUrl() {
            return profileUrl;
        }

        public String getContent1() {
            return content1;
        }

        public String getContent2() {
            return content2;
        }

        public String getName() {
            return name;
        }

        public String getPosition() {
            return position;
        }

        public HashMap<String, Object> getMedicalTime() {
            return medicalTime;
        }
    }
}
