/*
 * Contract for a GIF decoder. It exposes the image size, raw data and frame count, and steps
 * through frames with advance and getNextFrame. It takes its Bitmaps and its int and byte arrays
 * from a BitmapProvider, whose release methods take them back.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.ByteBuffer;

public interface GifDecoder {
    int getWidth();

    int getHeight();

    @NonNull
    ByteBuffer getData();

    int getCurrentFrame();

    void advance();

    int getFrameCount();

    @Nullable
    Bitmap getNextFrame();

    void clear();

    void setDefaultBitmapConfig(@NonNull Bitmap.Config format);

    interface BitmapProvider {
        @NonNull
        Bitmap obtainBitmap(int width, int height, @NonNull Bitmap.Config config);

        void releaseBitmap(@NonNull Bitmap bitmap);

        @NonNull
        int[] obtainIntArray(int size);

        void releaseIntArray(@NonNull int[] array);

        @NonNull
        byte[] obtainByteArray(int size);

        void releaseByteArray(@NonNull byte[] bytes);
    }

    void process();

}
