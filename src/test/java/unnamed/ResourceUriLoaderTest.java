/*
 * Checks that ResourceUriLoader claims android.resource URIs but not https ones, and that it
 * decodes a drawable resource into a bitmap of exactly the requested size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUriLoaderTest {

    @Test
    public void resourceUriIsDecodedToABitmapOfTheRequestedSize() {
        Context context = RuntimeEnvironment.getApplication();
        // The pool holds up to 1 << 20 bytes, that is 1 MiB.
        ResourceUriLoader loader = new ResourceUriLoader(new ResourceDrawableDecoder(context), new LruBitmapPool(1 << 20));
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + android.R.drawable.star_on);
        Options options = new Options();

        assertTrue(loader.handles(uri, options));
        assertFalse(loader.handles(Uri.parse("https://127.0.0.1/a.png"), options));
        // Asks for 40 × 30. The checks below expect that exact width and height rather than the
        // drawable's own size.
        Resource<Bitmap> bitmap = loader.decode(uri, 40, 30, options);
        assertEquals(40, bitmap.get().getWidth());
        assertEquals(30, bitmap.get().getHeight());
    }
}
