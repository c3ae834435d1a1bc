/*
 * Carries a numeric code and a message for a reply that failed or came back with a status, built
 * directly or copied from a result's StatusInfo.
 */
package app.map.tiledata;

import model.ResultBase;
import model.StatusInfo;

public class StatusResult {
    // 요청 결과의 상태 코드와 메시지
    public int code;
    public String message;

    public StatusResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * resultBase.status must be non-null; the handlers call this constructor only after checking
     * that.
     */
    public StatusResult(ResultBase resultBase) {
        StatusInfo statusInfo = resultBase.status;
        this.code = statusInfo.code;
        this.message = statusInfo.message;
    }
}
