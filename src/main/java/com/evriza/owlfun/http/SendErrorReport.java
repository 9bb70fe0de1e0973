/*
 * Background thread that posts a crash report to SaveNewError on the common service, building the
 * SOAP envelope directly rather than through SendRequest. The constructor takes the report text
 * and a Context, and run builds and sends the call. Every exception ends up logged or printed, so
 * nothing reaches the caller, and the reply is ignored.
 */
package com.evriza.owlfun.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evriza.owlfun.http.api.WebOperationAddress;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SendErrorReport extends Thread {

	private String NAMESPACE = "http://tempuri.org/";
	private String URL ;
	private String METHOD_NAME = "SaveNewError";

	private String message;

	private Context mContext;

	public SendErrorReport(Context context, String crashReport) {
		this.mContext = context;
		this.message = crashReport;
		URL = WebOperationAddress.rootUrl+WebOperationAddress.commonService;
	}

	public void run() {
		try {
			connectWebServiceGet();
		} catch (Exception e) {
			Log.e("demo", "" + e.getMessage());
		}
	}

	private void connectWebServiceGet() throws IOException
	{
		String app_version = "1.0.0";
        try {
            // Uses the installed app's versionName. If the package lookup fails, the default 1.0.0
            // is sent instead.
            app_version = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

        rpc.addProperty("ErrorMessage",this.message);
        // ErrorType is the same fixed label for every report.
        rpc.addProperty("ErrorType","PhotoArt");
        rpc.addProperty("VersionNumber",app_version);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes =   true;
        envelope.bodyOut = rpc;
        envelope.dotNet = true;
        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        // Registers base64 marshalling so that byte array properties can be serialized. The
        // properties set here are all strings.
        new MarshalBase64().register(envelope);

        envelope.setOutputSoapObject(rpc);
        HttpTransportSE transport = new HttpTransportSE(URL);
        transport.debug = true;

        try {
            // The SOAP action is the namespace plus the method name. Failures are printed, and the
            // response is not read.
            transport.call(NAMESPACE+METHOD_NAME, envelope);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}
