/*
 * Builds a two-column grid of the sketch examples: each entry pairs the picture from
 * Global.Examples with the name at the same index in Global.ExamplesName, and SimpleAdapter binds
 * the two into the gridview_square layout.
 */
package com.evriza.owlfun;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.evriza.owlfun.config.Global;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the sketch examples with their names.
 */
public class ActivityExample extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// The loop runs over Examples but also reads ExamplesName, so ExamplesName needs at least
		// as many entries or the loop throws.
		for (int i = 0; i < Global.Examples.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("image", Global.Examples[i]);
			item.put("name", Global.ExamplesName[i]);
			items.add(item);
		}
		GridView gridView = new GridView(this);
		gridView.setNumColumns(2);
		gridView.setAdapter(new SimpleAdapter(this, items, R.layout.gridview_square,
				new String[]{"image", "name"}, new int[]{R.id.app_imgView, R.id.app_name}));
		setContentView(gridView);
	}
}
