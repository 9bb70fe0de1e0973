/*
 * Builds SOAP 1.1 requests in the tempuri.org namespace from a parameter map and sends them with
 * ksoap2 to a URL the caller gives. The public entry points copy every map entry into a
 * SoapObject, then hand off to a private sender. One sender returns the whole response body, one
 * returns the response text, and one is set up for photo uploads. Every sender prints exceptions
 * and yields null.
 */
package com.evriza.owlfun.http.api;

import com.evriza.owlfun.config.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SendRequest {
    /**
     * 命名空间
     */
    private  static final String NAMESPACE = "http://tempuri.org/";

    /**
     * Returns the whole response body (bodyIn), not just the first result. It does so only when
     * the envelope holds a response; otherwise, or on any exception, it returns null.
     */
    private static SoapObject sendRequest(SoapObject request,String URL,String METHOD_NAME) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // This is a process-wide system property, set again on each call and never restored, so it
        // also applies to HTTP connections made later.
        System.setProperty("http.keepAlive", "false");
        envelope.bodyOut = request;
        envelope.dotNet = true;
        //注册base64序列化
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(URL);
        transport.debug = true;
        try {
            transport.call(NAMESPACE+METHOD_NAME, envelope);
            if (envelope.getResponse()!=null) {
                //返回完整的响应体
                SoapObject object = (SoapObject) envelope.bodyIn;
                return object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String sendRequestReturnString(SoapObject request,String URL,String METHOD_NAME) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        System.setProperty("http.keepAlive", "false");
        envelope.bodyOut = request;
        envelope.dotNet = true;
        //注册base64序列化
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(URL);
        transport.debug = true;
        try {
            transport.call(NAMESPACE+METHOD_NAME, envelope);
            Object object = envelope.getResponse();
            // Returns the response's string form; an absent response gives null, the same as a
            // failed call, so callers cannot tell the two apart.
            return object == null ? null : object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Upload variant: unlike sendRequest it registers no base64 marshaller, uses implicit types
     * and sets the SOAP encoding style. It limits the transport to 15 * 1000 = 15000 ms and also
     * catches OutOfMemoryError, returning null for it as for exceptions.
     */
    private static SoapObject sendRequestWithImg(SoapObject request,String URL,String METHOD_NAME) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        System.setProperty("http.keepAlive", "false");
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        HttpTransportSE transport = new HttpTransportSE(URL,15*1000);
        transport.debug = true;
        try {
            transport.call(NAMESPACE+METHOD_NAME, envelope);
            if (envelope.getResponse()!=null){
                //返回完整的响应体
                SoapObject object = (SoapObject) envelope.bodyIn;
                return object;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("result_fail", e.getMessage() + " : " + e.getStackTrace() + " ");
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 连接webservice服务
     *
     * @param params      传入webservice服务方法参数,类型为Map
     * @param METHOD_NAME 调用方法名
     * @return 服务返回的SoapObject，失败时为null
     */
    public static SoapObject connectWebService(HashMap<String, Object> params,String URL,String METHOD_NAME) {
        //指定webservice的命名空间和调用的方法名
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        /*
         * 设置需要调用WebService接口需要传入的参数
         */
        Set<Entry<String, Object>> set = params.entrySet();
        Iterator<Entry<String, Object>> it = set.iterator();
        while (it.hasNext()) {
            Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            Object val = entry.getValue();
            // Properties are added in HashMap iteration order, which need not match the order in
            // which the caller put them in.
            request.addProperty(key,val);
        }
        // Exact, case-sensitive match: only these two method names take the upload path; every
        // other name goes through sendRequest.
        if (METHOD_NAME.equals("SavePhoto") || METHOD_NAME.equals("FileUploadImage")){
            return sendRequestWithImg(request, URL,METHOD_NAME);
        }
        return sendRequest(request, URL,METHOD_NAME);
    }

    public static String connectWebServiceReturnString(HashMap<String, Object> params,String URL,String METHOD_NAME){
        //指定webservice的命名空间和调用的方法名
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        /*
         * 设置需要调用WebService接口需要传入的参数
         */
        Set<Entry<String, Object>> set = params.entrySet();
        Iterator<Entry<String, Object>> it = set.iterator();
        while (it.hasNext()) {
            Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            Object val = entry.getValue();
            request.addProperty(key,val);
        }
        return sendRequestReturnString(request, URL, METHOD_NAME);

    }

}
