/*
 * Base RecyclerView adapter that puts an optional block of headers before a list of items of type
 * T, and inflates each row from a layout that a subclass chooses into an ItemViewHolder. Positions
 * map to headers first: a position below getHeaderCount() is a header index, and any other
 * position minus the header count is an item index. getItemCount, getItemViewType and
 * bindViewHolder all apply that same offset. Subclasses supply getLayoutRes and bindItem and may
 * override the header and type hooks. Click, select and header listeners are attached while a row
 * is bound.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    /**
     * Backing list; it may be null, which getItemSize treats as zero items.
     */
    public List<T> items;
    public LayoutInflater inflater;
    public OnItemClickListener itemClickListener;
    public OnItemSelectListener itemSelectListener;
    public OnHeaderClickListener headerClickListener;

    /**
     * Defaults to no headers; an override shifts every item position by the count it returns.
     */
    public int getHeaderCount() {
        return 0;
    }

    public BaseRecyclerAdapter(List<T> items, Context context) {
        super();
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Leaves items null until setItems is called, so the adapter reports only headers.
     */
    public BaseRecyclerAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    public int getHeaderType(int headerPosition) {
        return 0;
    }

    public int getItemType(int itemPosition) {
        return 0;
    }

    public int getItemSize() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemCount() {
        return getItemSize() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return getHeaderType(position);
        }
        // With two headers, position 5 asks for the type of item 3.
        return getItemType(position - getHeaderCount());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds its holders through
        // createItemViewHolder, which returns an ItemViewHolder.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the adapter position as the id, so an id follows the slot rather than the item when
        // rows are inserted or removed.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    private void bindHeader(ItemViewHolder holder, int headerPosition) {
    }
    public void onFirstItemBound() {
    }

    @LayoutRes
    public abstract int getLayoutRes(int viewType);

    public abstract void bindItem(ItemViewHolder holder, int itemPosition, T itemData);

    public interface OnItemClickListener {
        void onItemClick(View view, int itemPosition);
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(View view, int headerPosition);
    }

    public interface OnItemSelectListener {
        void onItemSelect(View view, int itemPosition);
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so RecyclerView adds the view itself, while the parent
        // still supplies the layout params.
        final View view = inflater.inflate(getLayoutRes(viewType), parent, false);
        return new ItemViewHolder(view);
    }

    public void bindViewHolder(final ItemViewHolder holder, int position) {
        if (position < getHeaderCount()) {
            bindHeader(holder, position);
            if (headerClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's adapter position when the click happens, not the
                        // position it was bound at, so the index stays current after rows move.
                        headerClickListener.onHeaderClick(holder.itemView, holder.getAdapterPosition());
                    }
                });
            }
        } else if (position < getHeaderCount() + getItemSize()) {
            // Item index without the headers; with one header, position 4 binds items.get(3).
            final int itemPosition = position - getHeaderCount();
            // The select listener fires on every bind of an item, not on a tap, with the holder's
            // adapter position minus the header count.
            if (itemSelectListener != null)
            itemSelectListener.onItemSelect(holder.itemView, holder.getAdapterPosition() - getHeaderCount());
            bindItem(holder, itemPosition, items.get(itemPosition));
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition() - getHeaderCount());
                    }
                });
            }
        }
        // Both end hooks run after the row is bound; with a single row, position 0 triggers both
        // of them.
        if (position == 0) {
            onFirstItemBound();
        }
        if (position == getItemCount() - 1) {
            onLastItemBound();
        }
    }

    private void onLastItemBound() {

    }

    /**
     * Takes effect only for rows bound after this call, because listeners are attached during
     * binding.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }
}
