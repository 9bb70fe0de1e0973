/*
 * Edits the user's nickname in a separate mask-styled Dialog built in the constructor and shown by
 * showDialog. OK rejects empty text or text containing a comma, semicolon, single quote or double
 * quote; valid text is sent by a SendNickName thread with the device id from SetCache, and the
 * dialog closes without waiting. When the response reports success, the SetNameListener gets the
 * new name, so setDialogListener must be called before that response arrives.
 */
package com.evriza.owlfun;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.SetCache;
import com.evriza.owlfun.http.SendNickName;
import com.evriza.owlfun.http.api.GetResponse;
import com.rey.material.widget.Button;

public class SetNickNameDialog extends Dialog implements View.OnClickListener{
	private SetNameListener setNameListener;
	/**
	 * The window actually shown; this object's own Dialog base is never displayed by showDialog.
	 */
	private Dialog dialog;
    private Button btn_cancel,btn_ok;
    private EditText editText;
    private String androidId,nickname;
    private Context mcontext;
	public SetNickNameDialog(Context context,String nickname) {
			super(context);
			dialog = new Dialog(context, R.style.mask_dialog);
			RelativeLayout popView = (RelativeLayout) LayoutInflater.from(context).inflate(
			R.layout.layout_dialog_input, null);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(popView, new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
			editText=(EditText)popView.findViewById(R.id.editText);
			btn_cancel=(Button)popView.findViewById(R.id.btn_cancel);
			btn_ok=(Button)popView.findViewById(R.id.btn_ok);
			editText.setHint("设置昵称");
			// Pre-fills the box with the current nickname.
			editText.setText(nickname);		
			btn_ok.setOnClickListener(this);
			btn_ok.setFocusable(true);
			btn_cancel.setOnClickListener(this);	
			mcontext=context;
			SetCache setCache=new SetCache(context);
			androidId=setCache.GetDeviceId();
	}
	/********public local interface*************/
	public void setDialogListener(SetNameListener l) {
		this.setNameListener = l;
	}
	
	public void showDialog() {
		dialog.show();
	}
	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.btn_cancel:
			dialog.dismiss();
			break;
		case R.id.btn_ok:
			// Created on the main thread; on success it passes the nickname field, which was
			// assigned below before the send thread started.
			Handler myHandler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					Bundle b=msg.getData();
					GetResponse response=(GetResponse)b.get(AppConstants.SOAP_RESPONSE);
					if(response.success)
					{
						setNameListener.displayName(nickname);
					}
				}};
			nickname=editText.getText().toString();
			if(nickname.length()>0)
			{
				// For example "Tom;" or "a,b" is rejected with a toast and nothing is sent.
				if(nickname.indexOf(",")<0&&nickname.indexOf(";")<0&&nickname.indexOf("'")<0&&nickname.indexOf("\"")<0)
				{
					SendNickName sendNickName=new SendNickName(androidId,nickname, myHandler);
					sendNickName.start();
					// Closed before the response arrives, so a failed send gives no message.
					dialog.dismiss();
				}
				else
				{
					Toast t =Toast.makeText(mcontext, "不能包含\"|,|\'|;|等特殊字符}", Toast.LENGTH_SHORT);
				    t.setGravity(Gravity.CENTER, 0, 0);
				    t.show();	
				}
					
			}
			else {
				Toast t =Toast.makeText(mcontext, "不能为空", Toast.LENGTH_SHORT);
			    t.setGravity(Gravity.CENTER, 0, 0);
			    t.show();	
			}
		
			break;
		}
	}

}
