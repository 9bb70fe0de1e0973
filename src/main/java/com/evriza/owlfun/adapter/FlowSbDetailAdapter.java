/*
 * Binds a list of photo-flow entries, each a string map with keys such as pic_id, pic_url, message
 * and collect_num, to rows that show the time, the message, a Picasso-loaded thumbnail, and
 * comment and praise buttons. SetListItemAll supplies the list. getView reads each row's map and
 * wires the clicks: the comment button and a long press go to the activity's ToolbarCallback,
 * tapping the image opens ViewWebPictureActivity, and praising starts a PraisePhoto request.
 * Praise and delete results come back through Handlers. On success, the praise handler updates the
 * row's map and the delete handler reloads the list from FlowSbPhotobase, then each redraws with
 * notifyDataSetChanged.
 */
package com.evriza.owlfun.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evriza.owlfun.R;
import com.evriza.owlfun.ViewSbFlowsActivity;
import com.evriza.owlfun.ViewWebPictureActivity;
import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.db.FlowSbPhotobase;
import com.evriza.owlfun.http.DeleteFlowPicbyID;
import com.evriza.owlfun.http.PraisePhoto;
import com.evriza.owlfun.http.api.GetResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class FlowSbDetailAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Number of entries treated as shown; getPicId and getMessage return null at or beyond it.
     * getCount overwrites it with the full list size, so once the list has been drawn it equals
     * img_url.size().
     */
    private int count = 0;
    /**
     * Row data. getView calls toString on pic_id, pic_url, take_time, message, sender,
     * sender_number, collect_num, praised and followed, so each map must hold all of them as
     * non-null values.
     */
    private ArrayList<HashMap<String, String>> img_url;
    private String lastId, myNumber,userNumber;
    private LayoutInflater mInflater;
    private int lastClickIndex = 0, currentIndex;
    private float clickY = 0;
    /**
     * Activity hooks: showTextBox is called by the comment button and showActionSheet by a long
     * press on the image.
     */
    private ViewSbFlowsActivity.ToolbarCallback callback;
    private Typeface iconfontFace;
    /**
     * Local store of flow photos; the praise handler writes new counts here and deleteItem reloads
     * the list from it.
     */
    private FlowSbPhotobase flowPhotobase;
    private LinearLayout toolbar;

    private EditText reply_box;
    private Button btn_save, btn_reply, btn_delete;

    public FlowSbDetailAdapter(Context c, String myNumber,String userNumber, ViewSbFlowsActivity.ToolbarCallback callback) {
        mContext = c;
        this.myNumber = myNumber;
        this.userNumber=userNumber;

        flowPhotobase = new FlowSbPhotobase(mContext);
        this.callback = callback;
        mInflater = LayoutInflater.from(mContext);
        img_url = new ArrayList<HashMap<String, String>>();
        // img_url is still empty at this point, so count starts at 0.
        count = (img_url.size() < 10) ? img_url.size() : 10;
        // Loaded once and shared by every row, so the icon strings on the comment and praise
        // buttons render as glyphs from this font.
        iconfontFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");
    }


    /**
     * Keeps the given list itself rather than a copy, and does not redraw. When count is 0 it is
     * capped at 10, otherwise at its current value; e.g. count 0 with 25 entries gives 10, and
     * count 30 with 12 entries gives 12.
     */
    public void SetListItemAll(ArrayList<HashMap<String, String>> list) {

        img_url = list;
        if (count > 0)
            count = (list.size() < count) ? list.size() : count;
        else
            count = (list.size() < 10) ? list.size() : 10;
    }

    public int getListLength() {

        return img_url.size();
    }
    /**
     * Grows count by a page of 10, clamped to the list size, then redraws; e.g. count 10 with 15
     * entries becomes 15.
     */
    public void addCount() {
        count += 10;
        if (count > img_url.size()) {
            count = img_url.size();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Reports every entry, not the paged count, and stores that size in count, so later getPicId
     * and getMessage calls accept any index below the list size.
     */
    public int getCount() {
        count = img_url.size();
        return count;
    }

    public HashMap<String, String> getItem(int position) {
        return img_url.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null rather than throwing when position is at or beyond count; the comment button
     * and deleteItem pass this value on unchecked.
     */
    public String getPicId(int position) {

        return (position < count) ? img_url.get(position).get("pic_id").toString() : null;
    }

    public String getMessage(int position) {

        return (position < count) ? img_url.get(position).get("message").toString() : null;
    }




    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        // Only a new row is inflated and has its children looked up; a recycled row reuses the
        // holder kept in its tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.main_flow_sb_layout, null);
            holder = new ViewHolder();
            holder.time_textview = (TextView) view.findViewById(R.id.send_time);
            holder.image = (ImageView) view.findViewById(R.id.gridImageView);

            holder.mess_display = (TextView) view.findViewById(R.id.message_display);

            holder.btn_commend = (Button) view.findViewById(R.id.btn_commend);
            holder.btn_praise = (Button) view.findViewById(R.id.btn_praise);

            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            view.setTag(holder);
        }else {
                holder = (ViewHolder) view.getTag();
            }

            // tmp is the list's own map,
            // so the praise handler below updates the shared entry in place.
            HashMap<String, String> tmp=img_url.get(i);

            final String pic_id = tmp.get("pic_id").toString();
            final String picUrl = tmp.get("pic_url").toString();
            final String str_time = tmp.get("take_time").toString();
            final String str_message = tmp.get("message").toString();
            final String sender = tmp.get("sender").toString();
            final String sender_number = tmp.get("sender_number").toString();

            final String collect_num = tmp.get("collect_num").toString();
            final String praised = tmp.get("praised").toString();
            final String followed= tmp.get("followed").toString();
            // Read without toString, so a missing expanded key yields null instead of an
            // exception.
            final String expanded = tmp.get("expanded");



            holder.time_textview.setText(str_time);

            holder.image.setTag(picUrl);
        // An empty message hides the view, so a recycled row never keeps the previous row's text.
        if (str_message.length() > 0) {
            holder.mess_display.setVisibility(View.VISIBLE);
            holder.mess_display.setText(str_message);

        } else
            holder.mess_display.setVisibility(View.GONE);

        holder.btn_commend.setText(mContext.getString(R.string.icon_command)+" 悄悄话");
        holder.btn_commend.setTypeface(iconfontFace);
        // Only the exact value "0" counts as not praised; any other value colours the praise icon
        // orange.
        if(praised.equals("0"))
            holder.btn_praise.setTextColor(mContext.getResources().getColor(R.color.no_state));
        else
            holder.btn_praise.setTextColor(mContext.getResources().getColor(R.color.orange));

        // The count follows the icon glyph and a space; e.g. collect_num "3" shows the icon, a
        // space and 3.
        holder.btn_praise.setText(mContext.getString(R.string.icon_praise) + " " + collect_num);
        holder.btn_praise.setTypeface(iconfontFace);

            holder.image.setTag(picUrl);




        // The spinner stays visible until Picasso reports this load; both onSuccess and onError
        // hide it.
        holder.progressBar.setVisibility(View.VISIBLE);
        // The thumbnail is resized to 400x300 and centre-cropped, and the grid background colour
        // is shown while it loads and on failure.
        Picasso.with(mContext).load(picUrl).resize(400, 300).placeholder(R.color.grid_back).centerCrop()
                .error(R.color.grid_back).into(holder.image, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                holder.progressBar.setVisibility(View.GONE);

            }
            @Override
            public void onError() {
                holder.progressBar.setVisibility(View.GONE);

            }
        });



        holder.btn_commend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Passes the picture id (null if i is at or beyond count) and the sender name to
               // the activity.
               callback.showTextBox(getPicId(i),sender);

            }
        });

        holder.btn_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

             // Created inside the click on the UI thread, so handleMessage runs there and may
             // touch the adapter. It expects a GetResponse in the message bundle under
             // AppConstants.SOAP_RESPONSE.
             Handler handler_praise = new Handler() {
                  @Override
                  public void handleMessage(Message msg) {

                      Bundle b = msg.getData();

                      GetResponse response = (GetResponse) b.get(AppConstants.SOAP_RESPONSE);

                        if(response.success) {
                            // On success the count is incremented and praised set to "1" in the
                            // row's map, e.g. "4" becomes "5". The store gets the same number and
                            // the list redraws. A failed response changes nothing, and a
                            // non-numeric count makes parseInt throw.
                            int p_num = Integer.parseInt(tmp.get("collect_num"));

                            p_num++;
                            tmp.put("collect_num",""+p_num);
                            tmp.put("praised", "1");

                            // tmp is already the list's element at i, so this stores the same map
                            // back.
                            img_url.set(i, tmp);

                            String pic_id = tmp.get("pic_id").toString();

                            flowPhotobase.UpdatePraiseNumber(pic_id, p_num);
                            notifyDataSetChanged();
                        }
                  }};

        String pic_id = tmp.get("pic_id").toString();
                    Log.e("praise_id", pic_id);
         // Sends the praise for this picture as the current user, myNumber; nothing local changes
         // until the handler sees success.
         PraisePhoto praisePhoto=new PraisePhoto(pic_id,myNumber,handler_praise);
           praisePhoto.start();
                }
            });

        // Opens the full picture view with its url, sender, sender number and id, and sets the
        // from_flow extra to true and from_top to false.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, ViewWebPictureActivity.class);
                intent.putExtra("url", picUrl);
                intent.putExtra("sender", sender);
                intent.putExtra("sender_number", sender_number);
                intent.putExtra("id", pic_id);
                intent.putExtra("from_flow", true);
                intent.putExtra("from_top",false);
                mContext.startActivity(intent);

            }
        });

            holder.image.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Logger.e("long","click");
                    // Hands the row position to the activity. Returning true consumes the long
                    // press, so the image's click listener does not also fire.
                    callback.showActionSheet(i);


                    return true;
                    }
            });




      return view;
    }






    /**
     * Caches a row's child views in its tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {

        TextView time_textview;
        ImageView image;
        TextView mess_display;

        Button btn_commend, btn_praise;
        ProgressBar progressBar;

    }

    /**
     * Asks the server to delete the picture at position. On success the record is removed from
     * FlowSbPhotobase and img_url is replaced by a fresh list read from the store, then the rows
     * redraw; on failure nothing changes.
     */
    public void deleteItem(final int position) {
        // Captured before the request so that the store later deletes the same id that was sent,
        // even if the list changes before the response arrives.
        final String picId = getPicId(position);

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                GetResponse response = (GetResponse) b.get(AppConstants.SOAP_RESPONSE);

                if (response.success) {


                    flowPhotobase.DeleteRecord(picId);

                    img_url = flowPhotobase.GetAllImageList();

                    notifyDataSetChanged();
                }
            }

        };
         // the owner of the flow deletes with an empty number
         String number = (userNumber.equals(myNumber))?"":myNumber;
        Log.e("delete flow", getPicId(position) + "  " + number);
        DeleteFlowPicbyID deletePic = new DeleteFlowPicbyID(getPicId(position),number, handler);
        deletePic.start();
    }
}
