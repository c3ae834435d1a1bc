/*
 * Gson model whose res_ivf_info object maps to DayLevels, a fixed set of string fields keyed
 * day_level0 to day_level5 plus day_level9.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IvfInfoResponse extends BaseResponse {

    @SerializedName("res_ivf_info")
    public DayLevels ivfInfo;

    public DayLevels getIvfInfo() {
        return ivfInfo;
    }

    /**
     * Each level is held as a string, and any key absent from the JSON leaves its field null.
     */
    public class DayLevels implements Serializable {

        @SerializedName("day_level0")
        public String dayLevel0;
        @SerializedName("day_level1")
        public String dayLevel1;
        @SerializedName("day_level2")
        public String dayLevel2;
        @SerializedName("day_level3")
        public String dayLevel3;
        @SerializedName("day_level4")
        public String dayLevel4;
        @SerializedName("day_level5")
        public String dayLevel5;
        /**
         * There are no fields for day_level6 to day_level8, so Gson ignores such keys if the JSON
         * holds them; day_level9 is mapped on its own.
         */
        @SerializedName("day_level9")
        public String dayLevel9;

        public String getDayLevel0() {
            return dayLevel0;
        }

        public String getDayLevel1() {
            return dayLevel1;
        }

        public String getDayLevel2() {
            return dayLevel2;
        }

        public String getDayLevel3() {
            return dayLevel3;
        }

        public String getDayLevel4() {
            return dayLevel4;
        }

        public String getDayLevel5() {
            return dayLevel5;
        }

        public String getDayLevel9() {
            return dayLevel9;
        }
    }
}
