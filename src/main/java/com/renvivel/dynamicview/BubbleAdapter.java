/*
 * Chat-style RecyclerView adapter that shows a growing list of AdContent entries as text, image or
 * two-option bubbles, choosing the layout from each entry's type code. addItem appends one entry
 * at a time and notifies both RecyclerView and the BubbleListener. Binding is handed to
 * BubbleViewHolder.bind, and the adapter-level bind reports when the last entry is bound. The
 * answered flag and the picked position and side are shared by all option bubbles. After either
 * side of any option bubble is tapped, each option bubble bound afterwards is dimmed and made
 * unclickable, and the picked side keeps its checked look across rebinds.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.Imagework.ImageOptions;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;

import java.util.ArrayList;
import java.util.List;

public class BubbleAdapter extends RecyclerView.Adapter {

    /**
     * Created empty by the constructor, so the null checks below matter only if this public field
     * is set to null.
     */
    public List<AdContent> items;
    public BubbleListener listener;
    public Context context;
    /**
     * Turns true on the first tap of either side of an option bubble; from then on bind renders
     * every option bubble as answered.
     */
    public boolean answered = false;
    /**
     * Adapter position of the answered option bubble, -1 until a tap; pickedLeft records the side,
     * and bind reads both to restore the checked side.
     */
    private int pickedPosition = -1;
    private boolean pickedLeft;

    public static final int TYPE_TEXT_BUBBLE = 1;
    public static final int TYPE_IMAGE_BUBBLE = 2;
    public static final int TYPE_OPTION_BUBBLE = 3;

    public interface BubbleListener {
        void onLastBound();
        void onItemAdded(int position);
        void onLeftSelected();
        void onRightSelected();
        void onItemClick(AdContent ad);
        void onReset();
    }

    public BubbleAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            // The entry's type code is used as the view type, so createBubbleHolder can only build
            // a holder if it is one of the three TYPE_ constants.
            return items.get(position).getTypeCode();
        } else {
            return -1;
        }
    }

    public void setListener(BubbleListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(AdContent item) {
        this.items.add(item);
        // Notifies only the new index, so existing bubbles are not rebound; adding to a list of
        // three notifies position 3.
        notifyItemInserted(items.size() - 1);
        // Called after the insert notification, with the same index.
        if (listener != null)
            listener.onItemAdded(items.size() - 1);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // The cast holds because createBubbleHolder creates only BubbleViewHolder instances.
        recycleHolder((BubbleViewHolder)holder);
    }

    public void recycleHolder(@NonNull BubbleViewHolder holder) {
        // Only forwards to the base implementation; no per-bubble cleanup is done.
        super.onViewRecycled(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBubbleHolder(parent, viewType);
    }

    /**
     * Each type constant maps to its own layout; any other view type leaves holder null, and that
     * null is returned.
     */
    public BubbleViewHolder createBubbleHolder(@NonNull ViewGroup parent, int viewType) {

        BubbleViewHolder holder = null;

        if (viewType == TYPE_TEXT_BUBBLE) {
            View v = LayoutInflater.from(context).inflate(R.layout.mgmi_bubble_corner_item, parent, false);
            holder = new BubbleViewHolder(v);
        } else if (viewType == TYPE_IMAGE_BUBBLE) {
            View v = LayoutInflater.from(context).inflate(R.layout.mgmi_image_bubble_corner_item, parent, false);
            holder = new BubbleViewHolder(v);
        } else if (viewType == TYPE_OPTION_BUBBLE) {
            View v = LayoutInflater.from(context).inflate(R.layout.mgmi_option_bubble_item, parent, false);
            holder = new BubbleViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        bind((BubbleViewHolder)holder, position);
    }


    class BubbleViewHolder extends RecyclerView.ViewHolder {

        public View bubbleView;
        /**
         * Per holder, the first option bind stores the layout's own radio drawables and text
         * colours, so unpicked sides can be reset when the holder is reused for another option
         * bubble.
         */
        private boolean defaultsSaved;
        private Drawable leftRadioDefault, rightRadioDefault;
        private ColorStateList leftTextDefault, rightTextDefault;

        public BubbleViewHolder(View bubbleView) {
            super(bubbleView);

            this.bubbleView = bubbleView;
        }

        /**
         * Each branch looks its views up again and rereads the entry at position on every bind, so
         * the same holder can be rebound to any entry of its type.
         */
        public void bind(int position) {
            if (items.get(position).getTypeCode() == TYPE_TEXT_BUBBLE) {
                TextView contentText = bubbleView.findViewById(R.id.content);
                contentText.setText(items.get(position).getText());
                TextView contactText = bubbleView.findViewById(R.id.contactTitle);
                contactText.setText(items.get(position).getSubtitle());
                ImageView contactIcon = bubbleView.findViewById(R.id.contactIcon);
                // The icon URI is parsed from getName(), and the loader gets a circle-cropped,
                // fit-centre option set.
                Uri iconUri = Uri.parse(items.get(position).getName());
                ImageLoaderFacade.loadUri(contactIcon, iconUri,
                        ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).setCircleCrop(true).setScaleType(ImageOptions.SCALE_FIT_CENTER).build(), null);
            } else if (items.get(position).getTypeCode() == TYPE_IMAGE_BUBBLE) {
                TextView contactText = bubbleView.findViewById(R.id.contactTitle);
                contactText.setText(items.get(position).getSubtitle());
                ImageView contactIcon = bubbleView.findViewById(R.id.contactIcon);
                Uri iconUri = Uri.parse(items.get(position).getName());
                ImageLoaderFacade.loadUri(contactIcon, iconUri,
                        ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).setCircleCrop(true).setScaleType(ImageOptions.SCALE_FIT_CENTER).build(), null);
                // The cast means the image layout must declare R.id.content as a SimpleDraweeView.
                SimpleDraweeView imageView = (SimpleDraweeView) bubbleView.findViewById(R.id.content);
                ImageOptions options = ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).setFadeDuration(30).setRoundCorners(true).setScaleType(ImageOptions.SCALE_CENTER_CROP).build();
                Uri imageUri = Uri.parse(items.get(position).getImage());
                // The click handler looks up the entry by the position captured at bind time and
                // passes it to onItemClick.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(items.get(position));
                    }
                });

                ImageLoaderFacade.loadUri(imageView, imageUri, options, null);

            } else if (items.get(position).getTypeCode() == TYPE_OPTION_BUBBLE) {
                final View leftLayout = bubbleView.findViewById(R.id.leftArea);
                final TextView leftText = bubbleView.findViewById(R.id.leftText);
                // The left and right option labels come from the entry's getLink() and
                // getClickUrl().
                leftText.setText(items.get(position).getLink());
                final View rightLayout = bubbleView.findViewById(R.id.rightArea);
                final TextView rightText = bubbleView.findViewById(R.id.rightText);
                rightText.setText(items.get(position).getClickUrl());
                final View optionItem = bubbleView.findViewById(R.id.bubble_option_item);
                ImageView leftImg = bubbleView.findViewById(R.id.leftImage);
                ImageView rightImg = bubbleView.findViewById(R.id.rightImage);
                // Runs only on this holder's first option bind, before any colour change, so the
                // stored values are the layout's originals.
                if (!defaultsSaved) {
                    defaultsSaved = true;
                    leftRadioDefault = leftImg.getDrawable();
                    rightRadioDefault = rightImg.getDrawable();
                    leftTextDefault = leftText.getTextColors();
                    rightTextDefault = rightText.getTextColors();
                }
                // With pickedPosition 4 and pickedLeft true, only the bubble at position 4 shows a
                // checked left side; every other position gets the saved defaults back.
                boolean leftPicked = position == pickedPosition && pickedLeft;
                boolean rightPicked = position == pickedPosition && !pickedLeft;
                if (leftPicked) {
                    leftImg.setImageResource(R.drawable.mgmi_radio_checked);
                    leftText.setTextColor(context.getResources().getColor(R.color.mgmi_bubble_yellow_color));
                } else {
                    leftImg.setImageDrawable(leftRadioDefault);
                    leftText.setTextColor(leftTextDefault);
                }
                if (rightPicked) {
                    rightImg.setImageResource(R.drawable.mgmi_radio_checked);
                    rightText.setTextColor(context.getResources().getColor(R.color.mgmi_bubble_yellow_color));
                } else {
                    rightImg.setImageDrawable(rightRadioDefault);
                    rightText.setTextColor(rightTextDefault);
                }
                // The answered state locks every option bubble that is bound, not only the picked
                // one.
                if (answered) {
                    ViewUtils.setAlpha(optionItem, 0.6f);
                    leftLayout.setClickable(false);
                    rightLayout.setClickable(false);
                } else {
                    // Handlers are attached only while no option has been picked.
                    leftLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set first so option bubbles bound later show the answered state. The
                            // picked position is kept so a rebind restores the checked radio and
                            // yellow text.
                            answered = true;
                            pickedPosition = position;
                            pickedLeft = true;
                            // Updates this view at once instead of waiting for a rebind; on a
                            // later rebind, bind restores the same look from pickedPosition and
                            // pickedLeft.
                            ImageView leftImg2 = bubbleView.findViewById(R.id.leftImage);
                            leftImg2.setImageResource(R.drawable.mgmi_radio_checked);
                            leftText.setTextColor(context.getResources().getColor(R.color.mgmi_bubble_yellow_color));
                            ViewUtils.setAlpha(optionItem, 0.6f);
                            leftLayout.setClickable(false);
                            rightLayout.setClickable(false);
                            if (listener != null)
                                listener.onLeftSelected();
                        }
                    });
                    rightLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mirrors the left handler, with pickedLeft set to false.
                            answered = true;
                            pickedPosition = position;
                            pickedLeft = false;
                            ImageView rightImg2 = bubbleView.findViewById(R.id.rightImage);
                            rightImg2.setImageResource(R.drawable.mgmi_radio_checked);
                            rightText.setTextColor(context.getResources().getColor(R.color.mgmi_bubble_yellow_color));
                            ViewUtils.setAlpha(optionItem, 0.6f);
                            rightLayout.setClickable(false);
                            leftLayout.setClickable(false);
                            if (listener != null)
                                listener.onRightSelected();
                        }
                    });
                }
            }
        }

        private void fadeIn(View contentView) {
            // Fades from fully transparent to opaque over 1000 ms.
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(1000);
            contentView.startAnimation(fadeIn);
        }


    }

    /**
     * Binds first, then fires onLastBound only for the final entry; with five entries, binding
     * position 4 triggers it.
     */
    public void bind(@NonNull BubbleViewHolder holder, int position) {
        holder.bind(position);

        if (listener != null && !items.isEmpty() && position == items.size() - 1)
            listener.onLastBound();
    }
}
