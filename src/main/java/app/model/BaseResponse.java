/*
 * Common base for Gson response models; every subclass inherits the string result_code field.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("result_code")
    public String resultCode;

    public String getResultCode() {
        return resultCode;
    }

}
