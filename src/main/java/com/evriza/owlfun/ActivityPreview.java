/*
 * Opens the gallery picker as soon as it is created and closes itself if no file path comes back;
 * otherwise it shows the photo at half resolution. The label starts empty and changes only on an
 * OK result from AddMessageActivity. Sending and sharing both put the current path and label into
 * the intent through withPhoto. A SEND_TO_FRIENDS result carrying a true "finish" extra ends this
 * screen as well.
 */
package com.evriza.owlfun;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evriza.owlfun.config.Global;

/**
 * The user picks a photo from the gallery and sees it; its label is edited through
 * AddMessageActivity, and with both the photo goes to friends (ActivityUsers) or is shared
 * (ActivitySharing).
 */
public class ActivityPreview extends Activity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult tells apart; each startActivityForResult here passes one
	 * of them.
	 */
	private static final int PICK_PHOTO = 1;
	private static final int EDIT_LABEL = 2;
	private static final int SEND_TO_FRIENDS = 3;

	private ImageView imageView;
	private TextView tv_label;
	/**
	 * Set from the picker's result; a null result finishes the screen.
	 */
	private String picPath;
	private String label_str = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		imageView = (ImageView) findViewById(R.id.preview_image);
		tv_label = (TextView) findViewById(R.id.preview_label);
		findViewById(R.id.btn_label).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);

		// The picker is launched from onCreate, so every new instance of this screen begins by
		// asking for a photo.
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pick, PICK_PHOTO);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_label:
			intent = new Intent(this, AddMessageActivity.class);
			intent.putExtra(Global.LABEL_STR, label_str);
			startActivityForResult(intent, EDIT_LABEL);
			break;
		case R.id.btn_send:
			startActivityForResult(withPhoto(ActivityUsers.class), SEND_TO_FRIENDS);
			break;
		case R.id.btn_share:
			startActivity(withPhoto(ActivitySharing.class));
			break;
		}
	}

	private Intent withPhoto(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		intent.putExtra(Global.PIC_PATH, picPath);
		intent.putExtra(Global.LABEL_STR, label_str);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_PHOTO:
			// A cancelled pick, missing data and a uri with no file path all end as null and close
			// the screen.
			picPath = resultCode == RESULT_OK && data != null ? getPath(data.getData()) : null;
			if (picPath == null) {
				finish();
				return;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 decodes every second pixel in each direction, so a 4000x3000 photo is
			// shown as 2000x1500, a quarter of the memory.
			options.inSampleSize = 2;
			imageView.setImageBitmap(BitmapFactory.decodeFile(picPath, options));
			break;
		case EDIT_LABEL:
			if (resultCode == RESULT_OK && data != null) {
				label_str = data.getStringExtra(Global.LABEL_STR);
				tv_label.setText(label_str);
			}
			break;
		case SEND_TO_FRIENDS:
			// A result without data, such as after back, keeps this screen open.
			if (data != null && data.getBooleanExtra("finish", false)) {
				finish();
			}
			break;
		}
	}

	/** The file path of a picked picture: a file uri's own path, or the gallery's DATA column. */
	private String getPath(Uri uri) {
		// A file uri already carries the path; any other uri is queried for its MediaStore DATA
		// column, and a null or empty cursor gives null.
		if (uri == null || "file".equals(uri.getScheme())) {
			return uri == null ? null : uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
