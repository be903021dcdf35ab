/*
 * Robolectric tests that render several standalone custom views into bitmaps with native graphics,
 * then check pixels, child counts, line limits and bound row contents. Each test builds its view
 * on a fresh activity from setUp and sizes it through the shared draw helper, so view coordinates
 * and bitmap coordinates are the same. The banner test also needs the image loader set up first,
 * because every bound ad carries a companion image.
 */
package com.renvivel.dynamicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.Imagework.ImageTestServer;
import com.renvivel.Imagework.ShadowNativeMemoryChunk;
import com.teltenix.R;
import com.teltenix.model.Companion;
import com.teltenix.model.VideoAdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The plain views: the progress ring and skip label draw what their state says, like icons fly
 * and go, a text view fits its lines to its height, the banner list binds its ads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNativeMemoryChunk.class, instrumentedPackages = ShadowNativeMemoryChunk.CLASS_NAME)
public class PlainViewsTest {

    /**
     * Recreated before each test; it supplies the context and theme every view here is built with.
     */
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Exact measure specs force the given size whatever the view's own layout params ask for.
     * Laying out at the origin makes bitmap pixel (x, y) the view's own point (x, y). A new
     * ARGB_8888 bitmap starts fully transparent, so any pixel left undrawn reads 0, which the skip
     * label test relies on.
     */
    private static Bitmap draw(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void progressRingSweepsFromTwelveOClockWithItsStyledColours() {
        // The stroke of 10 is centred 5 beyond the radius of 40, which puts the ring's centre line
        // at 45.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.radius, "40px").addAttribute(R.attr.strokeWidth, "10px")
                .addAttribute(R.attr.circleColor, "#FF000000").addAttribute(R.attr.ringColor, "#FFFF0000")
                .addAttribute(R.attr.ringBgColor, "#FF00FF00").build();
        CircleProgressView ring = new CircleProgressView(activity, attrs);
        ring.setProgress(25);
        Bitmap bitmap = draw(ring, 120, 120);
        // Ring centre line at radius 45 around (60, 60): the quarter from twelve to three o'clock
        // is progress, the rest background; the circle inside is filled.
        assertEquals(0xFFFF0000, bitmap.getPixel(92, 28));
        // (92, 28) lies 32 right and 32 up from the centre, about 45 away, in the first quarter.
        // (60, 105) lies 45 straight down, at six o'clock, so it is in the background part. (60,
        // 30) lies only 30 above the centre, inside the filled circle of radius 40.
        assertEquals(0xFF00FF00, bitmap.getPixel(60, 105));
        assertEquals(0xFF000000, bitmap.getPixel(60, 30));
    }

    @Test
    public void skipLabelIsDrawnOnlyOnceACountdownIsSet() {
        CommonTextProgressView label = new CommonTextProgressView(activity);
        // The top-right corner of a 300 by 100 label stays transparent until setCountdown gives
        // the label something to draw.
        assertEquals(0, draw(label, 300, 100).getPixel(295, 5));
        label.setCountdown(3);
        assertTrue(draw(label, 300, 100).getPixel(295, 5) != 0);
    }

    @Test
    public void likeIconsFlyAndAreRemoved() {
        FlowLikeView likes = new FlowLikeView(activity);
        // Gives the view its 200 by 400 size before any icon is added.
        draw(likes, 200, 400);
        likes.addLikeIcon();
        likes.addLikeIcon();
        assertEquals(2, likes.getChildCount());
        // Advancing the main looper by 3.5 seconds runs both icons' animations to their end. By
        // then each icon has been taken out of the view.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(0, likes.getChildCount());
    }

    @Test
    public void autoLineTextFitsItsLinesToItsHeight() {
        AutoLineTextView text = new AutoLineTextView(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(200, 100);
        // Padding of 10 at the top and 10 at the bottom leaves 80 of the 100 pixels for text. The
        // expected limit is 80 / lineHeight using integer division, so a line height of 19 gives 4
        // lines.
        text.setPadding(0, 10, 0, 10);
        text.setLayoutParams(lp);
        text.setText("one two three four five six seven eight nine ten");
        // Measuring and laying out during draw is what makes the view set its max lines, so the
        // assertion has to come after it.
        draw(text, 200, 100);
        assertEquals(80 / text.getLineHeight(), text.getMaxLines());
    }

    @Test
    public void bannerListBindsTitlesSubtitlesAndAdTags() throws Exception {
        // Sets up the image loader before inflating, because each banner item carries a companion
        // image to load.
        ImageTestServer.initImageLoader();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        BannerListViewLayout list = (BannerListViewLayout) LayoutInflater.from(activity)
                .inflate(R.layout.mgmi_banner_list_layout, null);
        // -1 and -2 are match_parent width and wrap_content height. bind attaches the list to the
        // container and returns it, so setItems can be chained.
        list.bind(container, new FrameLayout.LayoutParams(-1, -2))
                .setItems(Arrays.asList(banner("First", "Second line", 1), banner("Only", null, 0)));
        assertSame(container, list.getParent());
        // RecyclerView creates no row views until it is measured and laid out. Without this draw,
        // getChildAt would return null.
        draw(container, 1000, 300);
        RecyclerView rows = list.findViewById(R.id.myrecyclerview);
        View first = rows.getChildAt(0);
        assertEquals("First", ((TextView) first.findViewById(R.id.textContent)).getText().toString());
        assertEquals("Second line", ((TextView) first.findViewById(R.id.subtitle)).getText().toString());
        // The first item has display mode 1 and the test expects its ad tag hidden. The second
        // item has mode 0 and no subtitle, and the test expects a visible tag and a two-line
        // title.
        assertEquals(View.GONE, first.findViewById(R.id.adtag).getVisibility());
        View second = rows.getChildAt(1);
        assertEquals(2, ((TextView) second.findViewById(R.id.textContent)).getMaxLines());
        assertEquals(View.VISIBLE, second.findViewById(R.id.adtag).getVisibility());
    }

    /**
     * The title goes in through setSlotTag and the subtitle through setVastUrl; the test reads
     * both back from the bound row. The companion's click URL points at a loopback address, so the
     * image request never leaves the machine.
     */
    private static VideoAdInfo banner(String title, String subtitle, int displayMode) {
        VideoAdInfo ad = new VideoAdInfo();
        ad.setSlotTag(title);
        ad.setVastUrl(subtitle);
        ad.setDisplayMode(displayMode);
        Companion companion = new Companion();
        companion.setClickUrl("http://127.0.0.1:9/banner.png");
        ad.addCompanion(companion);
        return ad;
    }
}
