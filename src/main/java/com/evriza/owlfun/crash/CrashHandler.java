package com.evriza.owlfun.crash;

import android.content.Context;

import com.evriza.owlfun.http.SendErrorReport;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Sends the report of an uncaught exception to the service, then hands the exception on to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The application context keeps the singleton from holding an activity.
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// a second init must not make this handler its own successor
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter report = new StringWriter();
		ex.printStackTrace(new PrintWriter(report));
		SendErrorReport sender = new SendErrorReport(mContext, report.toString());
		sender.start();
		// join waits at most 5000 ms; a slower report is abandoned and the crash goes on.
		try {
			// the report goes out before the process may end
			sender.join(5000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
		// With no earlier handler, nothing further is done here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
