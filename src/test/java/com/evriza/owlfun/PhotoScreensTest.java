/*
 * Robolectric tests drive the photo viewer, a sender's own flow screen and the ranking screen
 * against StubService, which is restarted and given the sender Alice before each test. Each test
 * seeds pictures with StubService.drift, starts MainActivity through MainActivityTest.startMain,
 * takes the Intent it starts and builds the next activity by hand. It then idles the main looper
 * with StubService.idleUntil until the asynchronous result shows. Assertions check both the views
 * and what StubService stored, read back through flowOf and the gallery list. Two helpers build
 * multi-pointer touch events and read the ImageView matrix.
 */
package com.evriza.owlfun;

import static com.evriza.owlfun.MainActivityTest.item;
import static com.evriza.owlfun.MainActivityTest.row;
import static com.evriza.owlfun.MainActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evriza.owlfun.controller.MarqueueTextView;
import com.evriza.owlfun.controller.PullToRefreshGridView;
import com.evriza.owlfun.http.api.WebOperationAddress;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreensTest {
    /**
     * A fresh folder for each test; drift places the seeded picture files under its root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String alice;
    /**
     * Set by openPhoto so a test can hand the viewer's result back to MainActivity under the same
     * request intent.
     */
    private Intent photoRequest;

    @Before
    public void setUp() throws Exception {
        // The stub is started before registering; alice holds the number register returns, used
        // later both to seed pictures and to read that sender's stored flow.
        StubService.start();
        alice = StubService.register("alice-device", "Alice");
    }

    /**
     * Copies the nine matrix entries so callers can index them with Matrix.MSCALE_X, MTRANS_X and
     * MTRANS_Y.
     */
    private static float[] values(ImageView view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return v;
    }

    /**
     * xy holds x0, y0, x1, y1 and so on, so count is half its length and pointer ids run 0 to
     * count-1; an odd trailing value is dropped by the integer division.
     */
    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event goes straight to the view's
        // dispatchTouchEvent, so no window or input queue is involved.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Taps the first photo of the flow and opens what MainActivity starts for it. */
    private ViewWebPictureActivity openPhoto(MainActivity main) {
        // MainActivity starts the viewer for a result, so the intent is taken from the for-result
        // queue and kept in photoRequest.
        row(main, 0).findViewById(R.id.gridImageView).performClick();
        photoRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        ViewWebPictureActivity photo = Robolectric.buildActivity(ViewWebPictureActivity.class, photoRequest).setup().get();
        ImageView image = photo.findViewById(R.id.imgView);
        // MATRIX marks a decoded, fitted picture; a picture that fails to decode stays on CENTER,
        // as the third test shows, and this wait would not end.
        StubService.idleUntil(() -> image.getScaleType() == ImageView.ScaleType.MATRIX);
        return photo;
    }

    @Test
    public void onePhotoIsFittedZoomsMovesAndAnswersTaps() throws Exception {
        StubService.drift(alice, "wide", tmp.getRoot());
        ViewWebPictureActivity photo = openPhoto(startMain(true));
        ImageView image = photo.findViewById(R.id.imgView);
        int w = photo.getWindowManager().getDefaultDisplay().getWidth();
        int h = photo.getWindowManager().getDefaultDisplay().getHeight();
        // The seeded picture is expected to be 80 by 60, fitted whole: on a 320 by 480 display fit
        // = min(4, 8) = 4, and the vertical offset below is (480 - 240) / 2 = 120, centring it.
        float fit = Math.min(w / 80f, h / 60f);
        float[] v = values(image);
        assertEquals(fit, v[Matrix.MSCALE_X], 0.01);
        assertEquals((h - 60 * fit) / 2, v[Matrix.MTRANS_Y], 0.5);

        // A one-finger drag from (100,100) to (130,150) must move the translation by exactly
        // (30,50) and leave the scale alone.
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_MOVE, 130, 150);
        touch(image, MotionEvent.ACTION_UP, 130, 150);
        assertEquals(v[Matrix.MTRANS_X] + 30, values(image)[Matrix.MTRANS_X], 0.5);
        assertEquals(v[Matrix.MTRANS_Y] + 50, values(image)[Matrix.MTRANS_Y], 0.5);

        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // The pointer index is shifted into the action bits so the second finger (index 1) goes
        // down at (200,100), 100 px from the first; moving it to 250 makes the gap 150, a ratio of
        // 1.5 applied to the fitted scale.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(image, MotionEvent.ACTION_MOVE, 100, 100, 250, 100);
        assertEquals(fit * 1.5f, values(image)[Matrix.MSCALE_X], 0.01);
        // Both fingers are lifted so the following taps start a fresh gesture.
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 250, 100);
        touch(image, MotionEvent.ACTION_UP, 100, 100);

        View panel = photo.findViewById(R.id.action_panel);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        // Holding past the long-press timeout, plus a 100 ms margin, turns the touch into a long
        // press, which shows the action panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(image, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A quick tap while the panel is visible only hides it; the viewer stays open.
        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        touch(image, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(photo.isFinishing());
        // After a 500 ms pause, a tap with the panel hidden finishes the viewer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        touch(image, MotionEvent.ACTION_UP, 50, 50);
        assertTrue(photo.isFinishing());
    }

    @Test
    public void onePhotoIsSavedSharedAndDeleted() throws Exception {
        // Two pictures are seeded; row 0 is "to go", since after it is deleted row 0 must read
        // "kept".
        StubService.drift(alice, "kept", tmp.getRoot());
        StubService.drift(alice, "to go", tmp.getRoot());
        // The returned list grows as pictures are saved, so its size counts saves.
        List<ContentValues> gallery = StubService.gallery();
        MainActivity main = startMain(true);
        ViewWebPictureActivity photo = openPhoto(main);

        photo.findViewById(R.id.btn_save).performClick();
        StubService.idleUntil(() -> "已保存到本地".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, gallery.size());

        // Cleared so the null check below sees only what the share dialog might start.
        shadowOf(photo).clearNextStartedActivities();
        photo.findViewById(R.id.btn_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        GridView apps = share.findViewById(R.id.gridView);
        // Each of the three targets is clicked; none starts an activity or saves another picture,
        // so the gallery stays at one entry.
        assertEquals(3, apps.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            apps.performItemClick(apps.getChildAt(i), i, 0);
        }
        StubService.idleAwhile();
        assertNull(shadowOf(photo).getNextStartedActivity());
        assertEquals(1, gallery.size());

        // Deleting finishes the viewer; the picture leaves the user's own flow but stays in
        // alice's.
        photo.findViewById(R.id.btn_delete).performClick();
        StubService.idleUntil(photo::isFinishing);
        assertFalse(StubService.flowOf(StubService.myNumber()).contains("to go"));
        assertTrue(StubService.flowOf(alice).contains("to go"));
        // The viewer's result is handed to MainActivity under the original request, after which
        // its list reloads and row 0 becomes "kept".
        shadowOf(main).receiveResult(photoRequest, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        StubService.idleUntil(() -> "kept".equals(item(main, 0).get("message")));
    }

    @Test
    public void aPictureThatCannotBeDecodedKeepsTheLoadingImageAndSharesThePlaceholder() {
        // The url points at a JSON file, so the viewer gets bytes it cannot decode as a picture.
        Intent notAPicture = new Intent(RuntimeEnvironment.getApplication(), ViewWebPictureActivity.class)
                .putExtra("url", WebOperationAddress.rootUrl + "data/announcement.json")
                .putExtra("sender", "Alice").putExtra("sender_number", alice).putExtra("id", "1");
        ViewWebPictureActivity photo = Robolectric.buildActivity(ViewWebPictureActivity.class, notAPicture).setup().get();
        StubService.idleAwhile();
        assertEquals(ImageView.ScaleType.CENTER, ((ImageView) photo.findViewById(R.id.imgView)).getScaleType());
        // With installWeChat done, the first share target runs and shows a progress dialog; once
        // it closes, exactly one picture has been saved.
        StubService.installWeChat();
        List<ContentValues> gallery = StubService.gallery();
        photo.findViewById(R.id.btn_share).performClick();
        GridView apps = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        StubService.idleUntil(() -> !progress.isShowing());
        assertEquals(1, gallery.size());
    }

    @Test
    public void someonesFlowFollowsRepliesSavesAndPages() throws Exception {
        // Twelve pictures are seeded but the first page holds ten; a comment is added to picture
        // 12.
        for (int i = 1; i <= 12; i++) {
            StubService.drift(alice, "alice " + i, tmp.getRoot());
        }
        StubService.whisper(alice, 12, "earlier");
        List<ContentValues> gallery = StubService.gallery();
        MainActivity main = startMain(true);
        row(main, 0).findViewById(R.id.from_sb).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ViewSbFlowsActivity flow = Robolectric.buildActivity(ViewSbFlowsActivity.class, intent).setup().get();
        PullToRefreshGridView list = flow.findViewById(R.id.flow_list);
        GridView grid = list.getRefreshableView();
        StubService.idleUntil(() -> grid.getCount() == 10 && grid.getChildCount() > 0);
        // The expected title keeps the sender name's first letter and replaces the rest with four
        // asterisks.
        assertEquals("A****的照片漂流", ((TextView) flow.findViewById(R.id.page_title)).getText().toString());
        StubService.assertCommentTimesKept("message_sb_list", StubService.flowOf(alice));

        Button follow = flow.findViewById(R.id.btn_follow);
        assertEquals("关注", follow.getText().toString());
        // btn_more is clicked before following; the wait below expects both the new button label
        // and all 12 items, so both requests must finish.
        flow.findViewById(R.id.btn_more).performClick();
        follow.performClick();
        StubService.idleUntil(() -> "取消关注".equals(follow.getText().toString()) && grid.getCount() == 12);
        // Following is recorded in the user's own flow as "Attention":"1"; unfollowing must remove
        // it.
        assertTrue(StubService.flowOf(StubService.myNumber()).contains("\"Attention\":\"1\""));
        follow.performClick();
        StubService.idleUntil(() -> "关注".equals(follow.getText().toString()));
        assertFalse(StubService.flowOf(StubService.myNumber()).contains("\"Attention\":\"1\""));

        // Scrolling to the top makes child 0 the newest picture, which is why the reply below must
        // carry DriftPictureID 12.
        grid.setSelection(0);
        StubService.idleUntil(() -> grid.getFirstVisiblePosition() == 0);
        grid.getChildAt(0).findViewById(R.id.btn_commend).performClick();
        ((EditText) flow.findViewById(R.id.reply_box)).setText("hello alice");
        flow.findViewById(R.id.btn_reply).performClick();
        StubService.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StubService.flowOf(alice).contains("\"Contents\":\"hello alice\",\"DriftPictureID\":12"));

        // A long press on the picture brings up the save button, and saving adds one gallery
        // entry.
        grid.getChildAt(0).findViewById(R.id.gridImageView).performLongClick();
        flow.findViewById(R.id.btn_save).performClick();
        StubService.idleUntil(() -> gallery.size() == 1);

        // With position 11 visible and all 12 items loaded, a pull at the list's end must report
        // through the end-of-list toast.
        grid.setSelection(11);
        StubService.idleUntil(() -> grid.getLastVisiblePosition() == 11);
        MainActivityTest.pull(list, false);
        assertEquals("已经拉到底部", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUsersOwnFlowHasNoFollowButton() {
        // The flow screen is opened for StubService.myNumber(), the user's own number, so the
        // follow button must be GONE.
        startMain(false);
        Intent own = new Intent(RuntimeEnvironment.getApplication(), ViewSbFlowsActivity.class)
                .putExtra("number", StubService.myNumber()).putExtra("name", "me").putExtra("followed", false);
        ViewSbFlowsActivity flow = Robolectric.buildActivity(ViewSbFlowsActivity.class, own).setup().get();
        assertEquals(View.GONE, flow.findViewById(R.id.btn_follow).getVisibility());
    }

    @Test
    public void theRankingListsTheServicesPhotosNewestFirstUnderTheSubtitle() throws Exception {
        // The 5 ms sleeps keep the three upload times apart, so newest-first order is fixed:
        // "one", then "two", then "none", with ids 3, 2 and 1.
        for (String message : new String[]{"none", "two", "one"}) {
            StubService.drift(alice, message, tmp.getRoot());
            Thread.sleep(5);
        }
        // Picture 2 gets two praises and picture 3 one, so the expected order at positions 1 to 3
        // does not follow praise counts.
        for (String[] praise : new String[][]{{"bob", "2"}, {"carol", "2"}, {"bob", "3"}}) {
            String number = StubService.register(praise[0], praise[0]);
            StubService.soap("Drift.asmx", "SavePraise", "json",
                    "{\"DriftPictureID\":\"" + praise[1] + "\",\"UserNumber\":\"" + number + "\"}");
        }
        StubService.whisper(alice, 2, "earlier");
        List<ContentValues> gallery = StubService.gallery();
        MainActivity main = startMain(true);
        main.findViewById(R.id.btn_reward).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        // Robolectric only records started services, so the test builds GetBannerService from that
        // intent and runs its start command itself.
        Intent service = shadowOf(reward).getNextStartedService();
        Robolectric.buildService(GetBannerService.class, service).create().startCommand(0, 1);
        GridView grid = ((PullToRefreshGridView) reward.findViewById(R.id.rewardList)).getRefreshableView();
        MarqueueTextView subtitle = reward.findViewById(R.id.subtitle);
        // Six items must be listed and the subtitle must hold text delivered by the banner
        // service.
        StubService.idleUntil(() -> grid.getCount() == 6 && subtitle.getText().toString().startsWith("本周"));
        assertEquals("one", ((java.util.Map<?, ?>) grid.getItemAtPosition(1)).get("message"));
        assertEquals("two", ((java.util.Map<?, ?>) grid.getItemAtPosition(2)).get("message"));
        assertEquals("none", ((java.util.Map<?, ?>) grid.getItemAtPosition(3)).get("message"));
        StubService.assertCommentTimesKept("hottest_message", StubService.flowOf(alice));
        assertEquals(View.VISIBLE, reward.findViewById(R.id.banner).getVisibility());
        // The marquee subtitle must scroll: its scrollX grows over 600 ms.
        int x = subtitle.getScrollX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(subtitle.getScrollX() > x);

        StubService.idleUntil(() -> grid.getChildCount() > 3);
        // Child index is the adapter position minus the first visible position, so position 3, the
        // "none" picture with id 1, is found even when scrolled.
        View none = grid.getChildAt(3 - grid.getFirstVisiblePosition());
        none.findViewById(R.id.btn_praise).performClick();
        // Praising sets the item's collect_num to "1", and the user's own flow records "Praise":1
        // with "PraiseState":"1".
        StubService.idleUntil(() -> "1".equals(((java.util.Map<?, ?>) grid.getItemAtPosition(3)).get("collect_num")));
        assertTrue(StubService.flowOf(StubService.myNumber()).contains("\"Praise\":1,\"PraiseState\":\"1\""));

        none.findViewById(R.id.btn_commend).performClick();
        ((EditText) reward.findViewById(R.id.reply_box)).setText("well done");
        reward.findViewById(R.id.btn_reply).performClick();
        StubService.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StubService.flowOf(alice).contains("\"Contents\":\"well done\",\"DriftPictureID\":1,\"UserNumber\":\""
                + StubService.myNumber() + "\""));

        // Tapping the picture opens the viewer with the picture's id, "1".
        none.findViewById(R.id.gridImageView).performClick();
        assertEquals("1", shadowOf(reward).getNextStartedActivity().getStringExtra("id"));

        none.findViewById(R.id.gridImageView).performLongClick();
        reward.findViewById(R.id.btn_save).performClick();
        StubService.idleUntil(() -> gallery.size() == 1);
        // The saved file must lie under external storage in /MySharePhoto/ followed by the
        // sender's number.
        assertTrue(gallery.get(0).getAsString(MediaStore.Images.Media.DATA)
                .startsWith(Environment.getExternalStorageDirectory() + "/MySharePhoto/" + alice + "/"));

        // Broadcasting an empty subtitle must hide the banner.
        reward.sendBroadcast(new Intent(ACTION.boardcast_subtitle).putExtra("subtitle", ""));
        StubService.idleUntil(() -> reward.findViewById(R.id.banner).getVisibility() == View.GONE);
    }
}
