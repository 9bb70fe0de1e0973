/*
 * Robolectric tests follow a local picture from MainActivity's gallery button through the preview,
 * label editing, sharing into the drift and sending to friends, plus the examples screen, with
 * StubService standing in for the server and Alice and Bob registered before each test.
 * Robolectric only records started activities, so helpers take each started Intent, build the next
 * activity by hand and return results with receiveResult. pick must run first, since editLabel and
 * openUsers use the preview it sets. Messages are checked as toasts or, for notices added to the
 * activity's views, by searching the view tree.
 */
package com.evriza.owlfun;

import static com.evriza.owlfun.MainActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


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

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAndSendTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String alice;
    private String bob;
    /**
     * Set by pick and used by editLabel and openUsers to start the next screens and receive their
     * results.
     */
    private ActivityPreview preview;

    @Before
    public void setUp() throws Exception {
        StubService.start();
        alice = StubService.register("alice-device", "Alice");
        bob = StubService.register("bob-device", "Bob");
    }

    /** Whether the screen shows this text anywhere (a Crouton is added to the activity's views). */
    private static boolean shows(View view, String text) {
        // Only a TextView whose whole text equals text matches; the search is depth-first and
        // stops at the first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitFor(Activity activity, String text) {
        StubService.idleUntil(() -> shows(activity.getWindow().getDecorView(), text));
    }

    /** From the main screen's gallery button the user picks the file. */
    private void pick(String path) {
        MainActivity main = startMain(false);
        main.findViewById(R.id.button_gallery).performClick();
        // ActivityPreview at once asks for a picture with ACTION_PICK for a result; the answer is
        // a file URI for path.
        preview = Robolectric.buildActivity(ActivityPreview.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
    }

    /** Edits the label in AddMessageActivity and leaves it by confirm, cancel or back. */
    private void editLabel(String text, int leaveBy) {
        preview.findViewById(R.id.btn_label).performClick();
        Intent request = shadowOf(preview).getNextStartedActivityForResult().intent;
        AddMessageActivity add = Robolectric.buildActivity(AddMessageActivity.class, request).setup().get();
        ((EditText) add.findViewById(R.id.edt_message)).setText(text);
        // KEYCODE_BACK is checked first, so any other value is taken as the id of the button to
        // click.
        if (leaveBy == KeyEvent.KEYCODE_BACK) {
            add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            add.findViewById(leaveBy).performClick();
        }
        // Each way out must finish the editor; its result code and intent, whatever they are, go
        // back to the preview.
        assertTrue(add.isFinishing());
        shadowOf(preview).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    /**
     * Kept so a test can rebuild ActivityUsers with the same request and return its result to the
     * preview.
     */
    private Intent usersRequest;

    private ActivityUsers openUsers() {
        preview.findViewById(R.id.btn_send).performClick();
        usersRequest = shadowOf(preview).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ActivityUsers.class, usersRequest).setup().get();
    }

    private static void addFriend(ActivityUsers users, String number, String message) {
        ((EditText) users.findViewById(R.id.edt_buddy)).setText(number);
        users.findViewById(R.id.btn_add).performClick();
        // Waiting for the notice to appear and then to go away keeps a later call from matching a
        // notice still on screen.
        waitFor(users, message);
        StubService.idleUntil(() -> !shows(users.getWindow().getDecorView(), message));
    }

    @Test
    public void aLocalPhotoIsPickedLabelledAndSharedIntoTheDrift() throws Exception {
        // photoFile writes a picture file under the temporary root from the given value and
        // returns its path.
        pick(StubService.photoFile(tmp.getRoot(), 0xffff5722));
        assertNotNull(((ImageView) preview.findViewById(R.id.preview_image)).getDrawable());
        TextView label = preview.findViewById(R.id.preview_label);
        // Confirm sets the label; cancel and back must both leave "sunset" in place.
        editLabel("sunset", R.id.button_confirm);
        assertEquals("sunset", label.getText().toString());
        editLabel("other", R.id.button_cancel);
        editLabel("other", KeyEvent.KEYCODE_BACK);
        assertEquals("sunset", label.getText().toString());

        preview.findViewById(R.id.btn_share).performClick();
        ActivitySharing sharing = Robolectric.buildActivity(ActivitySharing.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        // Cleared so the null check below sees only what the share dialog starts.
        shadowOf(sharing).clearNextStartedActivities();
        sharing.findViewById(R.id.button_send).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView apps = dialog.findViewById(R.id.gridView);
        // Four targets are offered; before installWeChat, targets 1 to 3 keep the dialog open and
        // start nothing.
        assertEquals(4, apps.getAdapter().getCount());
        for (int i = 1; i < 4; i++) {
            apps.performItemClick(null, i, 0);
        }
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(sharing).getNextStartedActivity());
        StubService.installWeChat();
        for (int i = 0; i < 4; i++) {
            apps.performItemClick(null, 1, 0);
        }
        // Target 0 sends into the drift: the success toast appears and "sunset" reaches both the
        // user's own flow and alice's.
        apps.performItemClick(null, 0, 0);
        StubService.idleUntil(() -> "漂流照片发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StubService.flowOf(StubService.myNumber()).contains("\"Messages\":\"sunset\""));
        assertTrue(StubService.flowOf(alice).contains("\"Messages\":\"sunset\""));
    }

    @Test
    public void friendsAreAddedByNumberAndSentToOnceThereAreCoins() throws Exception {
        pick(StubService.photoFile(tmp.getRoot(), 0xff8bc34a));
        editLabel("for bob", R.id.button_confirm);
        ActivityUsers users = openUsers();
        users.findViewById(R.id.button_send).performClick();
        // Sending with no friend chosen is refused with a notice.
        waitFor(users, "未选用户");
        // Adding the own number, an unknown number, any number while the server is unreachable, a
        // new friend and the same friend again each yield a different notice; only one friend ends
        // up listed.
        addFriend(users, StubService.myNumber(), "你输入的是自己的倍视亲号。");
        addFriend(users, "999999", "此号不存在");
        StubService.unreachable(() -> addFriend(users, bob, "添加失败"));
        addFriend(users, bob, "添加成功");
        assertEquals(1, ((ListView) users.findViewById(R.id.friend_list)).getAdapter().getCount());
        addFriend(users, bob, "您已添加此人为好友。");

        // no coins or no service: the check refuses, nothing is sent, the user is told and may try again
        CheckBox driftBox = users.findViewById(R.id.chx_flow);
        for (boolean alsoDrift : new boolean[]{false, true}) {
            driftBox.setChecked(alsoDrift);
            // Toasts are reset so each round must raise the balance toast afresh.
            ShadowToast.reset();
            users.findViewById(R.id.button_send).performClick();
            StubService.idleUntil(() -> "您的金币余额不足".equals(ShadowToast.getTextOfLatestToast()));
        }
        driftBox.setChecked(false);
        StubService.unreachable(() -> {
            users.findViewById(R.id.button_send).performClick();
            StubService.idleUntil(() -> "服务器获取失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(users.isFinishing());
        assertFalse(StubService.flowOf(bob).contains("for bob"));
        assertFalse(StubService.flowOf(alice).contains("for bob"));

        // The control call gives the user 5 coins; the send then finishes ActivityUsers, and
        // passing its result back finishes the preview.
        StubService.control("coins?number=" + StubService.myNumber() + "&amount=5");
        users.findViewById(R.id.button_send).performClick();
        StubService.idleUntil(users::isFinishing);
        shadowOf(preview).receiveResult(usersRequest, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        assertTrue(preview.isFinishing());
        StubService.idleUntil(() -> StubService.flowOf(bob).contains("\"Messages\":\"for bob\""));
        // With the drift box off, the picture reaches bob only.
        assertFalse(StubService.flowOf(alice).contains("for bob"));

        // with the drift box on it goes into the drift as well
        Intent both = new Intent(usersRequest).putExtra(com.evriza.owlfun.config.Global.LABEL_STR, "both ways");
        ActivityUsers drift = Robolectric.buildActivity(ActivityUsers.class, both).setup().get();
        ((CheckBox) drift.findViewById(R.id.chx_flow)).setChecked(true);
        drift.findViewById(R.id.button_send).performClick();
        StubService.idleUntil(() -> StubService.flowOf(alice).contains("\"Messages\":\"both ways\""));
        // split with limit -1 keeps trailing empty parts, so parts minus one counts matches: "x
        // both ways y both ways" gives 3 parts, 2 matches.
        assertEquals(2, StubService.flowOf(bob).split("both ways", -1).length - 1);
    }

    @Test
    public void driftOnlySendsIntoTheDriftAndCloses() throws Exception {
        pick(StubService.photoFile(tmp.getRoot(), 0xff9c27b0));
        editLabel("drift only", R.id.button_confirm);
        // While unreachable, a drift-only send leaves nothing in alice's flow.
        StubService.unreachable(() -> {
            ActivityUsers offline = openUsers();
            ((CheckBox) offline.findViewById(R.id.chx_flow)).setChecked(true);
            offline.findViewById(R.id.button_send).performClick();
            StubService.idleAwhile();
        });
        assertFalse(StubService.flowOf(alice).contains("drift only"));
        ActivityUsers users = openUsers();
        ((CheckBox) users.findViewById(R.id.chx_flow)).setChecked(true);
        users.findViewById(R.id.button_send).performClick();
        // A drift-only send finishes the screen at once, before the upload is seen in alice's
        // flow.
        assertTrue(users.isFinishing());
        StubService.idleUntil(() -> StubService.flowOf(alice).contains("\"Messages\":\"drift only\""));
    }

    @Test
    public void aPictureThatCannotBeEncodedIsReportedNotSent() throws Exception {
        // Text bytes under a .jpg name make a file the app cannot encode as a picture.
        File notAPicture = tmp.newFile("broken.jpg");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        pick(notAPicture.getPath());
        ActivityUsers users = openUsers();
        addFriend(users, bob, "添加成功");
        // Coins are granted so the balance check passes and the encoding failure is what gets
        // reported.
        StubService.control("coins?number=" + StubService.myNumber() + "&amount=5");
        // A fresh ActivityUsers with the same request still sends to bob, added above.
        ActivityUsers again = Robolectric.buildActivity(ActivityUsers.class, usersRequest).setup().get();
        again.findViewById(R.id.button_send).performClick();
        StubService.idleUntil(() -> "图片尺寸太大".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing with an "ID" field reaches bob's flow.
        assertFalse(StubService.flowOf(bob).contains("\"ID\""));
    }

    @Test
    public void theExamplesShowTheSixPicturesWithTheirNames() {
        MainActivity main = startMain(false);
        main.findViewById(R.id.btn_example).performClick();
        ActivityExample examples = Robolectric.buildActivity(ActivityExample.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The grid is the first child of the content view; each of its six cells must show the
        // matching Global.ExamplesName entry and a picture.
        GridView grid = (GridView) ((ViewGroup) examples.findViewById(android.R.id.content)).getChildAt(0);
        StubService.idleUntil(() -> grid.getChildCount() == 6);
        for (int i = 0; i < 6; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(com.evriza.owlfun.config.Global.ExamplesName[i],
                    ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
            assertNotNull(((ImageView) cell.findViewById(R.id.app_imgView)).getDrawable());
        }
    }
}
