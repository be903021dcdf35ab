/*
 * Forwards a long press on a BaseQuickAdapter item view to the adapter's item long-click listener.
 */
package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 作用: item长按
 */
public class AdapterLongClickListener implements View.OnLongClickListener {
    public final BaseQuickAdapter adapter;
    public final BaseViewHolder viewHolder;

    public AdapterLongClickListener(BaseQuickAdapter adapter, BaseViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean onLongClick(View v) {
        // Header rows are subtracted to give the data index: layout position 3 with 1 header gives
        // 2.
        return adapter.getOnItemLongClickListener().onItemLongClick(adapter, v, viewHolder.getLayoutPosition() - adapter.getHeaderLayoutCount());
    }
}
