/*
 * Feeds a grid of share targets, each a circular icon with a name, drawn from the global icon,
 * disabled-icon and name arrays. The constructor uses either every global entry or only entries 1
 * to 3. getView then dims an icon when the WeChat or Weibo SDK reports that its app is missing.
 * Which positions get which check depends on that choice, because dropping entry 0 shifts every
 * later entry down by one.
 */
package com.evriza.owlfun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evriza.owlfun.R;
import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.Global;
import com.evriza.owlfun.config.WeiBoContants;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

public class AppIconAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private IWXAPI wxApi;
    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * Parallel arrays: AppIcons, AppIconsDisable and AppName are read at the same position, so
     * they need equal lengths, while getCount reads AppIcons alone.
     */
    public int[] AppIcons;


    public int[] AppIconsDisable;


    public String[] AppName;

    /**
     * When false, the first global entry is left out of all three arrays.
     */
    private boolean byMyself;

    public AppIconAdapter(Context context, boolean byMyself) {
        this.context = context;
        this.byMyself = byMyself;
        inflater = LayoutInflater.from(context);
        wxApi = WXAPIFactory.createWXAPI(context, AppConstants.WX_APP_ID, true);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, WeiBoContants.APP_KEY);
        // Copies only global entries 1, 2 and 3, which gives a three-item grid.
        if(!byMyself){
            AppIcons = new int[]{
                    Global.AppIcons[1],
                    Global.AppIcons[2],
                    Global.AppIcons[3]
            };

            AppIconsDisable = new int[]{
                    Global.AppIconsDisable[1], Global.AppIconsDisable[2], Global.AppIconsDisable[3]
            };

            this.AppName = new String[]{
                    Global.AppName[1], Global.AppName[2], Global.AppName[3]};

        }else{
            // Points at the global arrays themselves rather than copies, so the grid shows every
            // global entry and sees any change made to those arrays.
            AppIcons = Global.AppIcons;

            AppIconsDisable = Global.AppIconsDisable;
            AppName = Global.AppName;
        }

    }

    @Override
    public int getCount() {
        return AppIcons.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gridview_square, null);
            holder.imageView = (CircleImageView) convertView.findViewById(R.id.app_imgView);
            holder.textView = (TextView) convertView.findViewById(R.id.app_name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Defaults to installed, so any position not matched below keeps its normal icon.
        boolean is_installed = true;

        // Without the first global entry, every position is shifted down by one
        if(!byMyself){
            if(position==0||position==1){
                is_installed = wxApi.isWXAppInstalled();
            }
            if (position == 2) {
                is_installed = mWeiboShareAPI.isWeiboAppInstalled();
            }
        }else {
            // Example with byMyself true: position 3 is global entry 3, the same target as
            // position 2 in the three-item grid, so both use the Weibo check.
            if(position==1||position==2){
                is_installed = wxApi.isWXAppInstalled();
            }
            if (position == 3) {
                is_installed = mWeiboShareAPI.isWeiboAppInstalled();
            }
        }

        // Position 4 always takes the disabled icon; in the three-item grid it is never reached,
        // because getCount is 3.
        if (position == 4) {
            is_installed = false;
        }

        holder.imageView.setImageResource(is_installed ? AppIcons[position] : AppIconsDisable[position]);
        holder.textView.setText(AppName[position]);
        return convertView;
    }

    /**
     * Kept in the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        CircleImageView imageView;
        TextView textView;

    }
}
