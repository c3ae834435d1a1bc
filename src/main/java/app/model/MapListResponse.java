/*
 * Gson model that reads res as a list of string-to-string maps, one per JSON object, with no fixed
 * field names.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class MapListResponse extends BaseResponse {

    @SerializedName("res")
    public List<HashMap<String, String>> items;

    public List<HashMap<String, String>> getItems() {
        return items;
    }
}
