package com.renvivel.dynamicview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.Imagework.ImageOptions;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.model.ActionInfo;

import java.util.List;

/**
 * Rows of a vote: one per option. Modes 0, 1, 3 and 5 are voting lists, where a tap on an option
 * tells the select listener; 0 shows each option's image, the others its title. Modes 2, 4 and 6
 * are result lists, where each row shows the option's share of all votes on a VoteProgressBar.
 * VoteSchemeView uses 0 to 2, VoteFloatView 3 to 6.
 */
public class VoteAdapter extends BaseRecyclerAdapter<ActionInfo> {

    public static final int MODE_IMAGE = 0;
    public static final int MODE_TEXT = 1;
    public static final int MODE_RESULT = 2;
    public static final int MODE_FLOAT_COMPACT = 3;
    public static final int MODE_FLOAT_COMPACT_RESULT = 4;
    public static final int MODE_FLOAT = 5;
    public static final int MODE_FLOAT_RESULT = 6;

    public int mode;
    public OnItemSelectListener voteListener;

    /**
     * Told which option was tapped in a voting list.
     */
    public interface OnItemSelectListener {
        void onItemSelected(ActionInfo action);
    }

    public VoteAdapter(List<ActionInfo> actions, Context context, int mode) {
        super(actions, context);
        this.mode = mode;
    }

    public void setItemSelectListener(OnItemSelectListener listener) {
        this.voteListener = listener;
    }

    public boolean isResultMode() {
        return mode == MODE_RESULT || mode == MODE_FLOAT_COMPACT_RESULT || mode == MODE_FLOAT_RESULT;
    }

    @Override
    public int getLayoutRes(int viewType) {
        if (isResultMode()) {
            return R.layout.mgmi_vote_item_result;
        } else if (mode == MODE_IMAGE) {
            return R.layout.mgmi_vote_item_image;
        }
        return R.layout.mgmi_vote_item_text;
    }

    @Override
    public void bindItem(ItemViewHolder holder, int itemPosition, final ActionInfo action) {
        TextView optionText = holder.findViewById(R.id.optionText);
        if (optionText != null) {
            optionText.setText(action.getTitle());
        }
        if (isResultMode()) {
            // The user's own choice is told apart by its colour.
            if (optionText != null && optionText.getTag(R.id.optionText) == null) {
                optionText.setTag(R.id.optionText, optionText.getTextColors());
            }
            if (optionText != null && action.isSelected()) {
                optionText.setTextColor(optionText.getResources().getColor(R.color.mgmi_bubble_yellow_color));
            } else if (optionText != null) {
                optionText.setTextColor((ColorStateList) optionText.getTag(R.id.optionText));
            }
            VoteProgressBar progressBar = holder.findViewById(R.id.voteProgress);
            progressBar.animateProgress(getPercent(action));
            return;
        }
        if (mode == MODE_IMAGE) {
            SimpleDraweeView optionImage = holder.findViewById(R.id.optionImage);
            if (!TextUtils.isEmpty(action.getImage())) {
                ViewUtils.setVisibility(optionImage, View.VISIBLE);
                ImageLoaderFacade.loadUri(optionImage, Uri.parse(action.getImage()),
                        ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).build(), null);
            } else {
                ViewUtils.setVisibility(optionImage, View.GONE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voteListener != null) {
                    voteListener.onItemSelected(action);
                }
            }
        });
    }

    /**
     * The option's votes over all options' votes, 0 to 100. With counters 1, 2 and 5 the second
     * option gets 25.
     */
    private int getPercent(ActionInfo action) {
        int total = 0;
        for (ActionInfo item : getItems()) {
            total += item.getCounter();
        }
        if (total <= 0) {
            return 0;
        }
        return action.getCounter() * 100 / total;
    }
}
