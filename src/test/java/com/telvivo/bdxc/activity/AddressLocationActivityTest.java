/*
 * Tests the place picker's nearby list, its paging and its keyword search. The list has a header
 * row and a footer row whose first child loads the next page, and rows(), name() and footer() read
 * the adapter around those two rows. The system property baidu.location sets the current position
 * as latitude, longitude and city. tearDown clears it so later tests get the position used when it
 * is unset. Tapping a place puts its address, city, latitude and longitude into the result intent.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressLocationActivityTest {

    private AddressLocationActivity picker;
    private ListView list;

    @After
    public void tearDown() {
        System.clearProperty("baidu.location");
    }

    private void open() {
        picker = Harness.start(AddressLocationActivity.class, new Intent());
        list = picker.findViewById(R.id.listView);
    }

    /** Places shown, without the list's header and footer rows. */
    private int rows() {
        return list.getAdapter().getCount() - 2;
    }

    private String name(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }

    /** The "加载更多" footer. */
    private View footer() {
        // The footer sits at the adapter's last position, and its clickable view is the first
        // child of that row's group.
        return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    private void search(String keyword) {
        EditText field = picker.findViewById(R.id.titlebar_name);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.settle();
    }

    @Test
    public void nearbyPlacesComePageByPageAndTheTappedOneIsReturned() {
        open();
        // The first page holds ten places and the next tap adds four. Fourteen rows therefore
        // means the last page was short, so the following tap finds nothing more and hides the
        // footer.
        assertEquals(10, rows());
        assertEquals("南池子小区", name(1));
        footer().performClick();
        Harness.settle();
        assertEquals(14, rows());
        footer().performClick();
        Harness.settle();
        assertEquals("没有更多数据了~", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, footer().getVisibility());

        // Position 2 is the second place, because position 0 is the header; name(1) above likewise
        // reads the first place.
        list.performItemClick(null, 2, 2);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("东华门小区", result.getStringExtra("address"));
        assertEquals("北京市", result.getStringExtra("city"));
        assertEquals("39.9175", result.getStringExtra("latitude"));
        assertEquals("116.4105", result.getStringExtra("longitude"));
    }

    @Test
    public void keywordSearchKeepsToTheCityOfTheSetPosition() {
        // The property is set before open() so the activity reads it at start, and the keyword
        // search then stays inside that city.
        System.setProperty("baidu.location", "31.2337,121.48,上海市");
        open();
        assertEquals("人民广场小区", name(1));
        search("驾校");
        assertEquals(1, rows());
        // With a single result, the place sits at position 1, right after the header.
        list.performItemClick(null, 1, 1);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("浦东驾校", result.getStringExtra("address"));
        assertEquals("上海市", result.getStringExtra("city"));
    }

    @Test
    public void unknownKeywordFindsNothingAndClearingShowsNearbyAgain() {
        open();
        search("无此地");
        assertEquals("未检测出数据", ShadowToast.getTextOfLatestToast());
        ((EditText) picker.findViewById(R.id.titlebar_name)).setText("");
        Harness.settle();
        assertEquals(10, rows());
    }
}
