/*
 * Drives MainActivity against StubService under Robolectric. Before each test the service is
 * started and a friend device named Alice registered; tests seed photos, friends and whispers
 * through StubService, start the screen with startMain, act on views or send touches with pull,
 * and poll with idleUntil until background work shows up. Checks cover the views as well as what
 * the service, the local databases or the toasts hold afterwards; noonIsShownAsAfternoon alone
 * tests FormatterTime without the screen.
 */
package com.evriza.owlfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evriza.owlfun.config.SetCache;
import com.evriza.owlfun.controller.PullToRefreshGridView;
import com.evriza.owlfun.db.FlowPhotobase;
import com.evriza.owlfun.db.ImportListBase;
import com.evriza.owlfun.tools.FormatterTime;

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
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private String alice;

    @Before
    public void setUp() throws Exception {
        // alice is the number the service returned for that device; tests use it as the friend to
        // add and as the sender of drifted photos.
        StubService.start();
        app = RuntimeEnvironment.getApplication();
        alice = StubService.register("alice-device", "Alice");
    }

    /** Starts the main screen and waits for the number and the flow (with photos or without). */
    static MainActivity startMain(boolean photos) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView number = activity.findViewById(R.id.tv_number);
        // With photos the wait is for row 0's laid-out praise button; without, any grid item, the
        // empty placeholder included, is enough.
        StubService.idleUntil(() -> number.getText().length() > 0
                && (photos ? row(activity, 0) != null : grid(activity).getCount() > 0));
        return activity;
    }

    static GridView grid(MainActivity activity) {
        return ((PullToRefreshGridView) activity.findViewById(R.id.mainList)).getRefreshableView();
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, Object> item(MainActivity activity, int position) {
        return (HashMap<String, Object>) grid(activity).getItemAtPosition(position);
    }

    /** The laid-out view of a photo row, or null while it isn't there. */
    static View row(MainActivity activity, int position) {
        GridView grid = grid(activity);
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible one; a photo row is told from placeholders by its praise button.
        View view = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return view == null || view.findViewById(R.id.btn_praise) == null ? null : view;
    }

    /** The user pulls the grid down from its top or up from its end. */
    static void pull(PullToRefreshGridView view, boolean down) {
        float from = down ? 60 : 300;
        float to = down ? 300 : 60;
        long t = SystemClock.uptimeMillis();
        // Down, a short first move of one eighth of the way (30 px) so interception sees a move
        // before the full distance, a move to the end, and up there, 50 ms apart. A down pull from
        // 60 to 300 covers 240 px, well past the 120 px pull distance.
        float[] ys = {from, from + (to - from) / 8, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void firstStartRegistersLoadsFriendsAndFlow() throws Exception {
        String device = new SetCache(app).GetDeviceId();
        // Registers this device and befriends Alice at the service before MainActivity starts, so
        // its first load already finds Alice among the friends.
        StubService.soap("Communal.asmx", "GetTheNumber", "MachineID", device, "TypesID", 2);
        StubService.soap("Friend.asmx", "AddFriend", "MachineID", device, "ToUserNumber", alice, "Remark", "");
        // Drifted in this order, the newer "second" is expected first, and the end placeholder
        // follows both.
        StubService.drift(alice, "first", tmp.getRoot());
        StubService.drift(alice, "second", tmp.getRoot());

        MainActivity activity = startMain(true);
        assertEquals("[" + StubService.myNumber() + "]", ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("[点击编辑昵称]", ((TextView) activity.findViewById(R.id.button_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainList).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
        assertTrue(new ImportListBase(app).IsExistFriend(alice));
        assertEquals("second", item(activity, 0).get("message"));
        assertEquals("first", item(activity, 1).get("message"));
        assertTrue(item(activity, 2).containsKey("isEnd"));
        View first = row(activity, 0);
        // The image loads after the row is laid out; its progress bar going away marks the load as
        // done.
        StubService.idleUntil(() -> first.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNotNull(((ImageView) first.findViewById(R.id.gridImageView)).getDrawable());
    }

    @Test
    public void laterStartUsesTheCachedNumberAndCountsTheUse() throws Exception {
        startMain(false);
        String number = StubService.myNumber();
        // After the first start the service counts no use; only the second start, which finds the
        // cached number, raises it to 1.
        assertEquals("0", StubService.control("uses?number=" + number));
        MainActivity again = startMain(false);
        assertEquals("[" + number + "]", ((TextView) again.findViewById(R.id.tv_number)).getText().toString());
        // The use is reported in the background, so the count is polled rather than read once.
        StubService.idleUntil(() -> {
            try {
                return "1".equals(StubService.control("uses?number=" + number));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aNewAnnouncementShowsItsBannerOnce() {
        MainActivity activity = startMain(false);
        // Robolectric only records the requested service; GetBannerService is started twice from
        // the same intent to show that the second start adds no dialog.
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(GetBannerService.class, service).create().startCommand(0, 1);
        StubService.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The announcement's date is cached after the first showing, and the second start must
        // leave the count of shown dialogs at 1.
        assertEquals("2026-12-01 09:00", new SetCache(app).GetAnnouncementDate());

        Robolectric.buildService(GetBannerService.class, service).create().startCommand(0, 2);
        StubService.idleAwhile();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void settingTheNicknameSendsItAndShowsIt() throws Exception {
        MainActivity activity = startMain(false);
        TextView name = activity.findViewById(R.id.button_name);
        name.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Owl");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The nickname is sent in the background; the test waits for the name view, then checks
        // the cache and the service's record for this device.
        StubService.idleUntil(() -> "Owl".equals(name.getText().toString()));
        assertEquals("Owl", new SetCache(app).GetName());
        String device = new SetCache(app).GetDeviceId();
        assertTrue(StubService.soap("Communal.asmx", "GetTheNumber", "MachineID", device, "TypesID", 2)
                .contains("\"N\":\"Owl\""));
    }

    @Test
    public void anEmptyOrSpecialNicknameIsRefusedAndNotSent() {
        MainActivity activity = startMain(false);
        activity.findViewById(R.id.button_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.editText);
        text.setText("");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        // Comma, semicolon and both quote marks are each refused with a toast, and the dialog
        // stays open throughout.
        for (String bad : new String[]{"a,b", "a;b", "a'b", "a\"b"}) {
            text.setText(bad);
            dialog.findViewById(R.id.btn_ok).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().contains("特殊字符"));
        }
        assertTrue(dialog.isShowing());
        // idleAwhile gives any send a chance to run, so the service still holding an empty name
        // shows that none went out.
        StubService.idleAwhile();
        String device = new SetCache(app).GetDeviceId();
        assertTrue(StubService.soap("Communal.asmx", "GetTheNumber", "MachineID", device, "TypesID", 2)
                .contains("\"N\":\"\""));
    }

    @Test
    public void pullingReloadsTheFirstPageAndLoadsTheNextUntilTheEnd() throws Exception {
        // 21 photos make one full page of 20 and one left over, so the first load shows 20 items,
        // newest first.
        for (int i = 1; i <= 21; i++) {
            StubService.drift(alice, "photo " + i, tmp.getRoot());
        }
        MainActivity activity = startMain(true);
        GridView grid = grid(activity);
        assertEquals(20, grid.getCount());
        assertEquals("photo 21", item(activity, 0).get("message"));

        // A down pull reloads page one: the newly drifted photo comes first and the count stays
        // 20.
        StubService.drift(alice, "sent since", tmp.getRoot());
        pull(activity.findViewById(R.id.mainList), true);
        StubService.idleUntil(() -> "sent since".equals(item(activity, 0).get("message")));
        assertEquals(20, grid.getCount());

        // setSelection brings row 19 into view as the last one, so isReadyForPullEnd holds before
        // the up pull.
        grid.setSelection(19);
        StubService.idleUntil(() -> grid.getLastVisiblePosition() == 19);
        pull(activity.findViewById(R.id.mainList), false);
        // With 22 photos now, page two holds photo 2 and photo 1 and the end placeholder follows:
        // 20 + 2 + 1 = 23 items.
        StubService.idleUntil(() -> grid.getCount() == 23);
        assertEquals("photo 1", item(activity, 21).get("message"));
        assertTrue(item(activity, 22).containsKey("isEnd"));

        grid.setSelection(22);
        StubService.idleUntil(() -> grid.getLastVisiblePosition() == 22);
        // Pulling up once the end placeholder is shown loads nothing and shows the last-page
        // toast.
        pull(activity.findViewById(R.id.mainList), false);
        assertEquals("已经最后一页", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void praiseCountsOnceAndTurnsOrange() throws Exception {
        StubService.drift(alice, "other", tmp.getRoot());
        StubService.drift(alice, "nice", tmp.getRoot());
        MainActivity activity = startMain(true);
        Button praise = row(activity, 0).findViewById(R.id.btn_praise);
        assertTrue(praise.getText().toString().endsWith(" 0"));
        praise.performClick();
        // another row is picked before the service answers
        row(activity, 1).findViewById(R.id.gridImageView).performLongClick();
        // The answer must update row 0, the praised one, while row 1 keeps 0.
        StubService.idleUntil(() -> "1".equals(item(activity, 0).get("collect_num")));
        assertEquals("0", item(activity, 1).get("collect_num"));
        Button praised = row(activity, 0).findViewById(R.id.btn_praise);
        assertTrue(praised.getText().toString().endsWith(" 1"));
        assertEquals(app.getResources().getColor(R.color.orange), praised.getCurrentTextColor());
        // The local FlowPhotobase copy holds both the new count and the praised flag.
        HashMap<String, Object> stored = new FlowPhotobase(app).GetAllImageItem().get(0);
        assertEquals("1", stored.get("collect_num"));
        assertEquals("1", stored.get("praised"));

        // the service counts one praise per user and photo
        praised.performClick();
        StubService.idleAwhile();
        assertEquals("1", item(activity, 0).get("collect_num"));
    }

    @Test
    public void aWhisperIsSentAndStoredAndAnEmptyOneRefused() throws Exception {
        StubService.drift(alice, "nice", tmp.getRoot());
        StubService.whisper(alice, 1, "earlier");
        MainActivity activity = startMain(true);
        StubService.assertCommentTimesKept("message_list", StubService.flowOf(alice));
        row(activity, 0).findViewById(R.id.btn_commend).performClick();
        EditText box = activity.findViewById(R.id.reply_box);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reply_panel).getVisibility());
        // The reply hint names the photo's sender, Alice.
        assertEquals("给Alice的悄悄话:", box.getHint().toString());

        Button send = activity.findViewById(R.id.btn_reply);
        box.setText("");
        send.performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());

        box.setText("lovely light");
        // While unreachable runs the block the send ends in the failure toast; the commend button
        // is then pressed again to reopen the reply panel before the next send.
        StubService.unreachable(() -> {
            send.performClick();
            StubService.idleUntil(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        row(activity, 0).findViewById(R.id.btn_commend).performClick();
        send.performClick();
        StubService.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String flow = StubService.flowOf(alice);
        assertTrue(flow.contains("\"Contents\":\"lovely light\""));
        // The stored whisper carries this user's number as its sender.
        assertTrue(flow.contains("\"UserNumber\":\"" + StubService.myNumber() + "\",\"MesgTime\""));
    }

    @Test
    public void noonIsShownAsAfternoon() {
        // A 12:30 time must get the afternoon label, not the morning one.
        assertTrue(new FormatterTime().GetDistance("2026/12/13 12:30:00").startsWith("下午12:30, "));
    }

    @Test
    public void theActionSheetSavesDeletesAndCancels() throws Exception {
        StubService.drift(alice, "alice's", tmp.getRoot());
        List<ContentValues> gallery = StubService.gallery();
        MainActivity activity = startMain(true);
        String me = StubService.myNumber();
        // Alice's photo is loaded at start; the user's own photo is drifted afterwards and fetched
        // by a down pull, so it sits at row 0 and Alice's at row 1.
        StubService.drift(me, "mine", tmp.getRoot());
        pull(activity.findViewById(R.id.mainList), true);
        StubService.idleUntil(() -> "mine".equals(item(activity, 0).get("message")));
        View sheet = activity.findViewById(R.id.action_button_panel);
        row(activity, 0).findViewById(R.id.gridImageView).performLongClick();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.INVISIBLE, sheet.getVisibility());

        row(activity, 1).findViewById(R.id.gridImageView).performLongClick();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(View.INVISIBLE, sheet.getVisibility());
        StubService.idleUntil(() -> "已保存到本地".equals(ShadowToast.getTextOfLatestToast()));
        // The save goes into the gallery list StubService returned; its first entry's DATA path
        // must lie under the MySharePhoto folder for Alice and the file must be non-empty.
        String saved = gallery.get(0).getAsString(MediaStore.Images.Media.DATA);
        assertTrue(saved.startsWith(Environment.getExternalStorageDirectory() + "/MySharePhoto/" + alice + "/"));
        assertTrue(new File(saved).length() > 0);

        // another's photo leaves this user's flow only
        row(activity, 1).findViewById(R.id.gridImageView).performLongClick();
        activity.findViewById(R.id.btn_delete).performClick();
        // Deleting Alice's photo leaves the user's own photo and the end placeholder, 1 + 1 items.
        assertEquals(1 + 1, grid(activity).getCount());
        StubService.idleUntil(() -> !StubService.flowOf(me).contains("alice's"));
        assertTrue(StubService.flowOf(alice).contains("alice's"));

        // the user's own photo goes for everyone
        row(activity, 0).findViewById(R.id.gridImageView).performLongClick();
        activity.findViewById(R.id.btn_delete).performClick();
        StubService.idleUntil(() -> !StubService.flowOf(alice).contains("mine"));

    }

    @Test
    public void theDrawerShowsTheUserAndOpensTheBrowser() {
        MainActivity activity = startMain(false);
        View drawer = activity.findViewById(R.id.main_fl_drawer);
        assertEquals(View.GONE, drawer.getVisibility());
        ViewGroup toolbar = activity.findViewById(R.id.main_toolbar);
        // Clicks every ImageButton in the toolbar, among them the one that opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals("[" + StubService.myNumber() + "]", ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_app_version)).getText().toString());

        activity.findViewById(R.id.btn_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("http://www.app.example/", about.getDataString());
        // Both download buttons open the same download page.
        for (int id : new int[]{R.id.btn_download_photokx, R.id.btn_download_blink}) {
            activity.findViewById(id).performClick();
            assertEquals("http://www.app.example/phone/download.html",
                    shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
