/*
 * Gson model for calendar data delivered in two arrays: res_calendar becomes per-day entries and
 * res_period becomes cycle periods. Every date in both is kept as the raw string from JSON with no
 * parsing here, so callers format and compare them. Period's JSON keys mix snake case (start_date,
 * end_date) with camel case (recommendStartDate and the rest), and each SerializedName must match
 * the server's spelling exactly or the field stays null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CalendarResponse extends BaseResponse {

    @SerializedName("res_calendar")
    public List<CalendarDay> calendar;

    @SerializedName("res_period")
    public List<Period> periods;

    public List<CalendarDay> getCalendar() {
        return calendar;
    }

    public List<Period> getPeriods() {
        return periods;
    }

    public class Period implements Serializable {

        @SerializedName("start_date")
        public String startDate;
        @SerializedName("end_date")
        public String endDate;
        @SerializedName("recommendStartDate")
        public String recommendStartDate;
        @SerializedName("recommendEndDate")
        public String recommendEndDate;
        @SerializedName("nextStartDate")
        public String nextStartDate;
        @SerializedName("reproductiveStartDate")
        public String reproductiveStartDate;
        @SerializedName("reproductiveEndDate")
        public String reproductiveEndDate;
        @SerializedName("ovulationDate")
        public String ovulationDate;

        public String getEndDate() {
            return endDate;
        }

        public String getNextStartDate() {
            return nextStartDate;
        }

        public String getOvulationDate() {
            return ovulationDate;
        }

        public String getRecommendEndDate() {
            return recommendEndDate;
        }

        public String getRecommendStartDate() {
            return recommendStartDate;
        }

        public String getReproductiveEndDate() {
            return reproductiveEndDate;
        }

        public String getReproductiveStartDate() {
            return reproductiveStartDate;
        }

        public String getStartDate() {
            return startDate;
        }
    }

    public class CalendarDay implements Serializable {

        /**
         * month has no getter and is read only through the public field; as a primitive int it
         * reads as 0 when the key is absent.
         */
        @SerializedName("month")
        public int month;
        @SerializedName("date")
        public String date;
        /**
         * type is an int array, so a single day can carry several markers at once; a missing key
         * leaves it null rather than empty.
         */
        @SerializedName("type")
        public int[] type;
        @SerializedName("content")
        public String content;

        public String getContent() {
            return content;
        }

        public String getDate() {
            return date;
        }

        public int[] getType() {
            return type;
        }
    }
}
