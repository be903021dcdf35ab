/*
 * Checks that AdapterLongClickListener turns a row's layout position into a data index by leaving
 * out header rows before it calls the adapter's long-click listener. One header plus items a to d
 * gives the rows header, a, b, c, d. So layout position 3 holds c, and the listener must get 3 − 1
 * = 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterLongClickListenerTest {

    @Test
    public void longClickGivesTheDataIndexWithoutHeaders() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseQuickAdapter<String> adapter = new BaseQuickAdapter<String>(android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c", "d")) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                ((TextView) helper.itemView).setText(item);
            }
        };
        // Header rows take the positions before the data, which shifts each item down by one.
        adapter.addHeaderView(new View(activity));
        List<Integer> positions = new ArrayList<>();
        adapter.setOnItemLongClickListener((a, view, position) -> positions.add(position));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring and laying out makes the RecyclerView bind its rows. Without this,
        // findViewHolderForLayoutPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        BaseViewHolder holder = (BaseViewHolder) list.findViewHolderForLayoutPosition(3);
        assertEquals("c", ((TextView) holder.itemView).getText().toString());
        // onLongClick must return true, which marks the long click as consumed.
        assertTrue(new AdapterLongClickListener(adapter, holder).onLongClick(holder.itemView));
        assertEquals(Arrays.asList(2), positions);
    }
}
