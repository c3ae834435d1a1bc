/*
 * Gson model for a list of rotations under res, each with start and end date strings and integer
 * period and rotation values.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RotationResponse extends BaseResponse {

    @SerializedName("res")
    public List<Rotation> rotations;

    public List<Rotation> getRotations() {
        return rotations;
    }

    public class Rotation implements Serializable {

        @SerializedName("start_date")
        public String startDate;
        @SerializedName("end_date")
        public String endDate;
        /**
         * period and rotation are primitive ints, so a missing key reads as 0 rather than null.
         */
        @SerializedName("period")
        public int period;
        @SerializedName("rotation")
        public int rotation;

        public String getEndDate() {
            return endDate;
        }

        public int getPeriod() {
            return period;
        }

        public int getRotation() {
            return rotation;
        }

        public String getStartDate() {
            return startDate;
        }
    }
}
