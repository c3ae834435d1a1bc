/*
 * Gson model for a response carrying a numeric auth_num alongside the inherited result code.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class AuthResponse extends BaseResponse {

    @SerializedName("auth_num")
    public long authNum;

    public long getAuthNum() {
        return authNum;
    }
}
