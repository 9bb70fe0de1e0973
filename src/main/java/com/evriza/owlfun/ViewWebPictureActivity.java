/*
 * Shows one remote picture full screen and offers share, save and delete actions for it. onCreate
 * reads the URL and sender details from the intent extras and starts a background thread that
 * downloads and decodes the image, then posts message 1 to the main-thread handler, which fits and
 * centres the bitmap through a matrix. onTouch feeds every touch to a matrix-based drag/pinch
 * handler and to a GestureDetector: a single tap hides the action bar or closes the screen, and a
 * long press slides the bar in. The share paths need a local file: img_str starts equal to path,
 * and while the two are equal DownloadFlowPhoto runs first and the returned local path replaces
 * img_str, so later shares skip the download.
 */
package com.evriza.owlfun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evriza.owlfun.adapter.DialogListener;
import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.GetEXIF;
import com.evriza.owlfun.config.Global;
import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.config.SetCache;
import com.evriza.owlfun.config.UIToast;
import com.evriza.owlfun.config.WeiBoContants;
import com.evriza.owlfun.db.FlowPhotobase;
import com.evriza.owlfun.http.DeleteFlowPicbyID;
import com.evriza.owlfun.http.DownloadFlowPhoto;
import com.evriza.owlfun.http.SendFlowPhoto;
import com.evriza.owlfun.http.api.GetResponse;
import com.sina.weibo.sdk.api.ImageObject;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Acts as the image view's touch listener and as the Weibo share callback; the Weibo share API
 * created in onCreate delivers results to onResponse.
 */
public class ViewWebPictureActivity extends Activity implements View.OnTouchListener,IWeiboHandler.Response{
	
	private ImageView mImageView;
	private String path;
	private LinearLayout action_bar;
	private Button btn_share;
	private Button btn_save;
	private Button btn_delete;
	private Button btn_cancel;
	private Button btn_back;
	/**
	 * matrix is the live transform; savedMatrix is a snapshot taken when a gesture starts, so each
	 * MOVE rebuilds the full offset or ratio from the snapshot instead of adding small steps.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private FlowPhotobase flowPhotobase;
	private int contentW;
	private int contentH;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * One of NONE, DRAG or ZOOM, set by onTouch on pointer down and up events and read on each
	 * MOVE.
	 */
	int mode = NONE;
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger distance when the second pointer went down; it is the divisor of the zoom ratio, so
	 * ZOOM is entered only when it exceeds 10 px.
	 */
	float oldDist = 1f;
	private GestureDetector gestureDetector;
	private SharedPreferences sharedPreferences;
	private String SETTING_PREF = "Setting_Pref";
	private String set_number = "my_number";
	private String set_androidId = "my_androidId";
	private String sender;
	private String sender_number;
	private String id;
	/**
	 * Written by the download thread before it sends message 1 and read by the handler after that
	 * message arrives, so the handler never sees it unset.
	 */
	private Bitmap bitmap;
	/**
	 * Size of the decoded bitmap after sampling, set in handler case 1 and used by the zoom pivot
	 * test.
	 */
	private int primaryW;
	private int primaryH;
	private String machineID;
	private String to_machineID;
	private String myNumber;
	private IWXAPI wxApi; 
	private ProgressDialog progressDialog = null;
	/**
	 * Replaced by the fit-to-screen scale once the bitmap is shown.
	 */
	private float scaleMin = 1.0f;
	private SetCache setCache;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_single_pic);
		// Without extras, path stays null; new URL(null) then throws MalformedURLException, an
		// IOException, so the loader only prints the trace and the placeholder stays.
		Bundle mBundle = this.getIntent().getExtras();
		if (mBundle != null) {
			path = mBundle.getString("url");
			sender = mBundle.getString("sender");
			sender_number = mBundle.getString("sender_number");
			id = mBundle.getString("id");
		}
		// Set before any handler runs, since the download handlers toast through mContext.
		mContext = this;
		setCache = new SetCache(this);
		machineID = setCache.GetDeviceId();
	    myNumber = setCache.GetNumber();
	    
	    // While img_str equals path, no local copy exists yet; each share method tests this
	    // equality to decide whether to download first.
	    img_str = path;
	    
		// Replaces the instance built above with one on the application context; machineID and
		// myNumber were already read from the first instance.
		setCache = new SetCache(getApplicationContext());
		flowPhotobase = new FlowPhotobase(this);
	    // Display size acts as the viewport for the fit scale in the handler and for the zoom
	    // pivot test.
	    this.contentW = getWindowManager().getDefaultDisplay().getWidth();
	    this.contentH = getWindowManager().getDefaultDisplay().getHeight();
		mImageView = (ImageView) findViewById(R.id.imgView);
		action_bar = (LinearLayout) findViewById(R.id.action_panel);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_back = (Button) findViewById(R.id.btn_back);
		// CENTER shows the placeholder unscaled; handler case 1 switches to MATRIX once the real
		// bitmap is set.
		mImageView.setScaleType(ImageView.ScaleType.CENTER);
		action_bar.setVisibility(View.INVISIBLE);
		btn_share.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				ShowShareMethodDialog();
			}
		});
		btn_save.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				SavePicture();
			}
		});
		btn_delete.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				DeletePicture();
			}
		});
		btn_cancel.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				action_bar.setAnimation(AnimationUtils.loadAnimation(ViewWebPictureActivity.this, 
						R.anim.slide_out_to_bottom));
				action_bar.setVisibility(View.INVISIBLE);
			}
		});
		btn_back.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Matrix mt = mImageView.getImageMatrix();  
		mImageView.setImageMatrix(mt);
		mImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loading));
		mImageView.setOnTouchListener(this);
		mImageView.setLongClickable(true);
	    // Receives every event from onTouch; onDown returns true so onTouch returns true on
	    // ACTION_DOWN and the view keeps receiving the rest of the gesture.
	    gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener(){
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
			@Override
			public void onShowPress(MotionEvent e) {
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// With the bar shown, a tap only hides it; with the bar hidden, the tap closes the
				// activity.
				if (action_bar.isShown()) {
					action_bar.setAnimation(AnimationUtils.loadAnimation(ViewWebPictureActivity.this, 
							R.anim.slide_out_to_bottom));
					action_bar.setVisibility(View.INVISIBLE);
				}else {
					finish();
				}
				return true;
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return true;
			}
			@Override
			public void onLongPress(MotionEvent e) {
				action_bar.setAnimation(AnimationUtils.loadAnimation(ViewWebPictureActivity.this, 
						R.anim.slide_in_from_bottom));
				action_bar.setVisibility(View.VISIBLE);
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return true;
			}  
	    });
	    
	    
	    // Network and decoding run off the main thread; the result reaches the UI only through
	    // handler message 1.
	    new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(5000);
					InputStream inputStream = conn.getInputStream();
					byte[] data = readInputStream(inputStream);
					inputStream.close();
					conn.disconnect();
					// Approximate megabytes: 1,500,000 bytes gives 1500 / 1024 ≈ 1.46, over 1, so
					// decoding starts at sample size 2 (half width and height).
					float size = data.length/1000f/1024f;
					int i;
					if (size > 1) {
						i = 2;
					} else {
						i = 1;
					}
					// Retry decoding with a larger sample size on failure or out of memory
					while (true) {
						try {
							InputStream is = new ByteArrayInputStream(data);
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inSampleSize = i;
							SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, opt));
							bitmap = softRef.get();
							if (null != bitmap) {
								break;
							}
							// A null decode and an OutOfMemoryError both raise the sample size;
							// the loop stops once i reaches 4, so starting at 1 it tries 1, 2 and
							// 3, and starting at 2 it tries 2 and 3.
							i++;
						} catch (OutOfMemoryError e) {
							i++;
						}
						if (i >= 4) {
							break;
						}
					}
					// Message 1 is sent only when a bitmap was decoded. Otherwise, as on an
					// IOException, the loading image stays.
					if (bitmap != null) {
						handler.sendEmptyMessage(1);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }).start();
		// Shown only by the WeChat path and dismissed in its download handler or in
		// sendReqToWeiXin.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("拼命传送图片ing");
		// Registers with WeChat here, so wxApi exists before any share option can call
		// isWXAppInstalled.
		regToWx();
		
		// The Weibo API object is created here; registerApp is called only at share time, after
		// checkEnvironment passes.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WeiBoContants.APP_KEY);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Reads until read returns -1, in 1 KB chunks, keeping the whole body in memory with no size
	 * limit; the caller closes the input stream.
	 */
	public static byte[] readInputStream(InputStream inputStream) throws IOException{
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		return bos.toByteArray();
	}
	
	/**
	 * Maps the dialog's index to a target: 0 opens the in-app user picker, 1 Weibo, 2 and 3 WeChat
	 * with scene 0 or 1; any other index does nothing.
	 */
	private void ShowShareMethodDialog() {
		ShareToolDialog dialog = new ShareToolDialog(this,false);
		DialogListener dialogListener = new DialogListener() {
			@Override
			public void SharePhotoByIndex(int index) {
				switch (index) {
				case 0:
					shareToPhotokx();
					break;
				case 1:  
					// When the Weibo app is missing, a download listener is registered; the share
					// itself proceeds only if checkEnvironment(true) returns true.
					if(!mWeiboShareAPI.isWeiboAppInstalled()) {
						mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() { 
							@Override
							public void onCancel() {
							}
						});
					}
					
					if (mWeiboShareAPI.checkEnvironment(true)) { 
						mWeiboShareAPI.registerApp(); 
						sendMultiMessage(false, true, false, false, false, false); 
					}
			        break;
				case 2:
					// If WeChat is not installed, the tap does nothing, with no message.
					if(wxApi.isWXAppInstalled()) {
						wechatShare(0);
		    		}
					break;
				case 3:  
					if(wxApi.isWXAppInstalled()) { 
						wechatShare(1);
		    		}  
					break;
				default:
					break;
				}
			}
		};
		dialog.setListener(dialogListener);
		dialog.OpenDialog();
	}
	
	/**
	 * Makes sure a local file exists before opening the user picker, downloading it first when
	 * img_str still holds the remote URL.
	 */
	private void shareToPhotokx() {
		if (img_str.equals(path)) {
			// Created on the main thread, so DownloadFlowPhoto's results are handled there; result
			// 1 carries the local file under "path", while -1 and 0 both show the same toast.
			Handler handler_download = new Handler () {
				@Override
				public void handleMessage(Message msg){
					Bundle b = msg.getData();
					int res = b.getInt("success");
					switch (res) {
					case 1:
						img_str = b.getString("path");
						sendReqToPhotokx();
						break;
					case -1:
						UIToast.showToast(mContext, "啊呀，图片有点肥");
						break;
					case 0:
						UIToast.showToast(mContext, "啊呀，图片有点肥");
						break;
					default:
						break;
					}
				}
			};
			DownloadFlowPhoto downloadFlowPhoto = new DownloadFlowPhoto(sender, path, mContext.getContentResolver(), handler_download);
	    	downloadFlowPhoto.start();
		}else {
			sendReqToPhotokx();
		}
	}
	
	/**
	 * Passes the local file path and the label, an empty string unless changed, to ActivityUsers.
	 */
	private void sendReqToPhotokx() {
		Intent intent_share = new Intent(this, ActivityUsers.class);
		intent_share.putExtra(Global.PIC_PATH, img_str);
		intent_share.putExtra(Global.LABEL_STR, label_str);
		startActivity(intent_share);
	}
	
	@SuppressWarnings("unused")
	private void shareToPhotoFlow() {
		HashMap<String,Object> pic_info = new GetEXIF(getApplicationContext()).getEXIF(img_str, 0L);
		Handler handler_flow = new Handler(){
			@Override
			public void handleMessage(Message msg) { 
			    Bundle b = msg.getData(); 
			    GetResponse response  = (GetResponse) b.get(AppConstants.SOAP_RESPONSE);
		        if (response.result.equals("1")) {
		        	Logger.e("send", "photo success");
		        	UIToast.showToast(ViewWebPictureActivity.this, "漂流照片发送成功", Gravity.CENTER, Toast.LENGTH_LONG);
				}
			}
		};
		String ori = pic_info.get("orientation").toString();
		SendFlowPhoto sendFlowPhoto = new SendFlowPhoto(setCache.GetNumber(), img_str, label_str, ori, handler_flow);
		sendFlowPhoto.start();
	}
	
	
	private IWeiboShareAPI mWeiboShareAPI;
	
	/**
	 * Runs once from onCreate; sendReq and isWXAppInstalled rely on this registration.
	 */
	private void regToWx() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	/**
	 * Starting thumbnail width in pixels for WeChat; each share begins from it.
	 */
	private int THUMB_SIZE = 150;
	
	/**
	 * The progress dialog is shown first, so it stays up during the optional download and is
	 * dismissed on results 0 and -1 or in sendReqToWeiXin.
	 */
	private void wechatShare(final int shareType) { 
		progressDialog.show();
		if (img_str.equals(path)) {
			Handler handler_download = new Handler () {
				@Override
				public void handleMessage(Message msg){
					Bundle b = msg.getData();
					int res = b.getInt("success");
					switch (res) {
					case 1:
						img_str = b.getString("path");
						sendReqToWeiXin(shareType);
						break;
					case -1:
						progressDialog.dismiss();
						UIToast.showToast(mContext, "啊呀，图片有点肥");
						break;
					case 0:
						progressDialog.dismiss();
						UIToast.showToast(mContext, "啊呀，图片有点肥");
						break;
					default:
						break;
					}
				}
			};
			DownloadFlowPhoto downloadFlowPhoto = new DownloadFlowPhoto(sender, path, mContext.getContentResolver(), handler_download);
	    	downloadFlowPhoto.start();
		}else {
			sendReqToWeiXin(shareType);
		}
	}
	
	private void sendReqToWeiXin(final int shareType) {
    	WXImageObject imgObj = new WXImageObject();   
        imgObj.imagePath = img_str; 
          
        WXMediaMessage msg = new WXMediaMessage(); 
        msg.mediaObject = imgObj;
        
        byte[] bys;
        int thumbSize = THUMB_SIZE;
        // Decodes the full local file at once to build the thumbnail; a null result goes straight
        // to the placeholder branch.
        Bitmap bmp = BitmapFactory.decodeFile(img_str);  
        // Shrink the thumbnail until it fits the 32 KB limit, falling back to the placeholder image
        do {
        	if (bmp != null && bmp.getHeight() > 0 && bmp.getWidth() > 0) {
        		// Height keeps the aspect ratio: a 1000×750 bitmap at width 150 gives ceil(112.5)
        		// = 113.
        		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, (int)Math.ceil(thumbSize * bmp.getHeight() * 1.0f / bmp.getWidth()), true);  
        		bys = Util.bmpToByteArray(thumbBmp, true);
        		// Every share starts again from THUMB_SIZE.
        		thumbSize -= 20;
        		// Widths 150, 130, … 10 are tried; after the pass at width 10 the width drops to
        		// -10, so the placeholder image is used instead.
        		if (thumbSize <= 0) {
        			Bitmap thumb_bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.loading);
        			bys = Util.bmpToByteArray(thumb_bitmap, true);
        			break;
        		}
        		if (bys.length <= 32768) {  
        			break;
        		}
        	}else {
        		Bitmap  thumb_bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.loading);
        		bys = Util.bmpToByteArray(thumb_bitmap, true);
        		break;				
			}
        }while (true);
        // The full-size bitmap is only needed for thumbnails, so it is recycled before the request
        // is built.
        if (bmp != null) {
        	bmp.recycle();
        }
        msg.thumbData = bys;
        
        
        SendMessageToWX.Req req = new SendMessageToWX.Req(); 
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg; 
        // scene is 0 or 1, chosen by dialog index 2 or 3.
        req.scene = shareType;
        progressDialog.dismiss();
        wxApi.sendReq(req);
    }
	
	
	private Context mContext;
	private Bitmap thumb_bitmap;
	private String img_str = "";
	private String label_str = "";
	private float scale_sum = 1.0f;
	private float start_scale_sum = 1.0f;
	
    /**
     * Makes a request id from the type followed by the current millisecond clock, or the clock
     * alone when type is null.
     */
    private String buildTransaction(final String type) { 
    	
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
    }  
    
    /**
     * Only hasImage is read; the other flags have no effect, and with hasImage false nothing is
     * sent.
     */
    private  void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        if (hasImage) {
			if (img_str.equals(path)) {
				Handler handler_download = new Handler () {
					@Override
					public void handleMessage(Message msg){
						Bundle b = msg.getData();
						int res = b.getInt("success");
						switch (res) {
						case 1:
							img_str = b.getString("path");
							sendReqToWeibo();
							break;
						case -1:
							UIToast.showToast(mContext, "啊呀，图片有点肥");
							break;
						case 0:
							UIToast.showToast(mContext, "啊呀，图片有点肥");
							break;
						default:
							break;
						}
					}
				};
				DownloadFlowPhoto downloadFlowPhoto = new DownloadFlowPhoto(sender, path, mContext.getContentResolver(), handler_download);
		    	downloadFlowPhoto.start();
			}else {
				sendReqToWeibo();
			}
        }
	}
    
    
    /**
     * Weibo receives the image by local file path, so img_str must already hold the downloaded
     * file; the transaction id is the millisecond clock.
     */
    private void sendReqToWeibo() {
    	WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = img_str;
        weiboMessage.imageObject = imageObject;
        
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        mWeiboShareAPI.sendRequest(request);
    }
    
    /**
     * Runs a fresh download on each tap, whatever img_str holds, and does not store the returned
     * path.
     */
    private void SavePicture() {
		mContext = this;
		Handler handler_download = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				int res = b.getInt("success");
				switch (res) {
				// Results 1 and 0 show the same text and differ only in how long the toast shows.
				// Result -1 reports a server error.
				case 1:
					UIToast.showToast(mContext, "已保存到本地", Gravity.CENTER, Toast.LENGTH_SHORT);
					break;
				case 0:
					UIToast.showToast(mContext, "已保存到本地", Gravity.CENTER, Toast.LENGTH_LONG);
					break;
				case -1:
					UIToast.showToast(mContext, "服务器工作异常", Gravity.CENTER, Toast.LENGTH_LONG);
					break;
				default:
					break;
				}
			}
		};
		DownloadFlowPhoto downloadFlowPhoto = new DownloadFlowPhoto(sender, path, mContext.getContentResolver(), handler_download);
    	downloadFlowPhoto.start();
	}
	
	/**
	 * Deletes on the server first; only when the response reports success does it remove the local
	 * record, return RESULT_OK with "delete" = true and close.
	 */
	private void DeletePicture() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				GetResponse response = (GetResponse) b.get(AppConstants.SOAP_RESPONSE);
				if (response.success) {
					flowPhotobase.DeleteRecord(id);
					Intent intent = new Intent();
					intent.putExtra("delete", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		};
		// number is sent as empty when the picture's sender is this user, otherwise this user's
		// own number is sent.
		String number = sender_number;
		if (number.equals(myNumber)) {
			number = "";
		}else {
			number = myNumber;
		}
		DeleteFlowPicbyID deleteFlowPic = new DeleteFlowPicbyID(id, number, handler);
		deleteFlowPic.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			Logger.d("Infor", "多点操作");
		}
		switch(event.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			// Starts from the matrix the view currently shows, so a drag continues from the
			// present position and zoom.
			matrix.set(mImageView.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			Logger.d("Infor", "触摸了...");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if(oldDist > 10f){
				Logger.d("Infor", "oldDist" + oldDist);
				savedMatrix.set(matrix);
				// Zoom ratios during this pinch are applied on top of the total zoom reached
				// before it.
				start_scale_sum = scale_sum;
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends drag and zoom; the remaining finger moves nothing until a
			// new ACTION_DOWN.
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Ratio against the snapshot: fingers moving from 200 px to 300 px apart give
					// 1.5, and scale_sum becomes start_scale_sum × 1.5.
					float scale = newDist / oldDist;
					float original_scale = scale_sum;
					scale_sum = start_scale_sum * scale;
					if (scale_sum < scaleMin) {
					}
					float max_scale_x = contentW / (primaryW * original_scale);
					float max_scale_y = contentH / (primaryH * original_scale);
					Logger.e("scale" + scaleMin, scale + " " + scale_sum );
					// Pivot choice: pinch midpoint only when the bitmap size times scale_sum
					// exceeds the screen in both axes, else screen centre; a 1000×750 bitmap at
					// 1.5 on a 1080×1920 screen gives 1500 > 1080 but 1125 < 1920, so the centre
					// is used.
					if (primaryW*scale_sum > contentW && primaryH*scale_sum > contentH) {
						matrix.postScale(scale, scale, mid.x, mid.y);
					} else {
						matrix.postScale(scale,scale,contentW/2,contentH/2);
					}
				}
			}
			break;
		}
		// Applied after every event, including ones that left the matrix unchanged.
		mImageView.setImageMatrix(matrix);
		// The detector's result becomes the listener's result, so taps and long presses still work
		// while dragging.
		return gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Euclidean distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50; needs two
	 * pointers, which holds on POINTER_DOWN and in ZOOM.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	/**
	 * Writes the midpoint of pointers 0 and 1 into point, which is reused as the zoom pivot.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Created with the activity on the main thread, so case 1 runs there and may touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				primaryW = bitmap.getWidth();
				primaryH = bitmap.getHeight();
				float scaleW = (float)contentW / primaryW;
				float scaleH = (float)contentH / primaryH;
				float scale;
				// Fit scale is the smaller ratio: a 2000×1500 bitmap on 1080×1920 gives 0.54 and
				// 1.28, so 0.54 and a 1080×810 image.
				if (scaleW < scaleH) {
					scale = scaleW;
				}else {
					scale = scaleH;
				}
				// Centring offsets in screen pixels; the example above gives X = 0 and Y = (1920 -
				// 810) / 2 = 555.
				float componentX = (contentW - primaryW * scale)/2.0f;
				float componentY = (contentH - primaryH * scale)/2.0f;
				mImageView.setImageBitmap(bitmap);
				// Scale is posted before the translation so the offsets are not themselves scaled.
				matrix.postScale(scale, scale);
				matrix.postTranslate(componentX, componentY);
				scaleMin = scale;
				mImageView.setScaleType(ImageView.ScaleType.MATRIX);
				mImageView.setImageMatrix(matrix);
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onResponse(BaseResponse baseResp) {
		// errCode 0, 1 and 2 show success, cancel and failure toasts; any other code shows
		// nothing.
		switch (baseResp.errCode) { 
        case 0: 
        	UIToast.showToast(getApplicationContext(), "分享成功", Gravity.CENTER, Toast.LENGTH_SHORT);
            break; 
        case 1: 
        	UIToast.showToast(getApplicationContext(), "分享取消", Gravity.CENTER, Toast.LENGTH_SHORT);
            break; 
        case 2: 
        	UIToast.showToast(getApplicationContext(), "分享失败", Gravity.CENTER, Toast.LENGTH_SHORT);
            break; 
        default:
        	break;
		}
	}
}
