/*
 * Shows a picture whose file path arrives in the launching intent and lets the user share it to a
 * photo-flow upload, Weibo, a WeChat chat or the WeChat timeline. onCreate copies the path and
 * label from the intent extras into img_str and label_str, and every share path reads those two
 * fields rather than the decoded bitmap. The send button opens a ShareToolDialog whose listener
 * maps the tapped index to one target. Weibo share results come back through onResponse, and the
 * upload result comes back as a Handler message. Pressing back finishes the screen with
 * RESULT_CANCELED.
 */
package com.evriza.owlfun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evriza.owlfun.adapter.DialogListener;
import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.GetEXIF;
import com.evriza.owlfun.config.Global;
import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.config.SetCache;
import com.evriza.owlfun.config.UIToast;
import com.evriza.owlfun.config.WeiBoContants;
import com.evriza.owlfun.http.SendFlowPhoto;
import com.evriza.owlfun.http.api.GetResponse;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements IWeiboHandler.Response, whose onResponse turns a Weibo share result code into a
 * toast.
 */
public class ActivitySharing extends Activity implements IWeiboHandler.Response{

	private ImageView imageView;
	private Button btn_send;
	private TextView subTextView;
	private TextView tv_signature;
	private SetCache setCache;
	private IWXAPI wxApi;//WeChat related
	private Bitmap thumb_bitmap;
	private IWeiboShareAPI mWeiboShareAPI;
	private Bitmap bitmap;//Bmp of the share picture
	/**
	 * Set only from the launching intent; ReadImage, both share SDKs and the upload all read the
	 * file at this path.
	 */
	private String img_str;//The Path of share picture
	private String label_str="";//The string of Share picture
	private int THUMB_SIZE=150;//Define size of share Thumb
	private TextView tv_Month,tv_Day,tv_Weekday;//Text view of month/day/weekday
	private View view_divide;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_view);
		//New Intent and get the Extra token;
		Bundle extraBundle=getIntent().getExtras();
		// isEmpty is called on the extras directly, so the launching intent must carry a bundle;
		// an empty bundle leaves img_str null and label_str at its empty default.
		if (!extraBundle.isEmpty()) {
			img_str=extraBundle.getString(Global.PIC_PATH);
			label_str=extraBundle.getString(Global.LABEL_STR);
		}

		//Basic View elements
		setCache=new SetCache(getApplicationContext());
		imageView=(ImageView) findViewById(R.id.imageView);
		btn_send=(Button) findViewById(R.id.button_send);
		view_divide=findViewById(R.id.left_line);
		tv_Month=(TextView)findViewById(R.id.tv_month);
		tv_Day=(TextView)findViewById(R.id.tv_day);
		tv_Weekday=(TextView)findViewById(R.id.tv_weekday);
		subTextView=(TextView) findViewById(R.id.subtitle_view);
		tv_signature=(TextView) findViewById(R.id.tv_signature);

		// The label is filled here, but the same view is hidden further down, so it is not visible
		// on this screen.
		subTextView.setText(label_str);
		//Read Image
		imageView.post(new Runnable(){
			@Override
			public void run(){
				ReadImage();
			}
		});

		//Click event
		btn_send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShowShareMethodDialog();
			}
		});

		//set Wechat and Weibo
		regToWx();
		// Created once here and reused each time the Weibo entry of the share dialog is tapped.
		mWeiboShareAPI=WeiboShareSDK.createWeiboAPI(this, WeiBoContants.APP_KEY);
		//Typefaces
		Typeface type_signature=Typeface.createFromAsset(getAssets(), "fonts/akadora.ttf");
		//Hide the label, date and signature views
		subTextView.setVisibility(View.GONE);
		view_divide.setVisibility(View.GONE);
		tv_Month.setVisibility(View.GONE);
		tv_Day.setVisibility(View.GONE);
		tv_Weekday.setVisibility(View.GONE);
		tv_signature.setVisibility(View.GONE);

	}

	//Load Current date
	private void initDate(){
		String weekday="";
		int month,day,dayofWeek;
		//get typeface
		Typeface typeDate=Typeface.createFromAsset(getAssets(), "fonts/folksnormal.ttf");
		//Calendar
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		month=calendar.get(Calendar.MONTH);
		day=calendar.get(Calendar.DAY_OF_MONTH);
		dayofWeek=calendar.get(Calendar.DAY_OF_WEEK);
		switch (dayofWeek) {
		case 1:
			weekday="SUNDAY";
			break;
		case 2:
			weekday="MONDAY";
			break;
		case 3:
			weekday="TUESDAY";
			break;
		case 4:
			weekday="WEDNESDAY";
			break;
		case 5:
			weekday="THURSDAY";
			break;
		case 6:
			weekday="FRIDAY";
			break;
		case 7:
			weekday="SATURDAY";
			break;
		default:
			break;
		}
		//Month (Calendar.MONTH is zero-based)
		String MonthStr=String.valueOf(month+1);
		if (MonthStr.length()<2) {
			MonthStr="0"+MonthStr;
		}
		tv_Month.setText(MonthStr);
		tv_Month.setTextColor(Global.ColorScheme[2]);
		tv_Month.setAlpha(0.8f);
		//Day
		String DayStr=String.valueOf(day);
		if (DayStr.length()<2) {
			DayStr="0"+DayStr;
		}
		tv_Day.setText("/"+DayStr);
		tv_Day.setTextColor(Global.ColorScheme[2]);
		tv_Day.setAlpha(0.5f);
		//Weekday
		tv_Weekday.setText(weekday);
		tv_Weekday.setTextColor(Global.ColorScheme[2]);
		//Divide view
		view_divide.setBackgroundColor(Global.ColorScheme[2]);
		view_divide.setAlpha(0.8f);
		//set Typeface
		tv_Month.setTypeface(typeDate);
		tv_Day.setTypeface(typeDate);
		tv_Weekday.setTypeface(typeDate);

	}
	//Register Wechat
	private void regToWx() {
		// The same app id goes to createWXAPI and registerApp. Because this runs inside onCreate,
		// wxApi is set before any click on the send button can be handled.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

	}
	//Share Picture to Wechat
	private void wechatShare(int flag) {

		//Share photo
		WXImageObject imgObj=new WXImageObject();
		// The full image is handed to WeChat by file path; only the thumbnail below is sent as
		// bytes.
		imgObj.imagePath=img_str;
		WXMediaMessage msg=new WXMediaMessage(imgObj);

		byte[] bys;
		int thumbSize=THUMB_SIZE;
		//Shrink the thumb until it fits into 32 KB
		do {
			//Set thumb
			Bitmap bmp=BitmapFactory.decodeFile(img_str);
			// Each pass decodes the full file again and scales it to thumbSize wide, keeping the
			// aspect ratio. For example, a 3000x2000 photo at 150 gives a 150x100 thumb.
			Bitmap thumBmp=Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize*bmp.getHeight()/bmp.getWidth(), true);
			// The full-size decode is freed as soon as the thumb exists, so at most one large
			// bitmap is held per pass.
			bmp.recycle();
			bys=Util.bmpToByteArray(thumBmp, true);
			// The width shrinks by 50 after every try, e.g. 150, then 100, then 50, until the
			// encoded thumb is at most 32768 bytes. Every share starts again from THUMB_SIZE.
			thumbSize-=50;
		} while (bys.length>32*1024);
		msg.thumbData=bys;
		msg.description=label_str;

		SendMessageToWX.Req req=new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id, so consecutive requests
		// carry different ids.
		req.transaction=String.valueOf(System.currentTimeMillis());
		req.message=msg;
		// flag 0 sends to a single chat; any other value posts to the timeline.
		req.scene=flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;//分享到微信好友或朋友圈
		wxApi.sendReq(req);

	}
	//Read Image via InputStream
	private void ReadImage(){
		// i counts failed attempts and j is the sample size, and both rise after each
		// OutOfMemoryError, so at most four decodes run. For example, a 4000x3000 file decoded
		// with sample size 2 gives a 2000x1500 bitmap.
		int i=0,j=1;
		do {
			try {
				BitmapFactory.Options options=new BitmapFactory.Options();
				// RGB_565 stores two bytes per pixel instead of four, which halves the bitmap's
				// memory.
				options.inPreferredConfig=Bitmap.Config.RGB_565;
				options.inSampleSize=j;
				bitmap=BitmapFactory.decodeStream(new FileInputStream(new File(img_str)), null, options);
				imageView.setImageBitmap(bitmap);
				break;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A missing file ends the loop without a retry and leaves the image view unset.
				break;
			}
			catch (OutOfMemoryError e){
				//Retry with a larger sample size
				i++;
				j++;
			}
		} while (i<4);
	}
	//Show share dialog
	private void ShowShareMethodDialog(){
		// The dialog reports the tapped entry as an index: 0 is the photo-flow upload, 1 is Weibo,
		// 2 is a WeChat chat and 3 is the WeChat timeline. Any other index does nothing.
		final ShareToolDialog dialog=new ShareToolDialog(ActivitySharing.this, true);
		DialogListener dl=new DialogListener()
		{
			@Override
			public void SharePhotoByIndex(int index)
			{
				switch (index) {
				case 0:
					//漂流好友
					dialog.CloseDialog();
					shareToPhotoFlow();
					break;
				case 1:
					//分享到微博
					if (!mWeiboShareAPI.isWeiboAppInstalled()) {
						mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
							@Override
							public void onCancel() {

							}
						});
					}
					// checkEnvironment(true) gates the share, and the app is registered right
					// before the request is sent.
					if (mWeiboShareAPI.checkEnvironment(true)) {
						mWeiboShareAPI.registerApp();
						sendMultiMessage(true, true, false, false, false, false);
					}
					break;
				case 2:
					//分享到微信
					if (wxApi.isWXAppInstalled()) {
						wechatShare(0);
					}
					break;
				case 3:
					//分享到朋友圈
					if (wxApi.isWXAppInstalled()) {
						wechatShare(1);
					}
					break;
				default:
					break;
				}
			}
		};
		dialog.setListener(dl);
		dialog.OpenDialog();
	}
	//Share One star to the Photoflow
	private void shareToPhotoFlow(){
		GetEXIF exif=new GetEXIF(getApplicationContext());
		// Reads the picture's EXIF data into a map, which must hold an "orientation" entry for the
		// upload below.
		HashMap<String, Object> pic_info=exif.getEXIF(img_str, 0L);
		// A Handler created with no Looper argument binds to the thread that runs this method, so
		// handleMessage runs there and can show the toast.
		Handler handler_flow=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				Bundle b=msg.getData();
				GetResponse response=(GetResponse) (b.get(AppConstants.SOAP_RESPONSE));
				// Only a result of "1" counts as success; any other result passes silently.
				if (response.result.equals("1")) {
					Logger.e("send", "photo success");
					UIToast.showToast(ActivitySharing.this, "漂流照片发送成功",Gravity.CENTER,Toast.LENGTH_LONG);
				}
			}
		};
		String ori=pic_info.get("orientation").toString();//屏幕旋转角度
		//发送照片
		SendFlowPhoto sendFlowPhoto=new SendFlowPhoto( setCache.GetNumber(),img_str,label_str,ori,handler_flow);
		// start() begins the upload; its reply arrives later as a message to handler_flow.
		sendFlowPhoto.start();
	}
	//WeiBo share
	private TextObject getTextObj(){
		TextObject textObject=new TextObject();
		textObject.text=label_str;
		return textObject;
	}
	private ImageObject getImageObj(){
		ImageObject imagObject=new ImageObject();
		imagObject.imagePath=img_str;
		return imagObject;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_CANCELED with an empty intent and consumes the key. Other keys
		// return false, so they are reported as unhandled.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			//Return data to MainActivity by using an intent;
			Intent intent=new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		}
		return false;
	}
	/**
	 * 多条消息分享，目前只处理图片
	 *
	 * @param hasText
	 *            是否分享文本
	 * @param hasImage
	 *            是否分享图片
	 * @param hasWebpage
	 *            是否分享网页
	 * @param hasMusic
	 *            是否分享音乐
	 * @param hasVideo
	 *            是否分享视频
	 * @param hasVoice
	 *            是否分享声音
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
		if (hasImage) {
			// Only the image is attached, as a path built from img_str.
			weiboMessage.imageObject = getImageObj();
		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// As with WeChat, the current time in milliseconds is the transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		mWeiboShareAPI.sendRequest(request);
	}
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	@Override
	public void onResponse(BaseResponse baseResp) {

		// Code 0 shows a success toast, 1 a cancel toast and 2 a failure toast; any other code
		// shows nothing.
		switch (baseResp.errCode) {
		case 0:
			//成功
			UIToast.showToast(getApplicationContext(), "分享成功", Gravity.CENTER, Toast.LENGTH_SHORT);
			break;
		case 1:
			//取消
			UIToast.showToast(getApplicationContext(), "分享取消", Gravity.CENTER, Toast.LENGTH_SHORT);
			break;
		case 2:
			//失败
			UIToast.showToast(getApplicationContext(), "分享失败", Gravity.CENTER, Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}	
}
