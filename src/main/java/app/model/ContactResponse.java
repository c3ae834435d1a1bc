/*
 * Gson model whose res object maps to a single ContactInfo with a title and a telephone number.
 * The telephone is kept as text, so leading zeros and separators stay exactly as sent.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactResponse extends BaseResponse {

    @SerializedName("res")
    public ContactInfo contact;

    public ContactInfo getContact() {
        return contact;
    }

    public class ContactInfo implements Serializable {

        @SerializedName("title")
        public String title;
        @SerializedName("telephone")
        public String telephone;

        public String getTitle() {
            return title;
        }

        public String getTelephone() {
            return telephone;
        }
    }
}
