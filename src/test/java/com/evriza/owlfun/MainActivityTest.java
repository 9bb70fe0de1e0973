package com.evriza.owlfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evriza.owlfun.config.SetCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        StubService.start();
    }

    @Test
    public void firstStartRegistersAndShowsTheNumber() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView number = activity.findViewById(R.id.tv_number);
        StubService.idleUntil(() -> number.getText().length() > 0);
        String cached = new SetCache(activity).GetNumber();
        assertEquals("[" + cached + "]", number.getText().toString());
        assertEquals(6, cached.length());
        assertEquals("[点击编辑昵称]", ((TextView) activity.findViewById(R.id.button_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainList).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
    }
}
