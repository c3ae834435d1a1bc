/*
 * Gson model whose res object maps to one Waiting entry with a class string, an order time, a wait
 * number and a doctor name.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WaitingResponse extends BaseResponse {

    @SerializedName("res")
    public Waiting waiting;

    public Waiting getWaiting() {
        return waiting;
    }

    public class Waiting implements Serializable {

        /**
         * The JSON key is class, a Java keyword, so SerializedName maps it onto className;
         * wait_num is likewise kept as a string rather than a number.
         */
        @SerializedName("class")
        public String className;
        @SerializedName("order_time")
        public String orderTime;
        @SerializedName("wait_num")
        public String waitNum;
        @SerializedName("doctor_name")
        public String doctorName;

        public String getDoctorName() {
            return doctorName;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getWaitNum() {
            return waitNum;
        }
    }
}
