/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the request object as a SOAP 1.1 body
 * (dotNet style: the method element in its namespace, one child per property) and gives the
 * first value of the reply through getResponse().
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.util.Base64;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    public boolean implicitTypes;
    boolean base64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    /** The whole request document. */
    public String toXml() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:v=\"")
                .append(ENV).append("\"><v:Header /><v:Body>");
        sb.append('<').append(request.name).append(" xmlns=\"").append(request.namespace).append("\">");
        for (int i = 0; i < request.values.size(); i++) {
            String name = request.names.get(i);
            Object value = request.values.get(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:nil=\"true\" />");
                continue;
            }
            String text = value instanceof byte[] && base64
                    ? Base64.getEncoder().encodeToString((byte[]) value) : value.toString();
            sb.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
        }
        sb.append("</").append(request.name).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
