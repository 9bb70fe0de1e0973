/*
 * Shows a pull-to-refresh photo grid filled from the local FlowHottestPhotobase, with a scrolling
 * subtitle banner above it, a reply box and a save/cancel action sheet. onCreate reads
 * preferences, builds the adapter with the cached number and device id, and fills the grid from
 * the database. It then posts a connectivity-checked refresh after 50 ms and a subtitle redraw
 * after 500 ms. A refresh goes through the main-thread handler: what 1 starts a
 * GetHottestFlowPhoto thread that is handed the same handler, and what 2 reloads the grid from the
 * database. Grid rows call back through ToolbarCallback to open the reply box or the action sheet,
 * and a receiver registered only between onResume and onPause updates the subtitle.
 */
package com.evriza.owlfun;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evriza.owlfun.adapter.FlowItemAdapter;
import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.GetNetWorkState;
import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.config.SetCache;
import com.evriza.owlfun.config.UIToast;
import com.evriza.owlfun.controller.MarqueueTextView;
import com.evriza.owlfun.controller.PullToRefreshBase;
import com.evriza.owlfun.controller.PullToRefreshGridView;
import com.evriza.owlfun.db.FlowHottestPhotobase;
import com.evriza.owlfun.http.AddFlowCommend;
import com.evriza.owlfun.http.DownloadFlowPhoto;
import com.evriza.owlfun.http.GetHottestFlowPhoto;
import com.evriza.owlfun.http.api.GetResponse;
import com.evriza.owlfun.tools.FormatterTime;

import java.util.ArrayList;
import java.util.HashMap;

public class RewardActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener{
	private Context mContext;
	private PullToRefreshGridView myListView;
	private FlowItemAdapter flowItemAdapter;
	private String TAG=RewardActivity.class.getSimpleName();
	/**
	 * Set only by the delayed startup runnable; a refresh is requested at startup only when this
	 * is true.
	 */
	private boolean is_conn=false;
	private int PIC_REQUEST=1;
	/**
	 * Name of the private SharedPreferences file; the set_* strings below are keys inside it, read
	 * and written by readPreference.
	 */
	private String SETTING_PREF = "Setting_Pref";
	private String set_number = "my_number";
	private String set_nickname = "my_nickname";
	private String set_money = "my_money";
	private String set_androidId = "my_androidId";
	private String set_3g = "enable3G";
	private String set_multi = "Multi_select";
	private String set_device="type";
	private String set_flow="enable_flow";
	private SharedPreferences sharedPreferences;
	private LinearLayout bannerView,actionSheet_panel;
	private LinearLayout toolbar;
	private SharedPreferences.Editor editor;
	private String number = "",nickname="",money="",androidId;
	private Button btn_save,btn_delete,btn_cancel;
	private boolean enable_3g,multi_select;
	private int device;
	/**
	 * Reset to 1 by RefreshList; the handler scrolls to the old end of the grid only when this is
	 * above 1.
	 */
	private int currentPageIndex = 1;
	private int pageSize=20;
	private int myTotalLength=0;
	/**
	 * Starts at pageSize (20) and is replaced by total_length only when a fetch reports success.
	 */
	private int flowTotalLength=pageSize;
	private String subtitle_str="";
	private MarqueueTextView subtitleView;
	private FlowHottestPhotobase flowHotPhotobase;
	private GetHottestFlowPhoto getHottestFlowPhoto;
	private boolean isEnd=false;
	private int screenWidth;
	private Button btn_reply,btn_back;
	private EditText reply_box;
	/**
	 * Equals the what value that handler case 1 treats as "start a fetch", so RefreshList can send
	 * it as an empty message.
	 */
	private int GET_LAST_WEEK=1;
	/**
	 * Runs on the main thread and ignores every action except ACTION.boardcast_subtitle, whose
	 * "subtitle" extra replaces the banner text before redrawing it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			Logger.e(TAG, intent.getAction());
			String action=intent.getAction();
			if(ACTION.boardcast_subtitle.equals(action))
			{	
				subtitle_str=intent.getStringExtra("subtitle");
				SetSubTitleView();
			}
		
		}
	};	
	/**
	 * Handed to the adapter so a row can open the reply box for its id and sender, or the action
	 * sheet for its position.
	 */
	private ToolbarCallback callback = new ToolbarCallback() {
		public void showTextBox(String curID,String sender) {
			ReplyMessage(curID,sender);
		}

		@Override
		public void showActionSheet(int position) {
			showActionSheetPanel(position);
		}
	};
	/**
	 * Passed with screenWidth to startScroll when the subtitle is too wide to fit.
	 */
	private int period = 60;
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rewardview);
		mContext=this;
		// Non-empty starting text, so the 500 ms redraw shows the banner until a broadcast
		// replaces the text.
		subtitle_str="7788";
		 // Screen width in pixels; SetSubTitleView compares text width against it minus 150 and
		 // passes it to startScroll.
		 screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		// Must run before the adapter is built, because the adapter is given androidId and number
		// read here.
		readPreference();
		flowHotPhotobase=new FlowHottestPhotobase(this);
		btn_back=(Button)findViewById(R.id.btn_back);
		bannerView=(LinearLayout)findViewById(R.id.banner);
		subtitleView=(MarqueueTextView)findViewById(R.id.subtitle);
		myListView=(PullToRefreshGridView) findViewById(R.id.rewardList);
		/***Reply setting****/
		toolbar=(LinearLayout)findViewById(R.id.reply_panel);
		reply_box=(EditText)findViewById(R.id.reply_box);
		btn_reply=(Button)findViewById(R.id.btn_reply);
		// Hidden until ReplyMessage opens it for a row.
		toolbar.setVisibility(View.GONE);		
		actionSheet_panel=(LinearLayout)findViewById(R.id.action_button_panel);
		btn_save=(Button)findViewById(R.id.btn_save);
		btn_delete=(Button)findViewById(R.id.btn_delete);
		btn_cancel=(Button)findViewById(R.id.btn_cancel);
		// Only save and cancel are offered in the action sheet.
		btn_delete.setVisibility(View.GONE);
		
		flowItemAdapter=new FlowItemAdapter(this,androidId,number,callback);
		myListView.setAdapter(flowItemAdapter);
		btn_back.setOnClickListener(this);
		// Both pull directions are enabled, but only pull-down fetches; pull-up just ends its
		// indicator.
		myListView.setMode(PullToRefreshBase.Mode.BOTH);
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {				
				isEnd=false;  
				RefreshList();   	
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {	
				// Ends the indicator at once so it does not keep spinning; no further page is
				// requested.
				myListView.onRefreshComplete();
			}
		});	
		myListView.setOnScrollListener(this);
		btn_save.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_reply.setOnClickListener(this);
		// Shows rows already stored in the database before any network result arrives.
		InitialListView();
		Runnable runnable_one=new Runnable() {
			
			@Override
			public void run() {
				is_conn=GetIsConn();
				if(is_conn)
				{
					RefreshList();   
				}
			}
		};		
		Runnable runnable_two=new Runnable() {
			
			@Override
			public void run() {
				SetSubTitleView();
			}
		};
		// Both runnables run on the main thread through the handler: the refresh at 50 ms, the
		// subtitle redraw at 500 ms.
		handler.postDelayed(runnable_one,50);	
		handler.postDelayed(runnable_two,500);
		startService(new Intent(this,GetBannerService.class));
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; case 1 starts a
	 * fetch, case 2 applies its result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:		
				// A new fetch thread is created on each refresh and given this handler so it can
				// report back.
				getHottestFlowPhoto = new GetHottestFlowPhoto(RewardActivity.this,number,handler);
				getHottestFlowPhoto.start();			
				break;
				
			case 2:
				 isLoading=false;
			     myListView.onRefreshComplete();
			     Bundle bundle=msg.getData();
			     boolean  get_success=bundle.getBoolean("get_success");
			     if(get_success)
			     {
			    	 // On failure the previous total is kept.
			    	 flowTotalLength=bundle.getInt("total_length");
			     }
			     // Captured before reloading so the grid can scroll to the first new row: with 20
			     // rows before and 40 after, it scrolls to position 20.
			     int lastIndex=flowItemAdapter.getCount();
			     // Reloads from the database whether or not the fetch succeeded, so a failed fetch
			     // still shows stored rows.
			     InitialListView();	   
			     if(currentPageIndex>1)
			     {
				     ((GridView)myListView.getRefreshableView()).smoothScrollToPosition(lastIndex);
			     }
				break;
			}
		}
	};
	
    /**
     * Resets to page 1 and queues message 1; the fetch starts when the handler processes it, not
     * within this call.
     */
    private void RefreshList()
    {
    	currentPageIndex=1;
		handler.sendEmptyMessage(GET_LAST_WEEK); 	
    }
    
    private void LoadMore()
    {
    	 currentPageIndex+=1;
         
    }    
    
	/**
	 * Registered in onResume and unregistered in onPause; the pair must stay balanced, since
	 * unregisterReceiver throws IllegalArgumentException for a receiver not registered. Broadcasts
	 * sent while paused are missed.
	 */
	private void registerReceiver(Activity activity) {
		IntentFilter filter=new  IntentFilter();
		filter.addAction(ACTION.boardcast_subtitle);
		registerReceiver(receiver,filter);
	}	
	
	private void unRegisterReceiver(Activity activity) {
		unregisterReceiver(receiver);
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unRegisterReceiver(this);
	}
    
    
    /**
     * Shows the banner for non-empty text and hides it for empty text. Text wider than
     * screenWidth-150 scrolls: on a 1080 px screen, 1000 px text (above 930) scrolls while 800 px
     * text stays still.
     */
    private void SetSubTitleView() {

		if(subtitle_str.length()>0)
		{
			bannerView.setVisibility(View.VISIBLE);
			subtitleView.setText(subtitle_str);
			if(subtitleView.getTextWidth()>screenWidth-150)
			{
			   // The view is widened to the full text width so the whole string is laid out before
			   // scrolling starts.
			   subtitleView.setWidth(subtitleView.getTextWidth()); 			
		       subtitleView.startScroll(period,screenWidth);
		       Logger.e("subtitle_width_m1", subtitleView.getMeasuredWidth()+"dp");
			}			
		    else
		    {
		    	// The scroll position is reset before stopping so short text sits at its start.
		    	subtitleView.scrollToStart();
		    	subtitleView.setWidth(subtitleView.getTextWidth()); 
		    	subtitleView.stopScroll();
		    	Logger.e("subtitle_width_m2", subtitleView.getMeasuredWidth()+"dp");
		    }
		}
		else
		{
			bannerView.setVisibility(View.GONE);
	        subtitleView.stopScroll();
		}
	}
	private void InitialListView()  {
		// The adapter always receives the full table contents, not one page.
		ArrayList<HashMap<String, Object>> flist=flowHotPhotobase.GetAllImageItem();					
		flowItemAdapter.setData(flist);
		// The grid redraws only after this notification.
		flowItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * number and androidId come from SetCache, the rest from the preference file. Each call also
	 * writes enable3G and enable_flow as true, so enable_3g holds the value stored before this
	 * write.
	 */
	private void readPreference() {
		sharedPreferences = getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
		number = new SetCache(this).GetNumber();
		nickname = sharedPreferences.getString(set_nickname, "");
		money = sharedPreferences.getString(set_money, "");
		androidId = new SetCache(this).GetDeviceId();
		enable_3g = sharedPreferences.getBoolean(set_3g,true);	
		multi_select=sharedPreferences.getBoolean(set_multi,false);
		device=sharedPreferences.getInt(set_device, -1);
		editor=sharedPreferences.edit();
		editor.putBoolean(set_3g, true);
		editor.putBoolean(set_flow, true);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.btn_save:     
			// Uses the adapter's selected index, not currentIndex. Every row carries the sender
			// under sender_number.
			int index=flowItemAdapter.getSelectedIndex();
			// Rows are the HashMaps loaded by InitialListView, so pic_url and sender_number are
			// read as Strings.
			HashMap<String,Object>  map=(HashMap<String, Object>) flowItemAdapter.getItem(index);
			String pic_url=(String) map.get("pic_url");
			String s_number=(String)map.get("sender_number");
			SavePicture(s_number,pic_url);
            actionSheet_panel.setAnimation(AnimationUtils.loadAnimation(this,
					 					    R.anim.slide_out_to_bottom));
            // INVISIBLE rather than GONE keeps the panel's layout space while it slides out.
            actionSheet_panel.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_cancel:
			actionSheet_panel.setAnimation(AnimationUtils.loadAnimation(this,
    					                    R.anim.slide_out_to_bottom));
            actionSheet_panel.setVisibility(View.INVISIBLE);
			break;	
		case R.id.btn_back:
			finish();
			break;	
			
		case R.id.btn_reply:
			String text=reply_box.getText().toString();
			// Empty text only shows a toast and leaves the reply box open.
			if(text.length()>0)
			{
				// Created on the main thread; it expects a GetResponse under
				// AppConstants.SOAP_RESPONSE and clears the box only on success, so a failed reply
				// keeps its text.
				Handler myhandler = new Handler() {
					public void handleMessage(Message msg) {
						Bundle b = msg.getData();
						GetResponse response = (GetResponse) b.get(AppConstants.SOAP_RESPONSE);
						if (response.success) {
							reply_box.setText("");
							UIToast.showToast(mContext, "发送成功", Gravity.CENTER, Toast.LENGTH_LONG);
						}
						else 
						{
							UIToast.showToast(mContext, "发送失败", Gravity.CENTER, Toast.LENGTH_LONG);
						}
					}
				};
				// lastId is the row id set by the last ReplyMessage call, so the comment goes to
				// that row.
				AddFlowCommend addFlowCommend=new AddFlowCommend(number,lastId, text, myhandler);
				addFlowCommend.start();
				// The box is hidden and the keyboard dismissed right away, before the response
				// arrives.
				toolbar.setVisibility(View.GONE);
				reply_box.clearFocus();
				InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
				mInputMethodManager.hideSoftInputFromWindow(reply_box.getWindowToken(), 0);
			}
			else {
				UIToast.showToast(mContext, "输入不能为空", Gravity.CENTER, Toast.LENGTH_LONG);
			}
			
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 re-reads preferences, which also rewrites the two forced flags.
		switch(requestCode){
		
		case 2:     
			Log.e("set","close");
			readPreference();
			break;
		}
	}	
	
	private boolean GetIsConn()
	{
		return GetNetWorkState.GetIsConn(getApplicationContext());
	}	

	
	/**
	 * The download runs on a DownloadFlowPhoto thread that gets the content resolver to store the
	 * image; its int "success" result comes back to handler_download on the main thread.
	 */
	private void SavePicture(String fromNumber,String picUrl) {
		Handler handler_download=new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				Bundle b=msg.getData();
				int res=b.getInt("success");
				switch(res)
				{
				// -1 is a server error; 0 and 1 both mean saved, shown long and short
				// respectively.
				case -1:
					UIToast.showToast(mContext,"服务器工作异常", Gravity.CENTER, Toast.LENGTH_LONG);
					break;
				case 0:
					UIToast.showToast(mContext,"已保存到本地", Gravity.CENTER, Toast.LENGTH_LONG);	
					break;
				case 1:
					UIToast.showToast(mContext,"已保存到本地", Gravity.CENTER, Toast.LENGTH_SHORT);	
					break;
				}			
			}
		};
		DownloadFlowPhoto downloadFlowPhoto =new DownloadFlowPhoto(fromNumber,picUrl,mContext.getContentResolver(),handler_download);
		downloadFlowPhoto.start();
	 }


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		switch(state)
		{
		case SCROLL_STATE_TOUCH_SCROLL:	
			if(toolbar.isShown())
			{
				toolbar.setVisibility(View.GONE);
				reply_box.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(reply_box.getWindowToken(), 0);
			}
			if(actionSheet_panel.isShown())
			{
				actionSheet_panel.setAnimation(AnimationUtils.loadAnimation(
						this, R.anim.slide_out_to_bottom));
				actionSheet_panel.setVisibility(View.INVISIBLE);
			}
			break;

		case SCROLL_STATE_IDLE:
			if(toolbar.isShown())
			{
				toolbar.setVisibility(View.GONE);
				reply_box.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(reply_box.getWindowToken(), 0);
			}
			if(actionSheet_panel.isShown())
			{
				actionSheet_panel.setAnimation(AnimationUtils.loadAnimation(
						this, R.anim.slide_out_to_bottom));
				actionSheet_panel.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}
	
	/**
	 * Cleared by handler case 2 when a fetch result arrives.
	 */
	private boolean isLoading=false;
	/**
	 * Row id of the last reply target; ReplyMessage keeps the draft when the same row is reopened.
	 */
	private String lastId; 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	/**
	 * Implemented by the callback field and invoked from the adapter's rows.
	 */
	public interface ToolbarCallback{
		public void showTextBox(String currentId,String sender);	
		public void showActionSheet(int position);
		}  
	
	/**
	 * Opening row A, typing, then reopening A keeps the draft, while opening row B clears it and
	 * records B in lastId. An empty sender is replaced by a fixed placeholder name before it is
	 * formatted into the hint.
	 */
	private void ReplyMessage(String currentId,String sender) {
		toolbar.setVisibility(View.VISIBLE);
		reply_box.requestFocus();
		if(!currentId.equals(lastId))
		{
			reply_box.setText("");
			lastId=currentId;
		}	
		if(sender.equals(""))
		{
			sender="佚名";
		}

		reply_box.setHint("回复 "+FormatterTime.StringFormatter(sender)+":");	
		InputMethodManager inputManager = 
			    (InputMethodManager) reply_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.showSoftInput(reply_box, 0);
	}	
	
	private int currentIndex=-1;
	/**
	 * Shows the panel without an animation and records the tapped position in currentIndex.
	 */
	private void showActionSheetPanel(int position) {
		if (!actionSheet_panel.isShown())
		   actionSheet_panel.setVisibility(View.VISIBLE);
		currentIndex=position;
	}

	/**************Exit**********************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// A first back press closes the action sheet if it is shown, otherwise finishes; either
		// way it is consumed. Other keys and repeated back presses return false and are left
		// unhandled here.
		boolean bReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (actionSheet_panel.isShown()) {
				actionSheet_panel.setAnimation(AnimationUtils.loadAnimation(
						this, R.anim.slide_out_to_bottom));
				actionSheet_panel.setVisibility(View.INVISIBLE);
			} else {
				finish();
			}
			bReturn = true;
		}
		return bReturn;
	}
}
