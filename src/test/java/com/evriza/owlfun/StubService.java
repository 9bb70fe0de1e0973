package com.evriza.owlfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.evriza.owlfun.config.PicNetUtil;
import com.evriza.owlfun.config.SetCache;
import com.evriza.owlfun.db.ImportListBase;
import com.evriza.owlfun.http.api.SendRequest;
import com.evriza.owlfun.http.api.WebOperationAddress;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.WebServiceStub;

/** Gives each test a fresh stand-in service, points the app at it, and speaks to it as users do. */
final class StubService {
    private static WebServiceStub current;

    private StubService() {
    }

    static String start() {
        // The folder comes from the stub.data system property, or "stubs/data" relative to the
        // working directory.
        return start(new File(System.getProperty("stub.data", "stubs/data")));
    }

    /** A fresh stand-in that serves the data files of the given folder. */
    static String start(File data) {
        if (current != null) {
            current.stop();
        }
        current = new WebServiceStub(data);
        try {
            // The returned root becomes the address that every later call of the app and of these
            // helpers uses.
            WebOperationAddress.rootUrl = current.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return WebOperationAddress.rootUrl;
    }

    /** A test's own call to the stand-in, such as "coins?number=100001&amount=5". */
    static String control(String call) throws IOException {
        // Test controls live under the root's "stub/" path; the whole reply is read as UTF-8.
        try (InputStream in = new URL(WebOperationAddress.rootUrl + "stub/" + call).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** One call through the app's own SOAP client. */
    static String soap(String service, String method, Object... params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Arguments alternate name and value, so soap(s, m, "MachineID", id, "TypesID", 2) gives
        // {MachineID=id, TypesID=2}. An odd count throws ArrayIndexOutOfBoundsException, and a
        // non-String name throws ClassCastException.
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        return SendRequest.connectWebServiceReturnString(map, WebOperationAddress.rootUrl + service, method);
    }

    /** The number the app keeps for its user. */
    static String myNumber() {
        return new SetCache(RuntimeEnvironment.getApplication()).GetNumber();
    }

    /** The user's flow as the service gives it (GetMyPictureList). */
    static String flowOf(String number) {
        // Only the first page of 50 items is asked for.
        return soap("Drift.asmx", "GetMyPictureList", "json",
                "{\"UserNumber\":\"" + number + "\",\"pageSize\":50,\"pageIndex\":1}");
    }

    /** Registers a device as the app does and gives it a nickname; returns its number. */
    static String register(String machineId, String nickname) throws Exception {
        // The number is the reply's "P" field; getString throws JSONException when it is missing.
        String number = new JSONObject(soap("Communal.asmx", "GetTheNumber", "MachineID", machineId, "TypesID", 2))
                .getString("P");
        soap("Communal.asmx", "SetNickname", "MachineID", machineId, "Nickname", nickname);
        return number;
    }

    /** The user whispers to a photo as the app does (SaveMessage). */
    static void whisper(String number, int pictureId, String message) throws Exception {
        JSONObject json = new JSONObject().put("ID", pictureId).put("UserNumber", number).put("Mesg", message);
        // The service answers "1" on success; any other reply fails the step.
        if (!"1".equals(soap("Drift.asmx", "SaveMessage", "json", json.toString()))) {
            throw new IllegalStateException("SaveMessage refused");
        }
        // Keeps successive whispers at least 5 ms apart.
        Thread.sleep(5);
    }

    /** The app keeps the comments of this table with the times that the service gave them in the flow. */
    static void assertCommentTimesKept(String table, String flow) {
        List<String> given = new ArrayList<String>();
        // Takes the digits after the first "(" of each MesgTime value, so "MesgTime":"x(123)"
        // gives "123".
        Matcher time = Pattern.compile("\"MesgTime\":\"[^(]*\\((\\d+)").matcher(flow);
        while (time.find()) {
            given.add(time.group(1));
        }
        Cursor kept = new ImportListBase(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select create_time from " + table, null);
        // An empty table fails here, so the check below cannot pass without rows.
        assertTrue(kept.getCount() > 0);
        while (kept.moveToNext()) {
            // Every kept time must be one the flow gave; the flow may hold more.
            assertTrue(kept.getString(0) + " is not in " + given, given.contains(kept.getString(0)));
        }
        kept.close();
    }

    /** Runs the steps while the service can't be reached, and fails if one of the app's threads dies. */
    static void unreachable(Runnable steps) throws IOException {
        String root = WebOperationAddress.rootUrl;
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> died = new CopyOnWriteArrayList<Throwable>();
        // A loopback port bound and then closed has no listener, so the app's calls are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            WebOperationAddress.rootUrl = "http://localhost:" + closed.getLocalPort() + "/";
        }
        // Collects the deaths of every thread instead of letting the usual handler act on them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            steps.run();
        } finally {
            // Restored even when the steps throw, so later tests see the real root and handler.
            WebOperationAddress.rootUrl = root;
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
        // Comparing with "[]" puts the caught throwables in the failure message.
        assertEquals("[]", died.toString());
    }

    /** A small JPEG file of one colour. */
    static String photoFile(File dir, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".jpg", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The user shares a photo into the drift as the app does (SavePhoto). */
    static void drift(String number, String message, File dir) throws Exception {
        JSONObject json = new JSONObject().put("UserNumber", number).put("Messages", message);
        String picture = new PicNetUtil().bitmapToString(photoFile(dir, 0xff2196f3), "0");
        if (!"1".equals(soap("Drift.asmx", "SavePhoto", "json", json.toString(), "PicByte", picture))) {
            throw new IllegalStateException("SavePhoto refused");
        }
    }

    /**
     * The device's gallery as the app knew it: it takes the file path (DATA) of a saved picture,
     * which Robolectric's own MediaStore refuses. Returns what the app adds to it.
     */
    static List<ContentValues> gallery() {
        // Under the authority "media" this provider takes the app's MediaStore inserts.
        return Robolectric.buildContentProvider(Gallery.class).create("media").get().added;
    }

    public static class Gallery extends ContentProvider {
        final List<ContentValues> added = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned uri ends with the 1-based count, so the second insert gives uri + "/2".
            added.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(added.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** WeChat is on the device, so the app's share goes to it. */
    static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** Runs the main looper for a while, for what should not happen. */
    static void idleAwhile() {
        // Twenty rounds give 1.2 s of looper time and at least 0.5 s of real time for worker
        // threads.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper while the app's threads talk to the service, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        // A 15 s wall-clock limit; the condition is checked after each 60 ms of looper time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives the app's worker threads real time to reach the service.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("the app did not get there in time");
    }
}
