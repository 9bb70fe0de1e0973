/*
 * Stand-in for the ksoap2 library (org.ksoap2), which no registry serves: only the members that
 * the app calls. The envelope carries the outgoing request (bodyOut) and the parsed reply (bodyIn).
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    public Object bodyOut;
    public Object bodyIn;
    public String encodingStyle;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
