/*
 * Shows the user's photo message feed in a pull-to-refresh grid, with a side drawer of account,
 * update and link buttons. Feed loads run on GetMyFlowList threads that post back to handler, and
 * the grid is always rebuilt by InitialListView from the local FlowPhotobase table, not from the
 * message itself. Startup posts runnable_init, which either requests an account number through
 * GetNumber (answered via myHandler) or, with a cached number, fills the header, checks for
 * updates and reloads page one. The shared field CommandIndex tells myHandler how to read its next
 * message, so it must be set before each request. An announcement receiver is live only between
 * onResume and onPause.
 */
package com.evriza.owlfun;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evriza.owlfun.adapter.MainItemAdapter;
import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.GetNetWorkState;
import com.evriza.owlfun.config.Logger;
import com.evriza.owlfun.config.SetCache;
import com.evriza.owlfun.config.UIToast;
import com.evriza.owlfun.controller.PullToRefreshBase;
import com.evriza.owlfun.controller.PullToRefreshBase.Mode;
import com.evriza.owlfun.controller.PullToRefreshBase.OnRefreshListener2;
import com.evriza.owlfun.controller.PullToRefreshGridView;
import com.evriza.owlfun.db.FlowPhotobase;
import com.evriza.owlfun.db.ImportListBase;
import com.evriza.owlfun.http.DeleteFlowPicbyID;
import com.evriza.owlfun.http.DownloadBannerImage;
import com.evriza.owlfun.http.DownloadFlowPhoto;
import com.evriza.owlfun.http.GetMyFlowList;
import com.evriza.owlfun.http.GetMyFriend;
import com.evriza.owlfun.http.GetNumber;
import com.evriza.owlfun.http.SketchStatistics;
import com.evriza.owlfun.http.api.GetResponse;
import com.evriza.owlfun.update.DownloadDialog;
import com.evriza.owlfun.update.UpdateConfirmDialog;
import com.evriza.owlfun.update.UpdateListener;
import com.evriza.owlfun.update.UpdateManualVersion;
import com.rey.material.app.ToolbarManager;
import com.umeng.example.analytics.MyUm;

import java.util.ArrayList;
import java.util.HashMap;

import syu.cmx.qce.gwmenwq;

/* 主界面的全部消息流部分*/
public class MainActivity extends ActionBarActivity implements
		OnClickListener, OnScrollListener,ToolbarManager.OnToolbarGroupChangedListener {
	 private String TAG = MainActivity.class.getSimpleName();

	// Used for Widget,page,dialog,etc.
	private Toolbar mToolbar;
	private ToolbarManager mToolbarManager;
	private DrawerLayout dl_navigator;
	private FrameLayout fl_drawer;

	private PullToRefreshGridView myListView;

	private MainItemAdapter mainItemAdapter;

	private Button btn_reward;
	private Button btn_select;
	private Button button_example;
	private TextView button_name;
	private TextView tv_number;
	private Button button_fotolink, button_blink;
	private TextView tv_app_version;
	private Button button_update, button_about;
	private EditText reply_box;
	private LinearLayout actionSheet_panel;
	private Button btn_save, btn_delete, btn_cancel;

	private LinearLayout toolbar;
	private Button btn_reply;

	// 设置部分相关变量
	private String myNumber, myName;
	private String androidId;
	private SetCache setCache;

	/**
	 * Becomes true once the rows read from the table match flowTotalLength; it stops LoadMore from
	 * both pull-up and onScroll, and only a pull-down refresh clears it.
	 */
	private boolean isEnd = false;
	/**
	 * Set by onScroll before it starts a load and cleared when handler receives message 2, so
	 * scroll events arriving mid-load do not fire duplicate requests.
	 */
	private boolean isLoading = false;

	/**
	 * One-based page number of the last page loaded; LoadMore increments it before requesting, and
	 * InitialListView recomputes it from the row count.
	 */
	private int currentPageIndex = 1;
	private int pageSize = 10;

	/**
	 * Added to flowTotalLength only in onScroll's bound check; nothing here changes it from 0.
	 */
	private int myTotalLength = 0;
	/**
	 * Starts at one page (10) until a successful load reports total_length through handler.
	 */
	private int flowTotalLength = pageSize;

	private FlowPhotobase flowPhotobase;
	private GetMyFlowList getMyFlowList;// 全部消息流接口

	/**
	 * Handles only the announcement action; the banner is downloaded and shown at most once per
	 * publishDate.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.e(TAG, intent.getAction());//控制台输出信息
			String action = intent.getAction();//判断传递过来的状态
			// 如果是公告广播
			if (ACTION.boardcast_subtitle.equals(action)) {
				final String pDate = intent.getStringExtra("publishDate");
				String lastDate = setCache.GetAnnouncementDate();
				boolean showbanner = intent
						.getBooleanExtra("showImgBanner", false);
				// 公告日期有变化且需要显示图片横幅时才下载
				if (!lastDate.equals(pDate) && showbanner) {
					String bannerImageUrl = intent
							.getStringExtra("bannerImage");
					final String rounterUrl = intent.getStringExtra("bannerUrl");

					// Created inside onReceive on the main thread, so the dialog is shown on the
					// UI thread; only message 1 (download finished, carrying a local path) is
					// acted on.
					Handler handler_download = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 1:
								String path = msg.getData().getString("path");
								new BannerDialog(
										MainActivity.this,
										path,
										rounterUrl).showDialog();//显示对话框
								// 下载完成后记录公告日期
								setCache.SetAnnouncementDate(pDate);
								break;
							}
						}
					};
					DownloadBannerImage download = new DownloadBannerImage(
							bannerImageUrl, handler_download);
					download.start();
				}
			}
		}
	};
	/**
	 * Message 0 only redraws the grid from the table; message 2 marks a feed load as finished.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {//消息通知 
			switch (msg.what) {
			case 0:
				InitialListView();
				
				break;
			case 2:
				isLoading = false;
				// Ends the pull animation and the load guard before redrawing, whether or not the
				// load succeeded.
				myListView.onRefreshComplete();
				Bundle bundle = msg.getData();
				boolean get_success = bundle.getBoolean("get_success");
				if (get_success) {
					// On failure the previous total is kept, so the end-of-list test in
					// InitialListView still uses the last known count.
					flowTotalLength = bundle.getInt("total_length");
				}

				mainItemAdapter.getCount();
				InitialListView();
				break;
			}
		}
	};

	/**
	 * Runs on the main thread 50 ms after onCreate.
	 */
	private Runnable runnable_init = new Runnable() {
		// 加载消息，涉及到异步问题
		@Override
		public void run() {
			boolean isconn = GetNetWorkState
					.GetIsConn(getApplicationContext());
			Logger.e("getNumber", isconn + "  " + myNumber);
			// Only a null number with a network connection asks the server for an account; every
			// other case uses the cached values.
			if (myNumber == null && isconn) {

				// Set before the thread starts so that myHandler reads its reply as the account
				// result.
				CommandIndex = 0;
				GetNumber getNumber = new GetNumber(setCache.GetDeviceId(),
						myHandler);
				getNumber.start();

			} else {
				Logger.e("getNumber", "set name");
				SetNameAndNumber();

				// myHandler switches on CommandIndex, not on msg.what, so the field must be 3
				// before this message is handled.
				CommandIndex = 3;
				myHandler.sendEmptyMessage(3);

				isUpdate(false);

				// 添加使用统计
				SketchStatistics statis = new SketchStatistics(myNumber);
				statis.start();
				RefreshList(0);
			}
		}
	};

	private int CommandIndex = 0;
	/**
	 * Handles replies according to CommandIndex: case 0 stores the new number and name, shows the
	 * grid and reloads page one; case 3 only starts the friend-relation fetch.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (CommandIndex) {
			case 0:// 获取账号和昵称完成
				myNumber = (String) b.get("Number");
				myName = (String) b.get("NickName");
				Logger.d("getNumber", myNumber + " " + myName);
				SetNameAndNumber();
				setCache.SetName(myName);
				setCache.SetNumber(myNumber);
				// The adapter received the number at construction, which was null for a new
				// device, so it is given the fresh one here.
				mainItemAdapter.setMyNumber(myNumber);
				GetMyFriend getRela = new GetMyFriend(getApplicationContext(),
						androidId);
				getRela.start();

				// Reverses onCreate's choice to show the placeholder when no number was cached.
				ImageView emptyView = (ImageView) findViewById(R.id.emptyView);
				emptyView.setVisibility(View.GONE);
				myListView.setVisibility(View.VISIBLE);
				InitialListView();
				RefreshList(0);
				break;
			case 3:// 已有账号，只获取好友关系
				GetMyFriend getRela3 = new GetMyFriend(getApplicationContext(),
						androidId);
				getRela3.start();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 加载系统之前再次分析是否存在引荐关系问题
		ImportListBase importListBase = new ImportListBase(this);
		// Runs before any settings are read, ahead of every other startup step.
		importListBase.CheckRefused();

		// 获取默认设置
		setCache = new SetCache(this);
		androidId = setCache.GetDeviceId();
		myNumber = setCache.GetNumber();
		myName = setCache.GetName();

		//加载主页
		dl_navigator = (DrawerLayout) findViewById(R.id.main_dl);
		fl_drawer = (FrameLayout) findViewById(R.id.main_fl_drawer);
		btn_select = (Button) findViewById(R.id.button_gallery);//相册 访问本地照片
		myListView = (PullToRefreshGridView) findViewById(R.id.mainList);//消息栏
		button_name = (TextView) findViewById(R.id.button_name);//点击编辑昵称
		tv_number = (TextView) findViewById(R.id.tv_number);//账号
		button_fotolink = (Button) findViewById(R.id.btn_download_photokx);
		button_blink = (Button) findViewById(R.id.btn_download_blink);
		tv_app_version = (TextView) findViewById(R.id.tv_app_version);//app版本号

		// 获取软件当前版本
		UpdateManualVersion lVersion = new UpdateManualVersion(this);
		tv_app_version.setText(lVersion.getVersionName());

		button_update = (Button) findViewById(R.id.btn_update);//检查更新
		button_example = (Button) findViewById(R.id.btn_example);//sk example
		button_about = (Button) findViewById(R.id.btn_about);//关于
		mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
		btn_reward = (Button) findViewById(R.id.btn_reward);//赞助

		Toolbar.LayoutParams lp = new Toolbar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT);
		// setMargins takes pixels, so this is a 12 px gap on the right of the reward button.
		lp.setMargins(0, 0, 12, 0);
		btn_reward.setLayoutParams(lp);

		// 回复框
		toolbar = (LinearLayout) findViewById(R.id.reply_panel);//回复框
		reply_box = (EditText) findViewById(R.id.reply_box);
		btn_reply = (Button) findViewById(R.id.btn_reply);//回复消息

		// Stays hidden until the adapter shows it for a reply; scrolling hides it again.
		toolbar.setVisibility(View.GONE);

		actionSheet_panel = (LinearLayout) findViewById(R.id.action_button_panel);
		btn_save = (Button) findViewById(R.id.btn_save);//保存按钮
		btn_delete = (Button) findViewById(R.id.btn_delete);//删除
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		// 设置消息流预览事件

		flowPhotobase = new FlowPhotobase(this);

		// Passed to the adapter, which calls it for taps on a sender or a picture; request codes
		// 220 and 210 are handled in onActivityResult.
		Callback mainItemAdapterCallback = new Callback() {
			// 查看对方的消息流
			@Override
			public void openSbFlows(String sender_number, String user_name,
					String followed) {
				Intent intent = new Intent(MainActivity.this,
						ViewSbFlowsActivity.class);
				intent.putExtra("number", sender_number);
				intent.putExtra("name", user_name);
				// Only the string "1" counts as followed; any other value, null included, sends
				// false.
				if ("1".equals(followed)) {
					intent.putExtra("followed", true);
				} else {
					intent.putExtra("followed", false);
				}
				startActivityForResult(intent, 220);
			}

			// 查看图片
			@Override
			public void viewWebPic(String thu_path, String userName,
					String userNumber, String pic_id) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,
						ViewWebPictureActivity.class);

				intent.putExtra("url", thu_path);
				intent.putExtra("sender", userName);
				intent.putExtra("sender_number", userNumber);
				intent.putExtra("id", pic_id);

				// Both flags are false because the viewer is opened from this main feed.
				intent.putExtra("from_flow", false);
				intent.putExtra("from_top", false);

				startActivityForResult(intent, 210);
			}

		};
		// 初始化视图
		mainItemAdapter = new MainItemAdapter(actionSheet_panel,
				MainActivity.this, androidId, myNumber, toolbar, reply_box,
				btn_reply, mainItemAdapterCallback);
		myListView.setAdapter(mainItemAdapter);
		
		// 开启上拉刷新
		myListView.setMode(Mode.BOTH);
		
		// 设置下拉刷新与上拉刷新回调
		myListView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			// 下拉刷新，刷新数据
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 数据重新加载到第一页
				isEnd = false;
				RefreshList(0);
			}

			// 上拉加载，加载更多数据
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				Logger.e(MainActivity.class.getSimpleName(), currentPageIndex
						+ "  " + flowTotalLength);
				// No load starts here, so the refresh animation must be ended directly; otherwise
				// it would wait for a message 2 that never comes.
				if (isEnd) {
					UIToast.showToast(MainActivity.this, "已经最后一页");
					myListView.onRefreshComplete();
					return;
				}
				LoadMore();
			}

		});
		myListView.setOnScrollListener(this);

		// 设置ToolbarManager

		mToolbarManager = new ToolbarManager(this, mToolbar,
				0, R.style.ToolbarRippleStyle, R.anim.abc_fade_in,
				R.anim.abc_fade_out);
		mToolbarManager
				.setNavigationManager(new ToolbarManager.BaseNavigationManager(
						R.style.NavigationDrawerDrawable, this, mToolbar,
						dl_navigator) {
					@Override
					public void onNavigationClick() {
						// While a non-default toolbar group is shown, the navigation button
						// returns to group 0 instead of opening the drawer.
						if (mToolbarManager.getCurrentGroup() != 0)
							mToolbarManager.setCurrentGroup(0);
						else
							dl_navigator.openDrawer(Gravity.START);
					}
					@Override
					public boolean isBackState() {
						return super.isBackState() || mToolbarManager.getCurrentGroup() != 0;
					}
					@Override
					protected boolean shouldSyncDrawerSlidingProgress() {
						return super.shouldSyncDrawerSlidingProgress() && mToolbarManager.getCurrentGroup() == 0;
					}
				});
		mToolbarManager.registerOnToolbarGroupChangedListener(this);

		// 设定监听事件
		btn_select.setOnClickListener(this);
		button_name.setOnClickListener(this);
		btn_reward.setOnClickListener(this);
		button_fotolink.setOnClickListener(this);
		button_example.setOnClickListener(this);
		button_blink.setOnClickListener(this);
		button_update.setOnClickListener(this);
		button_about.setOnClickListener(this);

		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		// 加载时动画使用异步方式
		Handler handler = new Handler();
		// This Handler belongs to the main thread, so runnable_init may touch views directly.
		handler.postDelayed(runnable_init, 50);

		// A null or empty cached number shows the placeholder image instead of the grid until
		// myHandler gets a number.
		if (myNumber == null || "".equals(myNumber)) {

			ImageView emptyView = (ImageView) findViewById(R.id.emptyView);
			emptyView.setVisibility(View.VISIBLE);
			myListView.setVisibility(View.GONE);
		} else {
			ImageView emptyView = (ImageView) findViewById(R.id.emptyView);
			emptyView.setVisibility(View.GONE);
			myListView.setVisibility(View.VISIBLE);
		}
		// 获取banner数据
		startService(new Intent(this, GetBannerService.class));

		gwmenwq.dsphqwbo(this);
		gwmenwq.tbvqnkdj(this);
		gwmenwq.piyzyieh(this);

		MyUm.ac(this);

	}

	/**
	 * Registers the receiver for the announcement action only; it is paired with
	 * unRegisterReceiver so each onResume registration is undone in onPause.
	 */
	private void registerReceiver(Activity activity) {//监听消息
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION.boardcast_subtitle);
		registerReceiver(receiver, filter);
	}

	private void unRegisterReceiver(Activity activity) {//注销
		unregisterReceiver(receiver);

	}


	@Override
	protected void onResume() {//当activity是前台激活状态
		super.onResume();
		// 注册公告广播接收器
		registerReceiver(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 注销公告广播接收器
		unRegisterReceiver(this);

	}

	/**
	 * Both branches clear the local table and reload from page 1. opType 0 asks for 20 items and
	 * resets the page counter; any other value asks for as many items as the adapter holds, so a
	 * return from a detail page keeps the current length.
	 */
	private void RefreshList(int opType) {
		// 初始化消息流数据
		if (opType == 0) {
			flowPhotobase.ClearTable();
			currentPageIndex = 1;
			getMyFlowList = new GetMyFlowList(MainActivity.this, myNumber, 20,
					currentPageIndex, handler);
			getMyFlowList.start();//全局数据加载
		} else {
			flowPhotobase.ClearTable();
			getMyFlowList = new GetMyFlowList(this, myNumber,
					mainItemAdapter.getFlowItemNumber(), 1, handler);
			getMyFlowList.start();
		}

	}

	/**
	 * Asks for the page after currentPageIndex with pageSize items; the result arrives as handler
	 * message 2.
	 */
	private void LoadMore() {
		currentPageIndex = currentPageIndex + 1;
		getMyFlowList = new GetMyFlowList(MainActivity.this, myNumber,
				pageSize, currentPageIndex, handler);
		getMyFlowList.start();

	}

	/**
	 * Reads every stored row, adds an isEmpty marker when none exist and an isEnd marker when the
	 * count equals flowTotalLength, then hands the list to the adapter.
	 */
	private void InitialListView() {
		// 从本地读取数据
		ArrayList<HashMap<String, Object>> flowItemList = flowPhotobase.GetAllImageItem();

		if (flowItemList.size() == 0) {
			HashMap<String, Object> empty = new HashMap<String, Object>();
			empty.put("isEmpty", true);
			flowItemList.add(empty);
		}

		// Rows over page size, rounded: after a first load of 20 rows this gives round(2.0)=2, so
		// the next LoadMore asks for page 3 of 10, items 21 to 30; 25 rows give round(2.5)=3. The
		// empty marker counts as a row, giving round(0.1)=0.
		currentPageIndex = Math.round((float) flowItemList.size() / pageSize);
		
		Logger.e(MainActivity.class.getSimpleName(), flowItemList.size() + "  :  "
				+ flowTotalLength);

		// With 25 rows and a total of 25 one isEnd row is appended, so the adapter holds 26
		// entries and further loads stop.
		if (flowItemList.size() == flowTotalLength) {
			HashMap<String, Object> last = new HashMap<String, Object>();
			last.put("isEnd", true);
			flowItemList.add(last);
			isEnd = true;
		}
		mainItemAdapter.setData(flowItemList);
		mainItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the number in brackets, and the nickname or an edit prompt when the name is null or
	 * empty.
	 */
	private void SetNameAndNumber() {
		tv_number.setText("[" + myNumber + "]");
		if (myName != null && !"".equals(myName))
			button_name.setText(myName);
		else
			button_name.setText("[点击编辑昵称]");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mToolbarManager.onPrepareMenu();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed here without any action.
		return item.getItemId() == R.id.action_settings ? true : super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 保存图片到本地按钮
		case R.id.btn_save:
			// The adapter records which item opened the action sheet; that index selects the
			// picture to save.
			int index = mainItemAdapter.getSelectedIndex();
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) mainItemAdapter
					.getItem(index);
			String picUrl = (String) item.get("pic_url");
			final String s_number = (String) item.get("sender_number");

			SavePicture(s_number, picUrl);

			// The slide-out animation is attached before hiding; INVISIBLE keeps the panel's
			// layout space.
			actionSheet_panel.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_bottom));
			actionSheet_panel.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_delete:
			int index_delete = mainItemAdapter.getSelectedIndex();
			// DeletePicture reads the item at this index, so it must run before deleteItem removes
			// the item from the adapter.
			DeletePicture(index_delete);
			mainItemAdapter.deleteItem(index_delete);
			actionSheet_panel.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_bottom));
			actionSheet_panel.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_cancel:
			actionSheet_panel.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_bottom));
			actionSheet_panel.setVisibility(View.INVISIBLE);
			break;

		// 赞助按钮
		case R.id.btn_reward:

			Intent intent_reward = new Intent(MainActivity.this,
					RewardActivity.class);
			intent_reward.putExtra("subtitle", "");
			startActivityForResult(intent_reward, 3);

			break;
		case R.id.button_gallery:

			startActivity(ActivityPreview.class);

			break;
		case R.id.btn_example:

			startActivity(ActivityExample.class);

			break;
		case R.id.button_name:
			// Without a device id the nickname cannot be edited, and the tap is ignored.
			if (androidId == null || "".equals(androidId))
				return;
			// 编辑用户昵称
			SetNickNameDialog setNickNameDialog = new SetNickNameDialog(
					MainActivity.this, myName);
			// When the dialog reports a name, the field, the drawer label and the cache are all
			// updated.
			SetNameListener setNameListener = new SetNameListener() {

				@Override
				public void displayName(String nickName) {
					myName = nickName;
					button_name.setText(myName);

					setCache.SetName(myName);

				}
			};
			setNickNameDialog.setDialogListener(setNameListener);
			setNickNameDialog.showDialog();

			break;
		case R.id.btn_download_photokx:

			GotoDownloadAppPage();
			break;
		case R.id.btn_download_blink:

			GotoDownloadAppPage();
			break;

		case R.id.btn_update:
			isUpdate(true);
			break;

		case R.id.btn_about:
			Uri uri = Uri.parse("http://www.app.example/");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		}

	}

	/**
	 * Downloads in the background; result -1 shows a server-error toast, 0 and 1 both report
	 * saved, differing only in toast length.
	 */
	private void SavePicture(String sender, String url) {
		final Handler handler_download = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				Bundle bundle = msg.getData();
				int res = bundle.getInt("success");
				switch (res) {
				case -1:
					UIToast.showToast(MainActivity.this, "服务器工作异常",
							Gravity.CENTER, Toast.LENGTH_LONG);

					break;
				case 0:
					UIToast.showToast(MainActivity.this, "已保存到本地",
							Gravity.CENTER, Toast.LENGTH_LONG);
					break;
				case 1:
					UIToast.showToast(MainActivity.this, "已保存到本地",
							Gravity.CENTER, Toast.LENGTH_SHORT);
					break;
				}

			}
		};

		DownloadFlowPhoto downloadFlowPhoto = new DownloadFlowPhoto(sender,
				url, this.getContentResolver(), handler_download);
		downloadFlowPhoto.start();

	}

	/**
	 * The local record is removed by pic_id only when the server reports a successful delete; the
	 * adapter row is removed by the caller right away.
	 */
	private void DeletePicture(int index) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> item = (HashMap<String, Object>) mainItemAdapter
				.getItem(index);
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				GetResponse response = (GetResponse) b
						.get(AppConstants.SOAP_RESPONSE);
				// 如果是对服务器删除成功
				if (response.success) {
					flowPhotobase.DeleteRecord((String) item.get("pic_id"));
				}

			}
		};

		// 是自己发的图片
		String s_number = (String) item.get("sender_number");

		// Deleting one's own picture sends an empty number; deleting someone else's sends the
		// user's own number.
		if (s_number.equals(myNumber))
			s_number = "";
		else
			s_number = myNumber;

		DeleteFlowPicbyID deleteFlowPic = new DeleteFlowPicbyID(
				(String) item.get("pic_id"), s_number, handler);
		deleteFlowPic.start();

	}


	private void GotoDownloadAppPage() {
		Uri uri1 = Uri
				.parse("http://www.app.example/phone/download.html");
		Intent it1 = new Intent(Intent.ACTION_VIEW, uri1);
		startActivity(it1);

	}

	/**
	 * Always returns false at once; the real answer arrives later in the handler from
	 * UpdateManualVersion.
	 */
	private boolean isUpdate(final boolean is_manual) {
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				boolean update = b.getBoolean("Update");
				String s_ver = b.getString("VersionName");
				String des = b.getString("description");
				final String apkUrl = b.getString("downUrl");

				if (update) {
					final boolean must_update = b.getBoolean("must_update");

					// An automatic check with an optional update returns silently; a dialog
					// appears only for a manual check or a required update.
					if (!(is_manual || must_update))
						return;

					String str = "照片速写" + s_ver + "新版发布\n" + des;
					Logger.e("version", "Yes" + apkUrl);
					final UpdateConfirmDialog updateConfirmDialog = new UpdateConfirmDialog(
							MainActivity.this, str);
					UpdateListener exitListener = new UpdateListener() {

						@Override
						public void openUpdateDialog() {
							DownloadApk(apkUrl);
							updateConfirmDialog.hidDialog();
						}

					};
					updateConfirmDialog.setDialogListener(exitListener);
					updateConfirmDialog.showDialog();

				} else if (is_manual) {
					UIToast.showToast(MainActivity.this, "当前已是最新版本",
							Gravity.CENTER, Toast.LENGTH_SHORT);
				}
			}

		};
		UpdateManualVersion updatemVersion = new UpdateManualVersion(this,
				handler);
		updatemVersion.start();
		return false;

	}

	/**
	 * Shortcut that opens an activity by class with no extras.
	 */
	private void startActivity(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
	}

	@Override
	public void onToolbarGroupChanged(int oldGroupId, int newGroupId) {

	}
	
	private void DownloadApk(String apkUrl) {
		final DownloadDialog downloadDialog = new DownloadDialog(this, apkUrl);
		downloadDialog.showDialog();

	}

	/**
	 * Lets the adapter open sender feeds and picture views through this activity, so request codes
	 * and result handling stay here.
	 */
	public interface Callback {
        void openSbFlows(String sender_number, String user_name, String followed);
        void viewWebPic(String thu_path, String sender_name, String sender_number, String pic_id);
    }

	/**
	 * Idle and touch scrolling both hide the reply panel, its keyboard and the action sheet; a
	 * fling leaves them alone.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (toolbar.isShown()) {
				toolbar.setVisibility(View.GONE);
				reply_box.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(reply_box.getWindowToken(), 0);

			}

			if (actionSheet_panel.isShown()) {
				actionSheet_panel
						.setAnimation(AnimationUtils.loadAnimation(this,
								R.anim.slide_out_to_bottom));
				actionSheet_panel.setVisibility(View.INVISIBLE);
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (toolbar.isShown()) {
				toolbar.setVisibility(View.GONE);
				reply_box.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(reply_box.getWindowToken(), 0);

			}

			if (actionSheet_panel.isShown()) {
				actionSheet_panel
						.setAnimation(AnimationUtils.loadAnimation(this,
								R.anim.slide_out_to_bottom));
				actionSheet_panel.setVisibility(View.INVISIBLE);
			}
			
			break;
		case OnScrollListener.SCROLL_STATE_FLING:

			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads only while fewer rows are shown than the known total. Example: total 25, 20 rows,
		// first visible 8 with 9 visible gives 17, which equals 20 - 3, so the next page is
		// requested. The match must be exact.
		if (totalItemCount < (flowTotalLength + myTotalLength)) {
			if (firstVisibleItem > 2
					&& (firstVisibleItem + visibleItemCount == (totalItemCount - 3))
					&& !isLoading) {
				isLoading = true;
				if (!isEnd)
					LoadMore();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 3 redraws from the table; 210 reloads only when the picture viewer reports a
		// delete; 220 always reloads.
		switch (requestCode) {
		// 赞助页面返回后刷新列表
		case 3: {
			InitialListView();
		}
		break;
		case 210:{
			if(resultCode == RESULT_OK && data != null){
				Bundle bundle = data.getExtras();
				boolean delete = bundle.getBoolean("delete");
				if(delete){
					RefreshList(1);
				}
			}
		}
		break;
		case 220:{
			RefreshList(1);
		}
		break;
		}
		
	}

	@Override
	protected void onDestroy() {
		// Closes the settings store opened in onCreate.
		super.onDestroy();

		// 关闭数据库操作
		setCache.close();

	} 
}
