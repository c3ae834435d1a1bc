package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model whose res object maps to one HormoneResult holding an age index, FSH and AMH readings
 * as floats, and the result date as a string.
 */
public class HormoneResponse extends BaseResponse {

    @SerializedName("res")
    public HormoneResult hormone;

    public HormoneResult getHormone() {
        return hormone;
    }

    public class HormoneResult implements Serializable {

        @SerializedName("age_idx")
        public int ageIdx;
        /**
         * Primitive floats default to 0 when the key is absent, so a missing reading cannot be
         * told apart from a reading of zero.
         */
        @SerializedName("fsh_value")
        public float fshValue;
        @SerializedName("amh_value")
        public float amhValue;
        @SerializedName("result_date")
        public String resultDate;

        public int getAgeIdx() {
            return ageIdx;
        }

        public float getAmhValue() {
            return amhValue;
        }

        public String getResultDate() {
            return resultDate;
        }

        public float getFshValue() {
            return fshValue;
        }
    }
}
