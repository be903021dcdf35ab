package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Registry;

public abstract class GlideModuleBase implements GlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull GlideBuilder builder,
                                   @NonNull Registry registry) {
    }

}
