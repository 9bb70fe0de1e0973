package com.evriza.owlfun;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evriza.owlfun.http.api.WebOperationAddress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.WebServiceStub;

/** Starts the stand-in service once for the JVM and points the app at it. */
final class StubService {
    private StubService() {
    }

    static String start() {
        String url = System.getProperty("stub.url");
        try {
            if (url == null) {
                url = new WebServiceStub(new File(System.getProperty("stub.data", "stubs/data"))).start(0);
                System.setProperty("stub.url", url);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        WebOperationAddress.rootUrl = url;
        return url;
    }

    /** A test's own call to the stand-in, such as "coins?number=100001&amount=5". */
    static String control(String call) throws IOException {
        try (InputStream in = new URL(System.getProperty("stub.url") + "stub/" + call).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper while the app's threads talk to the service, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("the app did not get there in time");
    }
}
