/*
 * Glide decoder that turns android.resource URIs into Bitmaps. handles accepts only that scheme,
 * so Glide uses this decoder for no other URIs. decode first lets ResourceDrawableDecoder produce
 * a Drawable at the requested size. It then passes the Drawable, with the BitmapPool, to
 * BitmapResourceHelper.toBitmapResource and returns the result.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder;

public class ResourceUriLoader implements ResourceDecoder<Uri, Bitmap> {

    public final ResourceDrawableDecoder resourceLoader;
    public final BitmapPool bitmapPool;

    public ResourceUriLoader(ResourceDrawableDecoder resourceLoader, BitmapPool bitmapPool) {
        this.resourceLoader = resourceLoader;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(@NonNull Uri source, @NonNull Options options) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(source.getScheme());
    }

    @Nullable
    @Override
    public Resource<Bitmap> decode(@NonNull Uri source, int width, int height,
                                   @NonNull Options options) {
        Resource<Drawable> drawableResource =
                resourceLoader.decode(source, width, height, options);
        // When no Drawable could be decoded, the null result tells Glide this decoder produced
        // nothing.
        if (drawableResource == null) {
            return null;
        }
        Drawable drawable = drawableResource.get();
        return BitmapResourceHelper.toBitmapResource(bitmapPool, drawable, width, height);
    }
}
