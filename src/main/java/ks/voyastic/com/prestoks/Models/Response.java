/*
 * Gson model of a reply with "status" and "message" keys; a key absent from the JSON leaves its
 * String null.
 */
package ks.voyastic.com.prestoks.Models;

import com.google.gson.annotations.SerializedName;

public class Response {
    @SerializedName("status")
    private String Status;
    @SerializedName("message")
    private String Message;

    public String getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }
}
