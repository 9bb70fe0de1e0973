/*
 * Shows one user's shared photo stream in a pull-to-refresh grid and lets the viewer follow or
 * unfollow that user, reply to a photo, and save or remove a photo. Network calls run as started
 * threads that report back through Handlers. List results land in the FlowSbPhotobase table, and
 * SetView re-reads the whole table into the adapter. action_type records which list request is
 * pending and follow_type which follow request, so one request of each kind is expected at a time.
 * The adapter reaches back through ToolbarCallback to open the reply bar or action sheet, and
 * lastId and currentIndex remember the photo those panels act on.
 */
package com.evriza.owlfun;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evriza.owlfun.adapter.FlowSbDetailAdapter;
import com.evriza.owlfun.config.AppConstants;
import com.evriza.owlfun.config.GetNetWorkState;
import com.evriza.owlfun.config.SetCache;
import com.evriza.owlfun.config.UIToast;
import com.evriza.owlfun.controller.PullToRefreshBase;
import com.evriza.owlfun.controller.PullToRefreshBase.OnRefreshListener2;
import com.evriza.owlfun.controller.PullToRefreshGridView;
import com.evriza.owlfun.db.FlowSbPhotobase;
import com.evriza.owlfun.http.AddFlowCommend;
import com.evriza.owlfun.http.CancelFollowUser;
import com.evriza.owlfun.http.DownloadFlowPhoto;
import com.evriza.owlfun.http.FollowUser;
import com.evriza.owlfun.http.GetSbFlowList;
import com.evriza.owlfun.http.api.GetResponse;
import com.evriza.owlfun.tools.FormatterTime;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens both to its own buttons and to grid scrolling, which drives the load-more button and
 * closes the open panels.
 */
public class ViewSbFlowsActivity extends Activity implements OnClickListener,
		OnScrollListener {

	/**
	 * myNumber and myName come from readPreference; userNumber, userName and is_followed come from
	 * the launching intent.
	 */
	private String myNumber;
	private String myName;
	private String userNumber;
	private String userName;
	private boolean is_conn;
	/**
	 * Id of the photo the reply bar was last opened for; it becomes the target of the
	 * AddFlowCommend request.
	 */
	private String lastId;
	private Context mContext;
	private FlowSbDetailAdapter flowSbDetailAdapter;
	private FlowSbPhotobase flowSbPhotobase;
	private Button btn_back;
	private Button btn_follow;
	private Button btn_more;
	private boolean is_followed = false;
	private LinearLayout toolbar;
	private EditText reply_box;
	private Button btn_reply;
	/**
	 * Passed to the adapter so taps inside grid items can open the reply bar or the action sheet
	 * here.
	 */
	private ToolbarCallback callback = new ToolbarCallback() {
		@Override
		public void showTextBox(String curID, String sender) {
			ReplyMessage(curID, sender);
		}

		@Override
		public void showActionSheet(int index) {
			showActionSheetPanel(index);
		}
	};
	private LinearLayout actionSheet_panel;
	private Button btn_save;
	private Button btn_delete;
	private Button btn_cancel;
	/**
	 * Page counter: RefreshList resets it to 1, PullUpToLoad increments it before each request.
	 */
	private int currentPageIndex = 1;
	/**
	 * Total photo count reported by the server, compared with the adapter count to decide whether
	 * more pages exist; with 25 in total and 10 loaded, a pull up requests page 2.
	 */
	private int total_length = 0;
	private int action_type = 0;
	private int follow_type = 0;
	/**
	 * These values must stay equal to the case labels in flow_handler (3, 4) and myHandler (1, 2),
	 * which switch on literals.
	 */
	private int ACTION_GET_IMG = 0;
	private int ACTION_FOLLOW = 1;
	private int ACTION_un_FOLLOW = 2;
	private int ACTION_GET_SB_FLOW = 3;
	private int ACTION_PULL_TO_LOAD = 4;
	private Handler flow_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Dispatch is by the action_type field, not by the message, so the result is read as
			// whichever list request was started last. Case 3 matches ACTION_GET_SB_FLOW and
			// case 4 matches ACTION_PULL_TO_LOAD.
			switch (action_type) {
			case 3:
				if (data != null) {
					total_length = data.getInt("total_length");
				}
				SetView();
				mPullRefreshGridView.onRefreshComplete();
				break;
			case 4:
				// Taken before SetView reloads the table, so it points at the first newly appended
				// item: with 10 items before page 2 arrives, the grid scrolls to position 10.
				int index = flowSbDetailAdapter.getCount();
				SetView();
				mPullRefreshGridView.onRefreshComplete();
				gridView.smoothScrollToPosition(index);
				break;
			default:
				break;
			}
		}
	};
	private GetSbFlowList getSbFlowList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ones_flow_layout);
		mContext = this;
		Bundle bs = this.getIntent().getExtras();
		// The extras must carry number and name, because userName and userNumber are dereferenced
		// further down without a check.
		if (!bs.isEmpty()) {
			userNumber = bs.getString("number");
			userName = bs.getString("name");
			is_followed = bs.getBoolean("followed");
		}
		readPreference();
		is_conn = network_is_on();
		flowSbPhotobase = new FlowSbPhotobase(this);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.flow_list);
		gridView = mPullRefreshGridView.getRefreshableView();
		btn_back = (Button) findViewById(R.id.btn_back);
		TextView page_title = (TextView) findViewById(R.id.page_title);
		String user_name;
		// An empty sender name is shown with a fixed placeholder title.
		if (userName.equals(""))
			user_name = "佚名";
		else
			user_name = userName;
		page_title.setText(FormatterTime.StringFormatter(user_name) + "的照片漂流");
		btn_follow = (Button) findViewById(R.id.btn_follow);
		toolbar = (LinearLayout) findViewById(R.id.reply_panel);
		reply_box = (EditText) findViewById(R.id.reply_box);
		btn_reply = (Button) findViewById(R.id.btn_reply);
		actionSheet_panel = (LinearLayout) findViewById(R.id.action_button_panel);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		toolbar.setVisibility(View.GONE);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setVisibility(View.GONE);
		// On the viewer's own stream the follow button is hidden; otherwise its text reflects the
		// follow state passed in.
		if (userNumber.equals(myNumber))
			btn_follow.setVisibility(View.GONE);
		else {
			if (is_followed)
				btn_follow.setText("取消关注");
			else
				btn_follow.setText("关注");
			btn_follow.setVisibility(View.VISIBLE);
		}
		flowSbDetailAdapter = new FlowSbDetailAdapter(this, myNumber,
				userNumber, callback);

		gridView.setAdapter(flowSbDetailAdapter);
		gridView.setOnScrollListener(this);

		// Both directions are enabled: pulling down reloads from page 1, pulling up fetches the
		// next page.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshGridView
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (network_is_on()) {
							RefreshList();
						} else {
							mPullRefreshGridView.onRefreshComplete();
							UIToast.showToast(ViewSbFlowsActivity.this,
									"网络不给力");
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// More pages are requested only while the adapter holds fewer items than
						// total_length; the indicator is closed right away, and flow_handler
						// closes it again when a result arrives.
						if (flowSbDetailAdapter.getCount() < total_length)
							PullUpToLoad();
						else
							UIToast.showToast(ViewSbFlowsActivity.this,
									"已经拉到底部", Gravity.BOTTOM, Toast.LENGTH_LONG);
						mPullRefreshGridView.onRefreshComplete();
					}
				});
		btn_back.setOnClickListener(this);
		btn_follow.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_reply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			SavePicture();
			actionSheet_panel.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_bottom));
			actionSheet_panel.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_delete:
			DeletePicture();
			actionSheet_panel.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_bottom));
			actionSheet_panel.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_cancel:
			actionSheet_panel.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_bottom));
			actionSheet_panel.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_follow:
			if (is_followed) {
				CancelFollowUser(userNumber);
			} else {
				FollowUser(userNumber);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_more:
			PullUpToLoad();
			break;
		case R.id.btn_reply:
			final String message = reply_box.getText().toString();
			if (message.length() > 0) {
				// The box is cleared only on success, so failed text stays for another try.
				final Handler myhandler = new Handler() {
					public void handleMessage(Message msg) {
						Bundle data = msg.getData();
						GetResponse response = (GetResponse) data
								.get(AppConstants.SOAP_RESPONSE);
						if (response.success) {
							reply_box.setText("");
							UIToast.showToast(mContext, "发送成功",
									Gravity.CENTER, Toast.LENGTH_LONG);
						} else {
							UIToast.showToast(mContext, "发送失败",
									Gravity.CENTER, Toast.LENGTH_LONG);
						}
					}
				};
				// Runs before the bar is hidden, sending the text against lastId, the photo chosen
				// in ReplyMessage.
				new AddFlowCommend(myNumber, lastId, message, myhandler).start();
				toolbar.setVisibility(View.GONE);
				reply_box.clearFocus();
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(reply_box.getWindowToken(), 0);
			} else {
				UIToast.showToast(mContext, "输入不能为空", Gravity.CENTER, Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows what the table already holds before any network result arrives.
		SetView();
		if (is_conn) {
			// A non-zero total_length means an earlier load succeeded, so the list is refetched
			// with its current extent instead of restarting from page 1.
			if (total_length > 0)
				UpdateCurrenList();
			else {
				RefreshList();
			}
		}
	}

	private void SetView() {
		// Each call reloads every row of the table, so the adapter always mirrors the table, not
		// the single page just fetched.
		img_url = flowSbPhotobase.GetAllImageList();
		if (img_url.size() >= 0) {
			flowSbDetailAdapter.SetListItemAll(img_url);
			flowSbDetailAdapter.notifyDataSetChanged();
			mPullRefreshGridView.removeView(emptyView);
		}
		// The empty view is created once and registered with the pull-to-refresh grid, which shows
		// it while the adapter is empty.
		if (emptyView == null && img_url.size() == 0) {
			emptyView = new TextView(this);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setText("没有新照片");
			mPullRefreshGridView.setEmptyView(emptyView);
		}
	}

	private void PullUpToLoad() {
		// Incremented before the request, so the first pull up asks for page 2.
		currentPageIndex++;
		action_type = ACTION_PULL_TO_LOAD;
		getSbFlowList = new GetSbFlowList(this, userNumber, userName,
				myNumber, 0, currentPageIndex, flow_handler);
		getSbFlowList.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (getSbFlowList != null)
			myHandler.removeCallbacks(getSbFlowList);
	}

	private void RefreshList() {
		currentPageIndex = 1;
		// The table is cleared before the request, so the result replaces rows rather than adding
		// to stale ones.
		flowSbPhotobase.ClearTable();
		action_type = ACTION_GET_SB_FLOW;
		getSbFlowList = new GetSbFlowList(this, userNumber, userName,
				myNumber, 0, currentPageIndex, flow_handler);
		getSbFlowList.start();
	}

	/**
	 * Differs from RefreshList by passing total_length where that passes 0 and by keeping
	 * currentPageIndex.
	 */
	public void UpdateCurrenList() {
		flowSbPhotobase.ClearTable();
		action_type = ACTION_GET_SB_FLOW;
		getSbFlowList = new GetSbFlowList(this, userNumber, userName,
				myNumber, total_length, currentPageIndex, flow_handler);
		getSbFlowList.start();
	}

	/**
	 * Also refreshes the cached is_conn as a side effect, which onResume reads.
	 */
	private boolean network_is_on() {
		is_conn = GetNetWorkState.GetIsConn(getApplicationContext());
		return is_conn;
	}

	/**
	 * Loads the viewer's own identity; myNumber is the sender for follow, unfollow and reply
	 * requests.
	 */
	private void readPreference() {
		SetCache setCache = new SetCache(getApplicationContext());
		androidId = setCache.GetDeviceId();
		myNumber = setCache.GetNumber();
		myName = setCache.GetName();
	}

	private void FollowUser(final String toNumber) {
		follow_type = ACTION_FOLLOW;
		new FollowUser(myNumber, toNumber, myHandler).start();
	}

	private void CancelFollowUser(final String toNumber) {
		follow_type = ACTION_un_FOLLOW;
		new CancelFollowUser(myNumber, toNumber, myHandler).start();
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			GetResponse response = (GetResponse) data
					.get(AppConstants.SOAP_RESPONSE);
			// The branch follows the last follow or unfollow request, kept apart from the list
			// requests of flow_handler. The button text and is_followed change only on success.
			switch (follow_type) {
			case 1: // follow
				if (response.success) {
					is_followed = true;
					btn_follow.setText("取消关注");
				}
				break;
			case 2: // cancel follow
				if (response.success) {
					is_followed = false;
					btn_follow.setText("关注");
				}
				break;
			default:
				break;
			}
		}
	};
	private GridView gridView;
	private ArrayList<HashMap<String, String>> img_url;
	private PullToRefreshGridView mPullRefreshGridView;
	private TextView emptyView;
	private String androidId;

	/**
	 * Returns true only for the first back press, which finishes the activity; held repeats and
	 * other keys return false.
	 */
	public boolean onKeyDown(int key_code, KeyEvent event) {
		boolean handled = false;
		if (key_code == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scroll_state) {
		// Settling and finger scrolling both close the reply bar with its keyboard and slide the
		// action sheet out.
		switch (scroll_state) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (toolbar.isShown()) {
				toolbar.setVisibility(View.INVISIBLE);
				reply_box.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						reply_box.getWindowToken(), 0);
			}
			if (actionSheet_panel.isShown()) {
				actionSheet_panel.setAnimation(AnimationUtils.loadAnimation(
						this, R.anim.slide_out_to_bottom));
				actionSheet_panel.setVisibility(View.INVISIBLE);
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (toolbar.isShown()) {
				toolbar.setVisibility(View.INVISIBLE);
				reply_box.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						reply_box.getWindowToken(), 0);
			}
			if (actionSheet_panel.isShown()) {
				actionSheet_panel.setAnimation(AnimationUtils.loadAnimation(
						this, R.anim.slide_out_to_bottom));
				actionSheet_panel.setVisibility(View.INVISIBLE);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int index, int itemCount,
			int totalItems) {
		// The more button appears only when the server has more items and the visible range
		// reaches the end: with 10 loaded of 25, first visible 4 and 6 visible, 4 + 6 >= 10 shows
		// it.
		if (flowSbDetailAdapter.getCount() < total_length) {
			if ((index + itemCount) >= flowSbDetailAdapter.getCount())
				btn_more.setVisibility(View.VISIBLE);
			else
				btn_more.setVisibility(View.GONE);
		} else
			btn_more.setVisibility(View.GONE);
	}

	private void ReplyMessage(String curID, String sender) {
		// Opens the reply bar for the photo the adapter reported and raises the keyboard.
		toolbar.setVisibility(View.VISIBLE);
		reply_box.requestFocus();
		// Typed text is kept when the same photo is replied to again and cleared when the target
		// changes.
		if (!curID.equals(lastId)) {
			reply_box.setText("");
			lastId = curID;
		}
		if (sender.equals(""))
			sender = "佚名";
		reply_box.setHint("回复" + " " + FormatterTime.StringFormatter(sender)
				+ ":");
		InputMethodManager inputManager = (InputMethodManager) reply_box
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(reply_box, 0);
	}

	/**
	 * Position of the photo the action sheet acts on; stays -1 until showActionSheetPanel runs.
	 */
	private int currentIndex = -1;

	/**
	 * Implemented by the callback field and called by the adapter with the tapped photo's id and
	 * sender, or its position.
	 */
	public interface ToolbarCallback {

		public void showTextBox(String curID, String sender);

		public void showActionSheet(int position);

	}

	/**
	 * Records the position even when the sheet is already open, so save or delete always act on
	 * the latest tap.
	 */
	private void showActionSheetPanel(int index) {
		if (!actionSheet_panel.isShown()) {
			actionSheet_panel.setVisibility(View.VISIBLE);
		}
		currentIndex = index;
	}

	private void DeletePicture() {
		// Removes the photo at the position last recorded by showActionSheetPanel, through the
		// adapter.
		flowSbDetailAdapter.deleteItem(currentIndex);
	}

	private void SavePicture() {
		// Reads the photo's address and sender from the adapter row at currentIndex, using the
		// keys pic_url and sender.
		HashMap<String, String> tmp = flowSbDetailAdapter.getItem(currentIndex);
		String picUrl = tmp.get("pic_url").toString();
		String sender = tmp.get("sender").toString();
		Handler handler_download = new Handler() {
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				// -1 means a server error. Both 0 and 1 report the photo as saved and differ only
				// in how long the toast shows.
				int res = data.getInt("success");
				switch (res) {
				case -1:
					UIToast.showToast(mContext, "服务器工作异常", Gravity.CENTER,
							Toast.LENGTH_LONG);
					break;
				case 0:
					UIToast.showToast(mContext, "已保存到本地",
							Gravity.CENTER, Toast.LENGTH_LONG);
					break;
				case 1:
					UIToast.showToast(mContext, "已保存到本地",
							Gravity.CENTER, Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
			}
		};
		// The content resolver is handed to the download thread, which reports its outcome through
		// handler_download.
		DownloadFlowPhoto downloadFlowPhoto = new DownloadFlowPhoto(sender,
				picUrl, mContext.getContentResolver(), handler_download);

		downloadFlowPhoto.start();
	}
}
