/*
 * Checks that Glide picks up a module built on GlideModuleBase from the application's manifest
 * metadata. PoolModule only sets a 1234-byte LruBitmapPool, so seeing that size on the built Glide
 * proves the module was found and its options were applied.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideModuleBaseTest {

    /**
     * A module that only sets options; registerComponents comes from GlideModuleBase.
     */
    public static class PoolModule extends GlideModuleBase {
        @Override
        public void applyOptions(Context context, GlideBuilder builder) {
            builder.setBitmapPool(new LruBitmapPool(1234));
        }
    }

    @After
    public void tearDown() {
        // Glide keeps one instance per process. Tearing it down lets the next Glide.get rebuild it
        // and read the manifest again.
        Glide.tearDown();
    }

    @Test
    public void glideLoadsAManifestModuleBuiltOnTheBase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        // Glide's manifest parser takes meta-data entries whose key is a module class name and
        // whose value is GlideModule.
        meta.putString(PoolModule.class.getName(), "GlideModule");
        // Puts the bundle on the package info that Robolectric's package manager returns, which is
        // where Glide reads the metadata.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;

        assertEquals(1234, Glide.get(context).getBitmapPool().getMaxSize());
    }
}
