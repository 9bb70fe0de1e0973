/*
 * Starts StubService and prints where it listens, then builds MainActivity through Robolectric and
 * starts by hand the GetBannerService the activity asked for, since Robolectric only records
 * started services. After idling until the number text and the grid are filled, it prints the
 * number, the nickname and each flow item, and draws the decor view into a PNG file.
 */
package com.evriza.owlfun;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evriza.owlfun.controller.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * The start: runs the stand-in service and MainActivity in its host (Robolectric), lets the app
 * register and load, then prints the main screen and writes it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("web service stand-in: " + StubService.start());
        // setup takes the activity through create, start, resume and visible, so its views are
        // laid out with a size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the host starts the service the activity asked for
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(GetBannerService.class, service).create().startCommand(0, 1);
        TextView number = activity.findViewById(R.id.tv_number);
        GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.mainList)).getRefreshableView();
        StubService.idleUntil(() -> number.getText().length() > 0 && grid.getCount() > 0);

        System.out.println("number:   " + number.getText());
        System.out.println("nickname: " + ((TextView) activity.findViewById(R.id.button_name)).getText());
        for (int i = 0; i < grid.getCount(); i++) {
            HashMap<?, ?> item = (HashMap<?, ?>) grid.getItemAtPosition(i);
            // Placeholder items carry an isEmpty or isEnd key instead of photo fields, so they are
            // printed by that key.
            System.out.println("flow item " + i + ": " + (item.containsKey("isEmpty") ? "(no photos yet)"
                    : item.containsKey("isEnd") ? "(end)"
                    : item.get("sender") + " " + item.get("take_time") + " " + item.get("message")));
        }
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode lets draw render real pixels, so the PNG shows the screen at its
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
