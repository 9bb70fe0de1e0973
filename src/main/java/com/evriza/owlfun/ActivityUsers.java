/*
 * Lets the user choose friends to receive a photo (path and label from the launching intent), add
 * a friend by number, and optionally send the photo as a flow photo. SendPhoto picks one of three
 * send paths from the selected receivers and the flow checkbox. sendPhoto and SendAndFlowPhoto
 * first run a VerificationBeforeSend thread, and that thread's Handler decides whether the upload
 * happens. Is_sent is shared by both paths to block repeat clicks while a verification is pending.
 * Background threads report back through Handlers, and a successful send closes the screen with a
 * "finish" result.
 */
package com.evriza.owlfun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evriza.owlfun.adapter.ListUserAdapter;
import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.GetEXIF;
import com.evriza.owlfun.config.Global;
import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.config.PicNetUtil;
import com.evriza.owlfun.config.SetCache;
import com.evriza.owlfun.config.UIToast;
import com.evriza.owlfun.db.ImportListBase;
import com.evriza.owlfun.http.AddFriend;
import com.evriza.owlfun.http.MultiFlowPhoto;
import com.evriza.owlfun.http.MultiUploadImage;
import com.evriza.owlfun.http.SendFlowPhoto;
import com.evriza.owlfun.http.UploadImage;
import com.evriza.owlfun.http.VerificationBeforeSend;
import com.evriza.owlfun.http.api.GetResponse;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ListView;
import com.rey.material.widget.SnackBar;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityUsers extends Activity {
    private EditText field_message;
    private EditText field_number;
    private TextView btn_add;
    private TextView btn_back;
    private TextView btn_send;
    private ListUserAdapter listUserAdapter;
    private ImportListBase importListBase;
    private ListView listView;
    private SetCache setCache;
    private SnackBar mSnackBar;
    private CheckBox chx_flow_photo;
    /**
     * EXIF map read from picPath in SendPhoto before any send path runs; its "orientation" entry
     * is needed by SendAndFlowPhoto and FlowPhoto.
     */
    private HashMap<String, Object> pic_info;
    /**
     * Selected friends from the adapter, one map per friend keyed by "user_number"; removeSender
     * shrinks it in place, so numbers rejected by the verification are gone before any upload.
     */
    private ArrayList<HashMap<String, Object>> receiver;
    private String picPath;
    private String message;
    private boolean is_flow;
    /**
     * True while no verification is pending; the send paths set it to false when a verification
     * starts, and their Handlers set it back to true on every result.
     */
    private boolean Is_sent = true;
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);

        Intent it = getIntent();
        Bundle extras = it.getExtras();
        // With an empty bundle, picPath and message stay null.
        if (!extras.isEmpty()) {
            picPath = extras.getString(Global.PIC_PATH);
            message = extras.getString(Global.LABEL_STR);
        }

        field_message = (EditText) findViewById(R.id.edt_message);
        field_number = (EditText) findViewById(R.id.edt_buddy);
        listView = (ListView) findViewById(R.id.friend_list);
        btn_add = (TextView) findViewById(R.id.btn_add);
        btn_back = (TextView) findViewById(R.id.button_back);
        btn_send = (TextView) findViewById(R.id.button_send);
        chx_flow_photo = (CheckBox) findViewById(R.id.chx_flow);
        mSnackBar = (SnackBar) findViewById(R.id.main_sn);


        importListBase = new ImportListBase(getApplicationContext());
        setCache = new SetCache(getApplicationContext());

        if (!setCache.GetAddMessage()) {
            field_message.setVisibility(View.GONE);
        }

        listUserAdapter = new ListUserAdapter(getApplicationContext(), setCache.GetDeviceId(), false, setCache.GetNumber());
        listView.setAdapter(listUserAdapter);

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddUser();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendPhoto();
            }
        });

        chx_flow_photo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Read only when Send is pressed, so toggling it has no effect until then.
                is_flow = isChecked;
            }
        });

        field_message.setVisibility(View.GONE);
    }

    /**
     * Runs two local checks before any network call: the number must not be the user's own, and it
     * must not already be in ImportListBase. Only then does an AddFriend thread start. Its Handler
     * reads "Exist": 0 means failure, -2 means no such number, and 1 means success with
     * "NickName". Any other code shows nothing.
     */
    private void AddUser(){

        final String add_number = field_number.getText().toString();
        Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                int result =  b.getInt("Exist");
                switch (result){
                    case 0:
                        Crouton.makeText(ActivityUsers.this, "添加失败", Style.ALERT).show();
                        break;
                    case -2:
                        Crouton.makeText(ActivityUsers.this, "此号不存在", Style.ALERT).show();
                        break;
                    case 1:
                        String nickName = b.getString("NickName");
                        // add_number was captured when the button was clicked, so the saved number
                        // is the one checked, even if the field changed meanwhile; the row is
                        // stored, appended to the adapter, and the list scrolls to its end.
                        importListBase.insertNewFriend(nickName, add_number, "0", "");
                        listUserAdapter.addData(nickName, add_number);
                        listUserAdapter.notifyDataSetChanged();
                        field_number.setText("");
                        Crouton.makeText(ActivityUsers.this, "添加成功", Style.CONFIRM).show();
                        listView.smoothScrollToPosition(listUserAdapter.getCount());
                        break;
                }
            }
        };

        if (add_number.equals(setCache.GetNumber())) {
            Logger.e("click", "addFri1");
            Crouton.makeText(ActivityUsers.this,"你输入的是自己的倍视亲号。", Style.INFO).show();
        } else if (importListBase.IsExistFriend(add_number)) { // 已经添加
            Crouton.makeText(ActivityUsers.this,"您已添加此人为好友。", Style.INFO).show();
        } else {
            AddFriend addFriend = new AddFriend(setCache.GetDeviceId(), add_number, "", myHandler);
            addFriend.start();
        }
    }
    /**
     * When the snackbar is already visible, the call only dismisses it and the new message is not
     * shown; the next call then shows it for 2000 ms.
     */
    private void showSnackBar(String message){
        if (mSnackBar.getState() == SnackBar.STATE_SHOWN) {
            mSnackBar.dismiss();
        }
        else {
            mSnackBar.applyStyle(R.style.SnackBarSingleLine).text(message).actionText(null).duration(2000).show();
        }
    }

    /**
     * Decision table: receivers and flow leads to SendAndFlowPhoto; receivers only leads to
     * sendPhoto; flow only leads to FlowPhoto; neither shows the "no user selected" alert. EXIF is
     * read only once some target exists.
     */
    private void SendPhoto() {
        boolean select_person = false;
        receiver = listUserAdapter.getSender();

        if (receiver.size() > 0 || is_flow){
            select_person = true;
        }

        if (!select_person) {
            Crouton.makeText(ActivityUsers.this, "未选用户", Style.ALERT).show();
        } else {
            GetEXIF getEXIF = new GetEXIF(getApplicationContext());
            pic_info = getEXIF.getEXIF(picPath, 0);
            if (receiver.size() > 0) {
                if (is_flow) {
                    SendAndFlowPhoto(message);
                } else {
                    sendPhoto(message);
                }
            } else {
                if (is_flow) {
                    FlowPhoto(message);
                }
            }
        }
    }

    /**
     * Sends to the receivers only after VerificationBeforeSend approves, using the Is_sent guard
     * against double submission.
     */
    private void sendPhoto(final String str) {
        Log.e("send", "photo");
        Handler myhandler1 = new Handler() {
            public void handleMessage(Message msg) {
                final Bundle b = msg.getData();
                // "Money" carries the verification outcome; a match on either error phrase blocks
                // the send, and any other text lets it proceed.
                final String money =(String) b.get("Money");
                Logger.e("money", money);
                // On an insufficient balance or a server error nothing is sent; the guard is freed
                // and the reason shown.
                if (!money.contains("您的金币余额不足") && !money.contains("服务器获取失败")) {
                    // drop the numbers returned by the check from the receivers
                    ArrayList<String> list = b.getStringArrayList("Check");
                    if (list.size() > 0) {
                        for (int i=0; i<list.size(); i++) {
                            String number = list.get(i);
                            removeSender(number);
                        }
                    }

                    // Example: with 3 receivers and 2 numbers in "Check", one receiver is left and
                    // is uploaded; if all are removed, nothing is uploaded and the guard is freed
                    // at once.
                    if (receiver.size() > 0) {
                        Handler handler = new Handler() {
                            public void handleMessage(Message msg) {
                                Bundle b = msg.getData();
                                GetResponse response = (GetResponse) b.get(AppConstants.SOAP_RESPONSE);
                                String res_str = "发送成功";
                                if (!response.success) {
                                    res_str = response.result;
                                }
                                // The upload's own result arrives later through this Handler,
                                // after the screen has already finished.
                                Is_sent = true;
                                UIToast.showToast(ActivityUsers.this, res_str, Gravity.CENTER, Toast.LENGTH_LONG);
                            }
                        };
                        UploadImage uploadImage = new UploadImage(pic_info, setCache.GetDeviceId(),
                                receiver, str, handler);
                        uploadImage.start();
                    } else {
                        Is_sent = true;
                    }

                    // The screen closes right after UploadImage starts; it does not wait for the
                    // upload result.
                    UIToast.showToast(ActivityUsers.this, "已发送", Gravity.CENTER, Toast.LENGTH_SHORT);
                    Intent it = new Intent();
                    it.putExtra("finish", true);
                    // RESULT_CANCELED together with the "finish" extra tells the caller to close as
                    // well.
                    setResult(RESULT_CANCELED, it);
                    finish();
                } else {
                    Is_sent = true;
                    UIToast.showToast(ActivityUsers.this, money, Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        };

        // A second click before the verification answers only shows the "clicking too often"
        // toast.
        if (Is_sent) {
            VerificationBeforeSend verificationBeforeSend = new VerificationBeforeSend(
                    getApplicationContext(), setCache.GetDeviceId(), setCache.GetNumber(),
                    receiver, myhandler1);
            verificationBeforeSend.start();
            Is_sent = false;
        } else {
            UIToast.showToast(ActivityUsers.this, "点击太频繁了", Gravity.CENTER, Toast.LENGTH_LONG);
        }
    }

    /**
     * Compares each receiver's "user_number" with equals and removes only the first match.
     * Breaking right after remove avoids walking a shifted index. Example: [A, B, A] minus A gives
     * [B, A].
     */
    private void removeSender(String number){
        for (int j=0; j<receiver.size(); j++) {
            HashMap<String, Object> hmap = receiver.get(j);
            Object sender = hmap.get("user_number");
            if (sender.equals(number)){
                receiver.remove(j);
                break;
            }
        }
    }

    /**
     * Uses the same verification and guard as sendPhoto. After verification passes, the picture is
     * encoded once with bitmapToString and its orientation, and that string goes to both threads.
     * MultiUploadImage runs only if receivers remain after the removals; MultiFlowPhoto always
     * runs.
     */
    private void SendAndFlowPhoto(final String str) {
        Handler myhandler1 = new Handler() {
            public void handleMessage(Message msg) {
                final Bundle b = msg.getData();
                final String money =(String) b.get("Money");
                Logger.e("money", money);
                if (!money.contains("您的金币余额不足") && !money.contains("服务器获取失败")) {
                    ArrayList<String> list = b.getStringArrayList("Check");
                    if (list.size() > 0) {
                        for (int i=0; i<list.size(); i++) {
                            String number = list.get(i);
                            removeSender(number);
                        }
                    }
                    String imgStr = new PicNetUtil().bitmapToString(picPath,
                            pic_info.get("orientation").toString());

                    if (receiver.size() > 0) {
                        MultiUploadImage multiUploadImage = new MultiUploadImage(setCache.GetDeviceId(), pic_info,
                                receiver, str, imgStr);
                        multiUploadImage.start();
                    }
                    MultiFlowPhoto multiFlowPhoto = new MultiFlowPhoto(setCache.GetNumber(), str, imgStr);
                    multiFlowPhoto.start();
                    // These threads take no Handler, so the guard is freed as soon as they start.
                    Is_sent = true;

                    UIToast.showToast(ActivityUsers.this, "已发送", Gravity.CENTER, Toast.LENGTH_LONG);
                    Intent it = new Intent();
                    it.putExtra("finish", true);
                    setResult(RESULT_CANCELED, it);
                    finish();
                } else {
                    Is_sent = true;
                    UIToast.showToast(ActivityUsers.this, money, Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        };

        if (Is_sent) {
            VerificationBeforeSend verificationBeforeSend = new VerificationBeforeSend(
                    getApplicationContext(), setCache.GetDeviceId(), setCache.GetNumber(),
                    receiver, myhandler1);
            verificationBeforeSend.start();
            Is_sent = false;
        } else {
            UIToast.showToast(ActivityUsers.this, "Click slowly", Gravity.CENTER, Toast.LENGTH_LONG);
        }
    }

    /**
     * Skips verification and the Is_sent guard. Its Handler shows a success toast only when the
     * response result equals "1"; any other result is silent.
     */
    private void FlowPhoto(String str) {
        Handler handler_flow = new Handler() {
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                GetResponse response = (GetResponse) b.get(AppConstants.SOAP_RESPONSE);
                if (response.result.equals("1")) {
                    Logger.e("send", "photo success");
                    UIToast.showToast(ActivityUsers.this, "漂流照片发送成功", Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        };
        String ori = pic_info.get("orientation").toString();
        SendFlowPhoto sendFlowPhoto = new SendFlowPhoto(setCache.GetNumber(), picPath, str,
                ori, handler_flow);
        sendFlowPhoto.start();

        // SendPhoto calls this only when there are no receivers and flow is on, so the screen
        // closes right after the thread starts.
        if (receiver.size() == 0 && is_flow) {
            UIToast.showToast(ActivityUsers.this, "已发送", Gravity.CENTER, Toast.LENGTH_LONG);
            Intent it = new Intent();
            it.putExtra("finish", true);
            setResult(RESULT_CANCELED, it);
            finish();
        }
    }

    /**
     * Cancels queued Crouton messages so none are left waiting for this finished activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        Crouton.cancelAllCroutons();
    }

}
