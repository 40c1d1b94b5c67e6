/*
 * Tests the address-search screen, which is started with a city name and a starting LatLng. Before
 * any search the list already holds entries, with "南池子小区" first. A keyword search fills 10 rows,
 * the load-more footer adds 5 more, and tapping a row returns its name and LatLng as the activity
 * result. A keyword with no match shows a toast and keeps the screen open.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainSearchAddressActivityTest {

    private MainSearchAddressActivity search;
    private ListView list;

    @Before
    public void setUp() {
        search = Harness.start(MainSearchAddressActivity.class, new Intent()
                .putExtra("locaCity", "北京市").putExtra("LatLan", new LatLng(39.915119, 116.403963)));
        list = search.findViewById(R.id.listView);
    }

    /**
     * The adapter holds a header and a footer around the results, so for 10 results it counts 12
     * and this returns 10.
     */
    private int rows() {
        return list.getAdapter().getCount() - 2;
    }

    /**
     * Builds the row view straight from the adapter, so rows that are off screen can be read too;
     * position 1 is the first result.
     */
    private String name(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }

    private void search(String keyword) {
        EditText field = search.findViewById(R.id.titlebar_name);
        field.setText(keyword);
        // The search starts from the keyboard's search action on the title field, not from the
        // text change alone.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.settle();
    }

    @Test
    public void citySearchComesPageByPageAndReturnsNameAndLatLng() {
        assertEquals("南池子小区", name(1));
        search("小区");
        assertEquals(10, rows());
        ((ViewGroup) list.getAdapter().getView(11, null, list)).getChildAt(0).performClick();
        Harness.settle();
        assertEquals(15, rows());
        assertEquals("中关村小区", name(15));

        // Position 15 is the last of the 15 results after load-more; tapping it sets the result
        // that the next lines read back.
        list.performItemClick(null, 15, 15);
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("中关村小区", result.getStringExtra("name"));
        LatLng at = result.getParcelableExtra("LatLng");
        assertEquals(39.984, at.latitude, 1e-9);
        assertEquals(116.316, at.longitude, 1e-9);
    }

    @Test
    public void keywordWithNoMatchIsNotFound() {
        search("无此地");
        assertEquals("未检测出数据", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }
}
