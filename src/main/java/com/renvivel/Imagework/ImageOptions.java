/*
 * Immutable-by-convention set of display options built through Builder, plus a shared
 * DEFAULT_OPTIONS instance. FrescoImageLoader reads the options through the getters and maps the
 * int constants to Fresco scale types and priorities. Builder also holds memoryOnly and
 * retryCount, which ImageOptions itself does not keep.
 */
package com.renvivel.Imagework;

public class ImageOptions {
    /**
     * These scale constants are compared by value in FrescoImageLoader, which maps any
     * unrecognised value to fit-center.
     */
    public static final int SCALE_CENTER_CROP = 0x00000000;
    public static final int SCALE_FIT_CENTER = 0x00000001;
    public static final int SCALE_FIT_XY = 0x00000002;

    /**
     * Priorities start at 1, so the default int value 0 means "not set" and is left to Fresco's
     * default.
     */
    public static final int PRIORITY_LOW = 0x00000001;
    public static final int PRIORITY_MEDIUM = 0x00000002;
    public static final int PRIORITY_HIGH = 0x00000003;
    public static final int PRIORITY_HIGHEST= 0x00000004;

    /**
     * The field is public and not final. loadUrl and loadUrlWithPlaceholder copy it through
     * toBuilder, and loadInto falls back to it when given null options.
     */
    public static ImageOptions DEFAULT_OPTIONS = new Builder()
            .setScaleType(SCALE_CENTER_CROP)
            .setMemoryOnly(true)
            .build();

    /**
     * Null, or 0 as loadInto treats it, means no placeholder.
     */
    public Integer placeholderImage;
    public Integer failureImage;

    public int actualScaleType = SCALE_CENTER_CROP;
    public int placeholderScaleType = SCALE_CENTER_CROP;
    /**
     * loadInto reads this value as the corner radius when roundCorners is set, not as a fade time.
     */
    public int fadeDuration;
    public boolean roundCorners;
    public boolean circleCrop;
    public boolean autoPlay;
    public boolean forceStaticImage;

    /**
     * The Builder has a single scaleType, so the actual image and the placeholder always get the
     * same scale type.
     */
    public ImageOptions(Builder builder) {
        this.placeholderImage = builder.placeholderImage;
        this.actualScaleType = builder.scaleType;
        this.placeholderScaleType = builder.scaleType;
        this.roundCorners = builder.roundCorners;
        this.fadeDuration = builder.fadeDuration;
        this.circleCrop = builder.circleCrop;
        this.autoPlay = builder.autoPlay;
        this.forceStaticImage  = builder.forceStaticImage;
        this.priority = builder.priority;
        this.failureImage = builder.failureImage;
    }

    public int priority;

    /**
     * Copies the options into a new builder; memoryOnly and retryCount start at their builder
     * defaults.
     */
    public static Builder toBuilder(ImageOptions options) {
        // Because the Builder has a single scaleType, only actualScaleType is carried over, and
        // the copy's placeholderScaleType will equal it.
        Builder builder = new Builder();
        builder.setPlaceholderImage(options.placeholderImage);
        builder.setScaleType(options.actualScaleType);
        builder.setRoundCorners(options.roundCorners);
        builder.setFadeDuration(options.fadeDuration);
        builder.setCircleCrop(options.circleCrop);
        builder.setAutoPlay(options.autoPlay);
        builder.setForceStaticImage(options.forceStaticImage);
        // priority is assigned directly to the field rather than through setPriority, with the
        // same effect.
        builder.priority = options.priority;
        builder.setFailureImage(options.failureImage);
        builder.setPlaceholderImage(options.placeholderImage);

        return builder;
    }

    public boolean getForceStaticImage() {
        return forceStaticImage;
    }

    public int getPriority() {
        return priority;
    }

    public int getPlaceholderScaleType() {
        return placeholderScaleType;
    }

    public boolean getRoundCorners() {
        return roundCorners;
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public boolean getCircleCrop() {
        return circleCrop;
    }

    public Integer getFailureImage() {
        return failureImage;
    }

    public Integer getPlaceholderImage() {
        return placeholderImage;
    }

    public int getActualScaleType() {
        return actualScaleType;
    }

    public void setPriority(int priority) {
       this.priority = priority;
    }

    /**
     * Builder defaults are center-crop scale, a fadeDuration of 10, priority 0, no placeholder or
     * failure image, and every flag false.
     */
    public static class Builder {
        public Integer placeholderImage;
        public Integer failureImage;
        public int scaleType = SCALE_CENTER_CROP;
        public boolean roundCorners;

        /**
         * 10 becomes the corner radius whenever roundCorners is enabled and this is left
         * unchanged.
         */
        public int fadeDuration = 10;

        public boolean autoPlay;
        public boolean circleCrop;
        public boolean memoryOnly;

        public int retryCount = 0;

        public boolean forceStaticImage;

        public int priority;

        public Builder setMemoryOnly(boolean isMemoryOnly) {
            memoryOnly = isMemoryOnly;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlayAnimation) {
            this.autoPlay = autoPlayAnimation;
            return this;
        }

        public Builder setFadeDuration(int fadeDuration) {
            this.fadeDuration = fadeDuration;
            return this;
        }

        public Builder setRetryCount(int count) {
            retryCount = count;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setForceStaticImage(boolean value) {
            this.forceStaticImage = value;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }

        public Builder setScaleType(int scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Builder setCircleCrop(boolean circleCrop) {
            this.circleCrop = circleCrop;
            return this;
        }

        public Builder setPlaceholderImage(Integer placeholderImage) {
            this.placeholderImage = placeholderImage;
            return this;
        }

        /**
         * 是否使圆角
         * @param roundCorners
         * @return
         */
        public Builder setRoundCorners(boolean roundCorners) {
            this.roundCorners = roundCorners;
            return this;
        }

        /**
         * 设置图片显示缩放类型
         * @param scaleType
         * @return
         */
        public Builder setScaleType2(int scaleType) {
            return setScaleType(scaleType);
        }

        public Builder setFailureImage(Integer id) {
            this.failureImage = id;
            return this;
        }
    }

}
