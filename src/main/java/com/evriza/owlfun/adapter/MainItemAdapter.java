/*
 * Drives a photo feed list: each row shows a picture with its time, caption, sender and praise
 * count, and offers praise, whisper-reply and action-sheet controls. getView binds rows from a
 * list of string-keyed maps, and taps on a row go to helper methods that either call the host
 * through MainActivity.Callback or start background requests (PraisePhoto, AddFlowCommend). A
 * request's result comes back as a Message to a Handler, which reads ActionID and praiseItem to
 * decide what to update. Praise and follow results are also written through FlowPhotobase and then
 * redrawn with notifyDataSetChanged. The action sheet's target row is kept in currentIndex and
 * read back by the host.
 */
package com.evriza.owlfun.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evriza.owlfun.MainActivity;
import com.evriza.owlfun.R;
import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.config.UIToast;
import com.evriza.owlfun.db.FlowPhotobase;
import com.evriza.owlfun.http.AddFlowCommend;
import com.evriza.owlfun.http.PraisePhoto;
import com.evriza.owlfun.http.api.GetResponse;
import com.evriza.owlfun.tools.FormatterTime;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows come in three types chosen by marker keys in the maps: 0 is the empty-feed layout, 1 a
 * photo row and 2 the end-of-list footer.
 */
public class MainItemAdapter extends BaseAdapter{
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Replaced by the current list size every time getCount runs.
     */
    private int count= 10;
    private int maxCount= 0;
    private ArrayList<HashMap<String,Object>> flist = new ArrayList<HashMap<String,Object>>();
    private LinearLayout actionSheetView;
    /**
     * Row of the last long press; set to -1 after deleteItem.
     */
    private int currentIndex;
    /**
     * Direct reference to the map inside flist, so the praise handler can edit the visible row
     * without looking it up again.
     */
    private HashMap<String,Object> praiseItem;
    /**
     * Must be set before a request starts, because the shared handler reads it only when the reply
     * arrives.
     */
    private int ActionID = 0;
    private String machineId;
    private String myNumber;
    private LinearLayout toolbar;
    private EditText reply_box;
    private Button btn_reply;
    private FlowPhotobase flowPhotobase;
    private Typeface iconfontFace;
    private String selectNumber;
    /**
     * Picture URL of the last row the reply box was opened for, so a draft is kept when the same
     * picture is reopened.
     */
    private String lastReplyUrl;
    private MainActivity.Callback callback;

    /**
     * Handler() binds to the Looper of the thread that builds the adapter, so the UI updates below
     * run on that thread rather than on the request thread.
     */
    private Handler myhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each request puts its GetResponse into the message Bundle under
            // AppConstants.SOAP_RESPONSE.
            Bundle b = msg.getData();
            GetResponse response = (GetResponse) b.get(AppConstants.SOAP_RESPONSE);
            // ActionID tells which request this response belongs to
            switch (ActionID) {
                case 0:
                    if (!response.success) {
                        UIToast.showToast(mContext, "发送失败", Gravity.CENTER,
                                Toast.LENGTH_LONG);
                    }
                break;
                case 1:
                    if (response.success) {
                        // the row that was praised, updated in place in flist
                        HashMap<String, Object> tmp = praiseItem;
                        // collect_num is kept as a decimal string; for example "5" is parsed,
                        // becomes 6 and is stored back as "6" along with praised "1", so the
                        // button turns orange and reads 6 on redraw.
                        int p_num = Integer.valueOf((String) tmp.get("collect_num"));
                        p_num++;
                        tmp.put("collect_num", ""+p_num);
                        tmp.put("praised", "1");

                        String pic_id = tmp.get("pic_id").toString();
                        flowPhotobase.UpdatePraiseNumber(pic_id, p_num);
                        notifyDataSetChanged();
                    }
                break;
                case 2:
                    if (response.success) {
                        flowPhotobase.UpdateFollowState(selectNumber, true);
                        // The list is reloaded from the database, so every row from that sender
                        // shows the new follow state, not just the tapped one.
                        flist = flowPhotobase.GetAllImageItem();
                        notifyDataSetChanged();
                    }
                break;
                case 3:
                    if (response.success) {
                        flowPhotobase.UpdateFollowState(selectNumber, false);
                        flist = flowPhotobase.GetAllImageItem();
                        notifyDataSetChanged();
                    }
                break;
            }
        }
    };

    /**
     * The action sheet, toolbar, reply box and send button belong to the host layout; the adapter
     * only changes their visibility, text and listeners.
     */
    public MainItemAdapter(LinearLayout view, Context context,String androidId,String myNumber,LinearLayout tool_view, EditText reply_box, Button btn_reply, MainActivity.Callback callback){
        actionSheetView = view;
        mContext = context;
        inflater = LayoutInflater.from(context);
        machineId = androidId;
        this.myNumber = myNumber;
        toolbar = tool_view;
        this.reply_box = reply_box;
        this.btn_reply = btn_reply;
        flowPhotobase = new FlowPhotobase(mContext);
        // Loaded once and reused for every button, because the icon glyphs in the praise and reply
        // labels need this font.
        iconfontFace = Typeface.createFromAsset(context.getAssets(), "iconfont/iconfont.ttf");
        this.callback = callback;
    }



    public void setMyNumber(String myNumber){
        this.myNumber = myNumber;
    }

    /**
     * The list is used as given, so later changes made here (praise edits, deletions) act on the
     * caller's list too.
     */
    public void setData(ArrayList<HashMap<String, Object>> flist){
        this.flist = flist;
        this.maxCount = flist.size();
    }

    @Override
    public int getCount() {
        count=flist.size();
        return count;
    }

    /**
     * Adds 10 to count and asks the list to redraw, which calls getCount again.
     */
    public void setMaxCount(){
        count = count+10;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // If the first map has the isEmpty key, every position gets type 0, whatever the other
        // maps contain.
        int type;
        if (flist.get(0).containsKey("isEmpty")){
            type = 0;
        }else if(flist.get(position).containsKey("isEnd")){
            type = 2;
        }else{
            type = 1;
        }
        Logger.e("TYPE:", ""+type);
        return type;
    }

    public int getFlowItemNumber(){
        return flist.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns (0, 1 and 2), or the ListView could
        // hand back a recycled view of the wrong layout.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return flist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Clears the action-sheet selection after removing the row, because the stored index would now
     * point at a different row.
     */
    public void deleteItem(int index){
        flist.remove(index);
        this.notifyDataSetChanged();
        currentIndex = -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The recycled convertView is always of this same type, since the ListView pools views by
        // getItemViewType.
        int type = getItemViewType(position);
        FlowViewHolder flowViewHolder=null;

        // A new view is inflated and given a holder only once; later calls reuse the holder's
        // lookups instead of calling findViewById again.
        if (null == convertView){
            switch (type) {
                case 0:
                    EmptyViewHolder emptyViewHolder = new EmptyViewHolder();
                    convertView = inflater.inflate(R.layout.main_empty_layout, null);
                    convertView.setTag(emptyViewHolder);
                break;
                case 1:
                    flowViewHolder = new FlowViewHolder();
                    convertView = inflater.inflate(R.layout.main_item_layout, null);
                    flowViewHolder.tv_time = (TextView)convertView.findViewById(R.id.send_time);
                    flowViewHolder.imageView=(ImageView)convertView.findViewById(R.id.gridImageView);
                    flowViewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
                    flowViewHolder.tv_commend = (TextView)convertView.findViewById(R.id.message_display);
                    flowViewHolder.tv_sender = (TextView)convertView.findViewById(R.id.from_sb);
                    flowViewHolder.btn_follow = (Button)convertView.findViewById(R.id.btn_follow);
                    flowViewHolder.btn_commend = (Button)convertView.findViewById(R.id.btn_commend);
                    flowViewHolder.btn_praise = (Button)convertView.findViewById(R.id.btn_praise);
                    convertView.setTag(flowViewHolder);
                break;
                case 2:
                    // The footer has no changing content, so it gets no holder or tag.
                    convertView = inflater.inflate(R.layout.main_end_layout, null);
                break;

            }

        }else {
            switch (type) {
                case 0:
                    EmptyViewHolder tag = (EmptyViewHolder) convertView.getTag();
                    break;
                case 1:
                    flowViewHolder = (FlowViewHolder) convertView.getTag();
                    break;
            }
        }

        if (type == 1) {
            HashMap<String,Object> item = flist.get(position);
            final String pic_id = (String) item.get("pic_id");
            String pic_url = (String) item.get("pic_url");
            String  str_time = (String) item.get("take_time");
            String str_message = (String) item.get("message");
            String sender = (String) item.get("sender");
            String user_name;
            // An empty sender string is shown as the anonymous label; a missing sender key would
            // throw here.
            if(sender.equals("")){
                user_name = "佚名";
            }else {
                user_name = sender;
            }

            final String sender_number = (String) item.get("sender_number");
            String praised = (String) item.get("praised");
            String collect_num = (String)item.get("collect_num");
            final String followed = (String) item.get("followed");
            // A take_time containing a comma is shown as is; any other value goes to
            // FormatterTime.GetDistance.
            if (str_time.contains(",")){
                flowViewHolder.tv_time.setText(str_time);
            }else{
                flowViewHolder.tv_time.setText(new FormatterTime().GetDistance(str_time));
            }

            // Tagging the image with its URL marks which picture this recycled view is meant to
            // hold.
            flowViewHolder.imageView.setTag(pic_url);
            final FlowViewHolder finalFlowViewHolder = flowViewHolder;
            // The spinner is shown on every bind, because a recycled view may have hidden it
            // earlier; both Picasso callbacks hide it again.
            flowViewHolder.progressBar.setVisibility(View.VISIBLE);
            Picasso
                    .with(mContext)
                    .load(pic_url)
                    .resize(400,300)
                    .centerCrop()
                    .placeholder(R.color.grid_back)
                    .error(R.drawable.fail_loading)
                    .into(flowViewHolder.imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            finalFlowViewHolder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            finalFlowViewHolder.progressBar.setVisibility(View.GONE);
                        }
                    });

            // Returning true consumes the long press, so the short-click listener below does not
            // also fire.
            flowViewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Logger.e("long", "click");
                    showActionSheet(position);
                    return true;
                }
            });

            // Opens the full picture through the host callback via viewWebPicture.
            flowViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.e("short", "click");
                    viewWebPicture(position);
                }
            });

            // The caption is hidden both when it is missing and when it is empty, and shown again
            // for recycled views that hid it.
            if (str_message == null || "".equals(str_message)){
                flowViewHolder.tv_commend.setVisibility(View.GONE);
            }else {
                flowViewHolder.tv_commend.setVisibility(View.VISIBLE);
                flowViewHolder.tv_commend.setText(str_message);
            }

            flowViewHolder.tv_sender.setText(FormatterTime.StringFormatter(user_name));

            flowViewHolder.tv_sender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // followed is passed on as the raw string from the map, so the host decides
                    // how to read it.
                    callback.openSbFlows(sender_number,user_name,followed);
                }
            });

            Logger.d("praise"+position, praised);

            // Only "0" counts as not praised; any other value shows the orange praised color.
            if (praised.equals("0")) {
                flowViewHolder.btn_praise.setTextColor(mContext.getResources().getColor(R.color.no_state));

            }else {
                flowViewHolder.btn_praise.setTextColor(mContext.getResources().getColor(R.color.orange));
            }

            // The label is the icon glyph, a space and the count string, for example the glyph
            // followed by " 6".
            flowViewHolder.btn_praise.setText(mContext.getString(R.string.icon_praise)+" "+collect_num);
            flowViewHolder.btn_praise.setTypeface(iconfontFace);
            // The follow button is hidden on every row, so follow changes in this adapter come
            // only through the handler's follow cases.
            flowViewHolder.btn_follow.setVisibility(View.GONE);

            flowViewHolder.btn_commend.setText(mContext.getString(R.string.icon_command)+" 悄悄话");
            flowViewHolder.btn_commend.setTypeface(iconfontFace);

            // Each tap sets the shared ActionID and praiseItem before the request starts, so the
            // handler edits this row's map when the reply comes.
            flowViewHolder.btn_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Value 1 selects the praise branch in the shared handler.
                    ActionID = 1;
                    praiseItem = flist.get(position);
                    Logger.e("praise_id", pic_id);
                    PraisePhoto praisePhoto = new PraisePhoto(pic_id, myNumber, myhandler);
                    praisePhoto.start();
                }
            });

            flowViewHolder.btn_commend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showKeyBoard(position);
                }
            });




        }
        return convertView;
    }

    /**
     * Shows the reply toolbar and soft keyboard for one row and rebinds the send button so a reply
     * goes to that row's picture.
     */
    private void showKeyBoard(int position){
        int type = getItemViewType(position);
        HashMap<String,Object> item = flist.get(position);
        String thu_path = (String) item.get("pic_url");
        String sender = (String) item.get("sender");
        String userName;
        if (sender.equals("")){
            userName = "佚名";
        }else {
            userName = sender;
        }
        toolbar.setVisibility(View.VISIBLE);
        reply_box.requestFocus();
        // A different picture clears the box; reopening the same one keeps the unsent draft.
        if (!thu_path.equals(lastReplyUrl)){
            reply_box.setText("");
            lastReplyUrl = thu_path;
        }

        // Photo rows use the raw name in the hint; other row types pass it through
        // FormatterTime.StringFormatter first.
        if (type==1){
            reply_box.setHint("给"+userName+"的悄悄话:");
        }else{
            reply_box.setHint("给"+ FormatterTime.StringFormatter(userName) +"的悄悄话:");
        }

        InputMethodManager imm = (InputMethodManager) reply_box.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard after requestFocus, because the input method shows it for the view
        // that has focus.
        imm.showSoftInput(reply_box,0);

        // The item is captured now, so the reply goes to the picture chosen here even if the list
        // changes before the send button is pressed.
        // The listener is replaced each time, so only the most recently opened row receives the
        // reply.
        btn_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Only an empty string is refused; text made only of spaces is still sent.
                    String message = reply_box.getText().toString();
                    if (message.length() > 0) {
                        // A separate handler is built for each send, so a reply result never goes
                        // through ActionID or the shared handler.
                        Handler myhandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Bundle b = msg.getData();
                                GetResponse response = (GetResponse) b
                                        .get(AppConstants.SOAP_RESPONSE);
                                if (response.success) {
                                    reply_box.setText("");
                                    UIToast.showToast(mContext, "发送成功", Gravity.CENTER,
                                            Toast.LENGTH_LONG);

                                } else {
                                    UIToast.showToast(mContext, "发送失败", Gravity.CENTER,
                                            Toast.LENGTH_LONG);
                                }
                            }
                        };

                        String picID = (String) item.get("pic_id");

                        new AddFlowCommend(myNumber, picID, message, myhandler)
                                .start();
                        // The toolbar and the keyboard are hidden right after the request
                        // starts, without waiting for its result; the box is cleared only on
                        // success so a failed message can be sent again.
                        toolbar.setVisibility(View.GONE);
                        reply_box.clearFocus();
                        InputMethodManager imm = (InputMethodManager) mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(reply_box.getWindowToken(), 0);
                    } else {
                        UIToast.showToast(mContext, "输入不能为空", Gravity.CENTER,
                                Toast.LENGTH_LONG);
                    }
            }
        });


    }

    private void showActionSheet(int position){
        // The slide-in animation plays only if the sheet is not already showing; the selected row
        // is updated either way.
        if(!actionSheetView.isShown()){
            actionSheetView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom));
            actionSheetView.setVisibility(View.VISIBLE);
        }
        // The host reads this through getSelectedIndex to know which row the sheet's action
        // applies to.
        currentIndex = position;
    }

    /**
     * Returns -1 after a deletion, until the next long press selects a row.
     */
    public int getSelectedIndex(){
        return currentIndex;
    }

    /**
     * Gathers the picture URL, sender number, display name and id of one row and passes them to
     * the host to show the full picture.
     */
    private void viewWebPicture(int position){
        HashMap<String,Object> item = flist.get(position);
        String pic_id = (String)item.get("pic_id");
        String thu_path = (String) item.get("pic_url");
        String userNumber = (String) item.get("sender_number");
        String sender = (String) item.get("sender");
        String userName;
        if (sender.equals("")){
            userName = "佚名";
        }else {
            userName = sender;
        }
        // The empty-sender rule used in getView also applies here, so the viewer gets the same
        // anonymous label.
        callback.viewWebPic(thu_path, userName, userNumber, pic_id);

    }


    /**
     * Holds the views of one photo row, found once at inflate time and stored as the row's tag.
     */
    static class FlowViewHolder{
        ImageView imageView;
        ProgressBar progressBar;
        TextView tv_time;
        TextView tv_commend;
        Button btn_follow;
        Button btn_commend;
        Button btn_praise;
        TextView tv_sender;
    }
    /**
     * Used only as the tag of the empty-feed layout; its field is not filled in by getView.
     */
    static class EmptyViewHolder{
        LinearLayout empty_view;
    }

}
