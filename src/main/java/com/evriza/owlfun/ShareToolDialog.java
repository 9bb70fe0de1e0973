/*
 * Shows a grid of share targets from AppIconAdapter in a mask-styled Dialog and translates each
 * tapped position into a share index for DialogListener.SharePhotoByIndex. The mapping depends on
 * ByMyself: with it true, four positions map to 0, 2, 3, 1; with it false, three positions map to
 * 2, 3, 1. Other positions do nothing. setListener must be called before a tap, because the click
 * handler calls the listener directly.
 */
package com.evriza.owlfun;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evriza.owlfun.adapter.AppIconAdapter;
import com.evriza.owlfun.adapter.DialogListener;

public class ShareToolDialog extends Dialog {
	private DialogListener listener;
	private Dialog dialog;
	private GridView gridView;
	
	public ShareToolDialog(Context context,boolean ByMyself) {
		super(context);
		dialog = new Dialog(context, R.style.mask_dialog);		
		LinearLayout popView = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.dialog_share_method, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(popView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));	
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		gridView=(GridView)popView.findViewById(R.id.gridView);
		AppIconAdapter appIconAdapter=new AppIconAdapter(context,ByMyself);
		gridView.setAdapter(appIconAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Example: position 0 shares with index 2 when ByMyself is false, but with index 0
				// when it is true.
				if(!ByMyself)
				{
					switch(position){
					  case 0:
						  listener.SharePhotoByIndex(2);
						  break;
					  case 1:
						  listener.SharePhotoByIndex(3);
						  break;
					  case 2:
						  listener.SharePhotoByIndex(1);
						  break;
					}

				}
				else
				{
					switch(position){
					case 0:
						 listener.SharePhotoByIndex(0);
						break;
					case 1:
						 listener.SharePhotoByIndex(2);
						break;
					case 2:
						 listener.SharePhotoByIndex(3);
						break;
					case 3:
						 listener.SharePhotoByIndex(1);
						break;
					}
				}
			
			}			
		});	
	}
	
	
	public void setListener(DialogListener l) {
		this.listener = l;
	}
	
	/**
	 * Shows the inner dialog, not this object's own Dialog base.
	 */
	public void OpenDialog() {
		dialog.show();
	}
	
	public void CloseDialog() {
		dialog.dismiss();
	}
}
