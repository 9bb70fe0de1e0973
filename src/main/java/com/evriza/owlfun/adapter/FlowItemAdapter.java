/*
 * Drives a list with a title row, one row per hot photo, a rules title and a rules body, so the
 * count is the photo count plus three. Each photo row sits one position past its index in the
 * list. Photo rows load their picture with Picasso and wire taps for viewing, an action sheet,
 * sending a note, praising and following. Praise and follow requests run on their own threads and
 * answer through one Handler. The ActionID field, set just before each request starts, tells that
 * Handler how to read the reply, which then updates the local photo databases and refreshes the
 * list.
 */
package com.evriza.owlfun.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evriza.owlfun.R;
import com.evriza.owlfun.RewardActivity;
import com.evriza.owlfun.ViewSbFlowsActivity;
import com.evriza.owlfun.ViewWebPictureActivity;
import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.config.UIToast;
import com.evriza.owlfun.db.FlowHottestPhotobase;
import com.evriza.owlfun.db.FlowPhotobase;
import com.evriza.owlfun.http.CancelFollowUser;
import com.evriza.owlfun.http.FollowUser;
import com.evriza.owlfun.http.PraisePhoto;
import com.evriza.owlfun.http.api.GetResponse;
import com.evriza.owlfun.tools.FormatterTime;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class FlowItemAdapter extends BaseAdapter {
    /**
     * Photo rows, each a map of string fields such as pic_id, pic_url and collect_num; row
     * position p shows entry p - 1.
     */
    private ArrayList<HashMap<String, Object>> weekBestList = new ArrayList<HashMap<String, Object>>();
    private LayoutInflater inflater;
    private Context mContext;

    private Typeface iconfontFace;

    private String machineId;
    private RewardActivity.ToolbarCallback callback;

    /**
     * Adapter position of the last touched photo row, one more than its index in weekBestList.
     */
    private int currentIndex;
    /**
     * The map of the row being praised; the Handler edits it in place when the praise succeeds.
     */
    private HashMap<String, Object> praiseItem;

    private LinearLayout actionSheetView;


    private String myNumber;
    /**
     * Number of the user being followed or unfollowed, read back by the Handler to update both
     * databases.
     */
    private String selectNumber;


    private FlowHottestPhotobase flowHottestPhotobase;

    /**
     * Starts at 0; 1 means praise, 2 follow, 3 unfollow. Only one value is held, so the reply is
     * read according to the latest request started.
     */
    private int ActionID = 0;
    /**
     * Built on the thread that constructs the adapter, so handleMessage and the list refresh run
     * there, not on the request threads.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            GetResponse response = (GetResponse)b.get(AppConstants.SOAP_RESPONSE);
            switch (ActionID){
                case 0:
                    if(!response.success)
                        UIToast.showToast(mContext,"发送失败", Gravity.CENTER, Toast.LENGTH_LONG);
                    break;
                case 1:
                    if(response.success){
                        // the row that was praised, updated in place in weekBestList
                        HashMap<String,Object>tmp  = praiseItem;
                        // Example: collect_num 12 becomes 13 and is stored back as text and in the
                        // database, and praised becomes 1 so the button turns orange on redraw.
                        int p_num = Integer.valueOf((String)tmp.get("collect_num"));
                        p_num ++;
                        tmp.put("collect_num",""+p_num);
                        tmp.put("praised","1");

                        String pic_id = tmp.get("pic_id").toString();
                        flowHottestPhotobase.UpdatePraiseNumber(pic_id, p_num);
                        notifyDataSetChanged();
                    }
                    break;
                case 2:
                    if(response.success){
                        flowHottestPhotobase.UpdateFollowState(selectNumber,true);

                        FlowPhotobase fpb = new FlowPhotobase(mContext);
                        fpb.UpdateFollowState(selectNumber,true);

                        // Reloads every row from the hottest-photo database so the new follow
                        // state shows, replacing any list given through setData.
                        weekBestList = flowHottestPhotobase.GetAllImageItem();
                        notifyDataSetChanged();

                    }
                    break;
                case 3:
                    if(response.success){
                        flowHottestPhotobase.UpdateFollowState(selectNumber,false);
                        FlowPhotobase fpb = new FlowPhotobase(mContext);
                        fpb.UpdateFollowState(selectNumber,false);
                        weekBestList = flowHottestPhotobase.GetAllImageItem();
                        notifyDataSetChanged();
                    }
                    break;
            }

        }
    };


    public FlowItemAdapter(Context c, String machineId, String number, RewardActivity.ToolbarCallback mCallback) {
        this.mContext = c;
        this.inflater = LayoutInflater.from(this.mContext);
        this.machineId = machineId;
        this.myNumber = number;
        this.callback = mCallback;

        flowHottestPhotobase = new FlowHottestPhotobase(c);

        // Icon font used to draw the note and praise glyphs on the row buttons.
        iconfontFace = Typeface.createFromAsset(c.getAssets(), "iconfont/iconfont.ttf");


    }

    /**
     * Swaps the list reference without refreshing; notifyDataSetChanged is needed afterwards for
     * the list to redraw.
     */
    public void setData(ArrayList<HashMap<String, Object>> flist) {
        this.weekBestList = flist;
    }


    @Override
    public int getItemViewType(int position) {
        // Example with 5 photos: position 0 is type 0, positions 1 to 5 are type 2, 6 is type 1
        // and 7 is type 3, matching a getCount of 8.
        int type;
        if (position == 0) {
            type = 0;
        } else if (position <= weekBestList.size()) {
            type = 2;
        } else if (position == weekBestList.size() + 1) {
            type = 1;
        } else {
            type = 3;
        }
        Logger.e("TYPE:", "" + type);
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Four types let the list recycle each row only into a row with the same layout.
        return 4;
    }

    @Override
    public int getCount() {
        return weekBestList.size() + 3;
    }

    @Override
    public HashMap<String, Object> getItem(int index) {
        // Position 0 is the title row, so the photo index is the position minus one; positions
        // outside 1 to size throw.
        return weekBestList.get(index - 1);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FlowViewHolder flowViewHolder = null;
        int type = getItemViewType(position);

        // Title and rules views get no tag. When recycled they keep the text set at inflate, since
        // the list hands back only views of the same type.
        if (convertView == null) {
            switch (type) {
                case 0:
                    TitleViewHolder titleViewHolder = new TitleViewHolder();
                    convertView = inflater.inflate(R.layout.flow_menu_layout, null);
                    titleViewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
                    titleViewHolder.textView.setText("热门漂流照");

                    break;
                case 1:
                    titleViewHolder = new TitleViewHolder();
                    convertView = inflater.inflate(R.layout.flow_menu_layout, null);
                    titleViewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
                    titleViewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.orange));
                    titleViewHolder.textView.setText("奖赏规则");
                    break;
                case 2:
                    flowViewHolder = new FlowViewHolder();
                    convertView = inflater.inflate(R.layout.main_item_layout, null);
                    flowViewHolder.tv_time = (TextView) convertView.findViewById(R.id.send_time);
                    flowViewHolder.imageView = (ImageView) convertView.findViewById(R.id.gridImageView);
                    flowViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                    flowViewHolder.tv_commend = (TextView) convertView.findViewById(R.id.message_display);
                    flowViewHolder.tv_sender = (TextView) convertView.findViewById(R.id.from_sb);

                    flowViewHolder.btn_follow = (Button) convertView.findViewById(R.id.btn_follow);
                    flowViewHolder.btn_commend = (Button) convertView.findViewById(R.id.btn_commend);
                    flowViewHolder.btn_praise = (Button) convertView.findViewById(R.id.btn_praise);

                    flowViewHolder.btn_follow.setVisibility(View.GONE);

                    convertView.setTag(flowViewHolder);
                    break;
                case 3:
                    convertView = inflater.inflate(R.layout.reward_rules_item, null);
                    break;
            }

        } else {
            switch (type) {
                case 2:
                    flowViewHolder = (FlowViewHolder) convertView.getTag();
                    break;
            }


        }


        // Only photo rows are bound to data; the other three types are static.
        if (type == 2) {
            String picUrl, pic_id, str_time, str_message, sender, sender_number, collect_num, praised, followed;
            HashMap<String, Object> item = getItem(position);

            // Every one of these keys must be present, since toString on a missing value throws.
            pic_id = item.get("pic_id").toString();
            picUrl = item.get("pic_url").toString();
            str_time = item.get("take_time").toString();
            str_message = item.get("message").toString();
            sender = item.get("sender").toString();
            sender_number = item.get("sender_number").toString();
            collect_num = item.get("collect_num").toString();
            praised = item.get("praised").toString();
            followed = item.get("followed").toString();


            flowViewHolder.tv_time.setText(str_time);

            final FlowViewHolder finalFlowViewHolder = flowViewHolder;

            if (sender.equals("emerald")) {
                Log.e("loading img" + sender, picUrl);
            }

            // The spinner stays until Picasso reports success or failure, and the picture is
            // cropped to 400 by 300.
            flowViewHolder.progressBar.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(picUrl).resize(400, 300).centerCrop().placeholder(R.color.grid_back).error(R.drawable.fail_loading).into(flowViewHolder.imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    finalFlowViewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    finalFlowViewHolder.progressBar.setVisibility(View.GONE);
                }
            });
            //long click
            flowViewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Logger.e("long", "click");
                    currentIndex = position;

                    callback.showActionSheet(position);
                    return true;
                }
            });

            flowViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentIndex = position;
                    Logger.e("short", "click");
                    viewWebPicture(position);
                }
            });


            if (str_message.length() > 0) {
                flowViewHolder.tv_commend.setVisibility(View.VISIBLE);
                flowViewHolder.tv_commend.setText(str_message);
            } else {
                flowViewHolder.tv_commend.setVisibility(View.GONE);
            }


            final String s;

            // An empty sender is shown under the fixed anonymous label, here and in
            // viewWebPicture.
            if (sender.equals("")) {
                s = "佚名";
            } else {
                s = sender;
            }
            flowViewHolder.tv_sender.setText(FormatterTime.StringFormatter(s));
            flowViewHolder.tv_sender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, ViewSbFlowsActivity.class);
                    intent.putExtra("number", sender_number);
                    intent.putExtra("name", s);
                    intent.putExtra("followed", followed);
                    mContext.startActivity(intent);
                }
            });
            // is_followed is fixed false, so a click always calls FollowUser.
            final boolean is_followed = false;
            flowViewHolder.btn_commend.setText(mContext.getString(R.string.icon_command)+" 悄悄话");
            flowViewHolder.btn_commend.setTypeface(iconfontFace);

            // A praised value of 0 shows the neutral color; any other value shows orange.
            if(praised.equals("0")){
                flowViewHolder.btn_praise.setTextColor(mContext.getResources().getColor(R.color.no_state));
            }else {
                flowViewHolder.btn_praise.setTextColor(mContext.getResources().getColor(R.color.orange));
            }

            flowViewHolder.btn_praise.setText(mContext.getString(R.string.icon_praise) + " " + collect_num);
            flowViewHolder.btn_praise.setTypeface(iconfontFace);
            flowViewHolder.btn_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionID = 1;
                    // ActionID and the row are set before the request starts, because the reply
                    // reads both.
                    praiseItem = getItem(position);
                    Logger.e("praise_id", pic_id);
                    PraisePhoto pp = new PraisePhoto(pic_id,myNumber,myhandler);
                    pp.start();
                }
            });

            flowViewHolder.btn_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentIndex = position;
                    if (is_followed) {
                        CancelFollowUser(sender_number);
                    } else {
                        FollowUser(sender_number);
                    }
                }
            });

            flowViewHolder.btn_commend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentIndex = position;
                    // Passes the photo id and the raw sender, not the anonymous label.
                    callback.showTextBox(pic_id,sender);
                }
            });


        }
        return convertView;
    }

    /**
     * Returns an adapter position; subtract one to index the photo list.
     */
    public int getSelectedIndex() {
        return currentIndex;
    }

    /**
     * ActionID and selectNumber are set before the thread starts, so the Handler marks the right
     * user as followed.
     */
    private void FollowUser(String toNumber) {
        ActionID = 2;
        selectNumber = toNumber;
        new FollowUser(myNumber, selectNumber, myhandler).start();

    }

    /**
     * Same order as FollowUser, with ActionID 3 marking the user as not followed on success.
     */
    private void CancelFollowUser(String toNumber) {
        ActionID =3;
        selectNumber = toNumber;
        new CancelFollowUser(myNumber, selectNumber, myhandler).start();


    }

    /**
     * Takes an adapter position and reads entry currentIndex - 1, as getItem does; the parameter
     * shadows the field of the same name.
     */
    private void viewWebPicture(int currentIndex) {
        String pic_id = (String) weekBestList.get(currentIndex-1).get("pic_id");

        HashMap<String, Object> item = weekBestList.get(currentIndex-1);

        String thu_path = (String) item.get("pic_url");

        String userNumber = (String) item.get("sender_number");
        String sender = (String) item.get("sender");
        final String s;

        if (sender.equals("")) {
            s = "佚名";
        } else {
            s = sender;
        }
        Intent intent = new Intent();
        intent.setClass(mContext, ViewWebPictureActivity.class);
        intent.putExtra("url", thu_path);
        intent.putExtra("sender", s);
        intent.putExtra("sender_number", userNumber);
        intent.putExtra("id", pic_id);
        intent.putExtra("from_flow", false);
        intent.putExtra("from_top",false);
        mContext.startActivity(intent);


    }


    /**
     * Caches a photo row's views in its tag so that recycled rows skip findViewById.
     */
    static class FlowViewHolder {
        TextView tv_time, tv_sender, tv_commend, tv_info;
        ImageView imageView;
        Button btn_commend, btn_praise, btn_follow, btn_reward;
        ProgressBar progressBar;
    }

    /**
     * Holds the title text view only while a title row is being built.
     */
    static class TitleViewHolder {
        TextView textView;
    }

}
