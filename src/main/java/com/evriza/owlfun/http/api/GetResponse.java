/*
 * Serializable holder pairing a success flag with a result string; the no-argument form starts as
 * false and empty.
 */
package com.evriza.owlfun.http.api;

import java.io.Serializable;

public class GetResponse implements Serializable {
    public boolean success = false;
    public String result = "";

    public GetResponse() {
    }

    public GetResponse(boolean success, String result) {
        this.success = success;
        this.result = result;
    }

}
