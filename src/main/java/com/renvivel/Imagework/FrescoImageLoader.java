/*
 * Displays images in Fresco's SimpleDraweeView through the ImageLoader contract, and resolves
 * downloaded images to files in Fresco's disk cache. Every load variant normalises its input into
 * a Uri and hands it to loadInto, which turns ImageOptions into a drawee hierarchy plus an image
 * request and attaches both to the view. Results reach callers only through LoadListener or
 * FileCallback, never through return values. init must run before any load, because every other
 * method reaches Fresco's static pipeline.
 */
package com.renvivel.Imagework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

import com.renvivel.mgutil.ExecutorManager;
import unnamed.ContextInitializer;

public class FrescoImageLoader extends ImageLoader {
    @Override
    public void init(final Context context) {
        if (Fresco.hasBeenInitialized()) {
            return;
        }
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(context, FzOkhttpClientForImage.getClient())
                .build();

        Fresco.initialize(context,config);

        // Runs through ExecutorManager after Fresco is set up, so init may return before it finishes.
        ExecutorManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContextInitializer.initialize(context);
            }
        });
    }

    @Override
    public void clearDiskCache(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Fresco.getImagePipeline().clearDiskCaches();
            }
        }).start();
    }

    @Override
    public void clearMemoryCache(Context context) {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    public void loadUrl(ImageView imageView, String url) {
        loadUrlWithOptions(imageView, url, ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).build(), null);
    }

    @Override
    public void loadUrlWithPlaceholder(ImageView imageView, String url, int res) {
        loadUrlWithOptions(imageView, url, ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).setPlaceholderImage(res).build(), null);
    }

    @Override
    public void loadUrlWithOptions(ImageView imageView, String url, ImageOptions options, LoadListener listener) {
        if (url == null) {
            url = "";
        }
        if (imageView instanceof SimpleDraweeView) {
            String doubleSlashAssets = "file:///android_asset";
            String singleSlashAssets = "asset://";
            if (url.startsWith(doubleSlashAssets)) {
                url = url.replace(doubleSlashAssets, singleSlashAssets);
            }
            loadInto(imageView.getContext(), (SimpleDraweeView) imageView, Uri.parse(url), options, listener);
        }
    }

    /**
     * Only the final image is reported as success, so intermediate or progressive frames fire no
     * callback. Failures are reported after the base class has handled them.
     */
    public static void setLoadListener(PipelineDraweeControllerBuilder builder, final LoadListener loadListener) {
        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                if (loadListener != null) {
                    loadListener.onFailure();
                }
            }


            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                if (loadListener != null) {
                    loadListener.onSuccess();
                }
            }
        });
    }

    /**
     * The hierarchy, the controller and the request are each configured from the options, and the
     * view is touched only in the last two steps. If a step throws first, the view keeps what it
     * had. The context parameter is not read; resources come from the view itself.
     */
    private void loadInto(final Context context, final SimpleDraweeView draweeView, Uri uri, ImageOptions options, LoadListener listener) {
        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(draweeView.getContext().getResources());
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        // Passing the view's current controller lets Fresco reuse it instead of allocating a new
        // one on each load.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setOldController(draweeView.getController());

        // Any exception here is printed. The view keeps its previous state and the listener is
        // told of the failure.
        try {
            if (options == null) {
                    options = ImageOptions.DEFAULT_OPTIONS;
            }

            // Only SCALE_CENTER_CROP and SCALE_FIT_XY are matched, so SCALE_FIT_CENTER and any
            // unknown value fall through to FIT_CENTER. The placeholder mapping below works the
            // same way.
            if (options.getActualScaleType() == ImageOptions.SCALE_CENTER_CROP) {
                builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            } else if (options.getActualScaleType() == ImageOptions.SCALE_FIT_XY) {
                builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            } else {
                builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            }

            if (options.getPlaceholderScaleType() == ImageOptions.SCALE_CENTER_CROP) {
                builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            } else if (options.getPlaceholderScaleType() == ImageOptions.SCALE_FIT_XY) {
                builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            } else {
                builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            }

            // Animations always start, whatever the options' autoPlay flag says.
            controllerBuilder.setAutoPlayAnimations(true);

            // the fade duration option is used as the corner radius
            if (options.getRoundCorners()) {
                builder.setRoundingParams(RoundingParams.fromCornersRadius(options.getFadeDuration()));
            } else if (options.getCircleCrop()) {
                builder.setRoundingParams(RoundingParams.asCircle());
            }
            if (options.getForceStaticImage()) {
                imageRequestBuilder.setImageDecodeOptions(
                        new ImageDecodeOptionsBuilder()
                                .setForceStaticImage(true)
                                .build());
            }
            // The fade is always 0 here, because the options' fadeDuration has already been spent
            // as the corner radius.
            int fadeDuration = 0;
            builder.setFadeDuration(fadeDuration);

            //优先级控制
            switch (options.getPriority()) {
                case ImageOptions.PRIORITY_HIGH:
                case ImageOptions.PRIORITY_HIGHEST:
                    imageRequestBuilder.setRequestPriority(Priority.HIGH);
                    break;
                case ImageOptions.PRIORITY_LOW:
                    imageRequestBuilder.setRequestPriority(Priority.LOW);
                    break;
                case ImageOptions.PRIORITY_MEDIUM:
                    imageRequestBuilder.setRequestPriority(Priority.MEDIUM);
                    break;
            }
            if (options.getFailureImage() != null) {
                builder.setFailureImage(options.getFailureImage());
            }

            // A placeholder of 0 means none.
            if (options.getPlaceholderImage() != null && options.getPlaceholderImage() != 0) {
                builder.setPlaceholderImage(options.getPlaceholderImage());
            }
            setLoadListener(controllerBuilder, listener);

            controllerBuilder.setImageRequest(imageRequestBuilder.build());

            // The hierarchy is set before the controller, so the new controller attaches to the
            // freshly built hierarchy.
            draweeView.setHierarchy(builder.build());
            draweeView.setController(controllerBuilder.build());
        } catch (Exception exception) {
            exception.printStackTrace();
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    @Override
    public void loadFile(ImageView imageView, File file, ImageOptions options, LoadListener listener) {
        if (file == null) {
            return;
        }
        loadInto(imageView.getContext(), (SimpleDraweeView) imageView, Uri.parse("file://" + file.getAbsolutePath()), options, listener);
    }

    @Override
    public void loadResource(ImageView imageView, Integer resId, ImageOptions options, LoadListener listener) {
        if (resId == -1) {
            return;
        }
        loadInto(imageView.getContext(), (SimpleDraweeView) imageView, Uri.parse("res:///" + resId), options, listener);
    }

    @Override
    public void loadUri(ImageView imageView, Uri uri, ImageOptions options, LoadListener listener) {
        if (uri == null) {
            return;
        }
        loadInto(imageView.getContext(), (SimpleDraweeView) imageView, uri, options, listener);
    }

    @Override
    public void downloadFile(Context context, String url, final FileCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // The encoded cache key identifies the undecoded bytes. Those bytes are what the
                // disk cache stores, not the bitmap.
                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, this);
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                // The pipeline writes the disk cache on its own thread, so the file may still be
                // on its way while the image waits in the staging area.
                while (resource == null && ImagePipelineFactory.getInstance().getMainBufferedDiskCache().containsSync(cacheKey)) {
                    SystemClock.sleep(10);
                    resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                }
                // Reached when the disk cache never held the entry, for example when the image
                // came only from the memory cache. It is reported as a failure.
                if (resource == null) {
                    onFailureImpl(null);
                } else {
                    // The main file cache is expected to be file backed here, so the resource is
                    // cast to reach its File.
                    File file = ((FileBinaryResource) resource).getFile();
                    if (file == null) {
                        onFailureImpl(null);
                    } else if (callback != null) {
                        callback.onSuccess(file);
                    }
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }, CallerThreadExecutor.getInstance());
    }
}
