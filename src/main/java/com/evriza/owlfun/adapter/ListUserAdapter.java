/*
 * Shows a checkable list of contacts loaded from ImportListBase, where each row is a map with
 * user_name, user_number, user_remark, user_type, select and is_refused. Ticking or unticking a
 * row writes select as 1 or 0 into both the row's map and the store through updateSelect; addData
 * and ClearData write both places the same way. getSender collects the rows whose select is 1. An
 * edit flag swaps each row's type label for a delete button.
 */
package com.evriza.owlfun.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evriza.owlfun.R;
import com.evriza.owlfun.db.ImportListBase;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;

public class ListUserAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Refreshed from listItem.size() by the constructor and getSender; getCount reads the list
     * directly instead.
     */
    private int count = 0;
    private LayoutInflater inflater;
    /**
     * Row maps hold Object values that are always compared through toString, so an Integer 1 and a
     * string "1" both count as selected.
     */
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    private String machineId;
    private String bsqNum;
    private boolean is_edit;
    private ImportListBase importListbase;
    private String modify_str="";



    public ListUserAdapter(Context c, String machineId, boolean is_edit, String bsqNum) {

        mContext = c;
        this.machineId = machineId;
        this.is_edit = is_edit;
        this.bsqNum = bsqNum;

        inflater = LayoutInflater.from(mContext);

        importListbase = new ImportListBase(c);


        // The field's initial list is dropped; rows come from whatever GetFriendList returns.
        listItem.clear();
        listItem = importListbase.GetFriendList();
        count = listItem.size();

    }


    /**
     * Appends a contact that is already selected (type 0, empty remark) and records the selection
     * in the store by number. It does not call notifyDataSetChanged, so the new row appears only
     * on the next redraw.
     */
    public void addData(String nickname, String number) {

        HashMap<String, Object> tmp = new HashMap<String, Object>();
        tmp.put("user_type", 0);
        tmp.put("user_name", nickname);
        tmp.put("user_number", number);
        tmp.put("user_remark", "");
        tmp.put("select", 1);
        tmp.put("is_refused", 0);
        listItem.add(tmp);

        importListbase.updateSelect(number, 1);
    }

    /**
     * Clears every selected row in both its map and the store. Rows already at 0 are skipped, so
     * the store is written only for real changes; nothing is redrawn here.
     */
    public void ClearData() {
        for (int i = 0; i < listItem.size(); i++) {
            HashMap<String, Object> hmap = listItem.get(i);
            String sel_state = hmap.get("select").toString();
            if (sel_state.equals("1")) {
                String user_num = hmap.get("user_number").toString();
                importListbase.updateSelect(user_num, 0);
                hmap.put("select", 0);
            }

        }

    }

    /**
     * Takes effect on the next getView, which then shows either the delete button or the type
     * label; no redraw is triggered here.
     */
    public void setEditState(boolean is_edit) {
        this.is_edit = is_edit;

    }

    /**
     * Returns the selected rows' own maps, not copies, in list order; e.g. select values 1, 0, 1
     * give the first and third maps.
     */
    public ArrayList<HashMap<String, Object>> getSender() {
        ArrayList<HashMap<String, Object>> user = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> tmp = new HashMap<String, Object>();
        count = listItem.size();

        for (int i = 0; i < count; i++) {
            tmp = listItem.get(i);

            String flag = tmp.get("select").toString();
            Log.e("check", flag);
            if (flag.equals("1"))
                user.add(tmp);
        }

        return user;
    }


    @Override
    public int getCount() {
        Log.e("count", "" + listItem.size());
        return listItem.size();


    }

    @Override
    public Object getItem(int i) {
        // An index past the end returns null instead of throwing; a negative index still throws
        // from the list.
        return ((i < listItem.size()) ? listItem.get(i) : null);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.sender_line, null);
            holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);

            holder.userDelete = (Button) view.findViewById(R.id.user_delete);
            holder.userType = (TextView) view.findViewById(R.id.user_type);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final int position = i;


        HashMap<String, Object> hmap = listItem.get(position);
        String user_name = hmap.get("user_name").toString();
        if (user_name.length() == 0) user_name = "NO NAME";

        final String user_num = hmap.get("user_number").toString();
        String user_remark = hmap.get("user_remark").toString();
        String is_refused = hmap.get("is_refused").toString();
        int userType = 0;
        // A missing or non-numeric user_type makes toString or valueOf throw; the catch leaves
        // userType at 0, which shows no label.
        try {
            userType = Integer.valueOf(hmap.get("user_type").toString());
        } catch (Exception e) {
        }

        // Types 2 and 3 share one label and 4 has another. Types 0, 1 and any other value set an
        // empty label, so a recycled row never keeps an old one.
        switch (userType) {
            case 0: {
                holder.userType.setText("");
                break;
            }

            case 1: {
                holder.userType.setText("");
                break;
            }

            case 2: {
                holder.userType.setText("手机");
                break;
            }

            case 3: {
                holder.userType.setText("手机");
                break;
            }

            case 4: {
                holder.userType.setText("电脑");
                break;
            }

            default: {
                holder.userType.setText("");
                break;
            }

        }


         // Label format is name[remark], or name[number] when the remark is empty.
         if (user_remark.length() > 0) {
              holder.checkbox.setText(user_name + "[" + user_remark + "]");
         } else {
              holder.checkbox.setText(user_name + "[" + user_num + "]");
         }

        // a recycled row still holds the listener of its previous position
        holder.checkbox.setOnCheckedChangeListener(null);
        String sel_state = hmap.get("select").toString();
        // Set while no listener is attached, so restoring the saved state does not write back to
        // the map or the store.
        if (sel_state.equals("1")) {
            holder.checkbox.setChecked(true);


        } else {
            holder.checkbox.setChecked(false);


        }


        // Bound anew on every getView with this row's position, so a recycled view always writes
        // to the row it now shows, in both the map and the store.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                HashMap<String, Object> tmp = listItem.get(position);
                if (isChecked) {
                    Log.e("check", "true");
                    tmp.put("select", 1);
                    importListbase.updateSelect(user_num, 1);
                } else {

                    Log.e("check", "false");
                    tmp.put("select", 0);
                    importListbase.updateSelect(user_num, 0);
                }

                // tmp is the list's own map, so this stores the same object back.
                listItem.set(position, tmp);
            }
        });


        // INVISIBLE rather than GONE keeps both views' space in the row, so switching modes does
        // not shift the layout.
        if (is_edit) {

            holder.userDelete.setVisibility(View.VISIBLE);
            holder.userType.setVisibility(View.INVISIBLE);
        } else {
            holder.userDelete.setVisibility(View.INVISIBLE);

            holder.userType.setVisibility(View.VISIBLE);
        }


        holder.userDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    /**
     * Caches a row's child views in its tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        CheckBox checkbox;
        Button userDelete;
        TextView userType;

    }

}
