/*
 * Robolectric tests of the corner scheme views. Each view is inflated from a layout, bound through
 * the same calls CornerRender makes, and then driven with clicks. Two local servers take part: one
 * serves the images and one records report requests as "GET /path?query" strings. A
 * CornerViewsTest.Events callback logs item clicks and closes, and the test compares that log as a
 * string. Reports and close events can arrive after the click, so waitFor pumps the main looper
 * until a list reaches a size, and the report checks use containsAll so they do not depend on
 * order.
 */
package com.renvivel.dynamicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivel.Imagework.ImageTestServer;
import com.renvivel.Imagework.ShadowNativeMemoryChunk;
import com.teltenix.R;
import com.teltenix.model.ActionInfo;
import com.teltenix.model.AdInfo;
import com.teltenix.model.AdList;
import com.teltenix.model.CompanionAd;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.Companion;
import com.teltenix.model.OverlayAdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.render.AdsRender;
import com.teltenix.ads.api.render.PlaybackTime;
import com.teltenix.ads.api.render.CornerRender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubs.server.AdStubServer;

/**
 * The expanded schemes bound as CornerRender binds them: an AdList shown with its texts and
 * images, start/click/close/vote reports sent to 127.0.0.1, item clicks and close told through
 * the callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNativeMemoryChunk.class, instrumentedPackages = ShadowNativeMemoryChunk.CLASS_NAME)
public class SchemeViewsTest {

    /**
     * Serves the image files; url builds an address for a name, and the server is stopped in
     * tearDown.
     */
    ImageTestServer images;
    /**
     * Records each report request it receives in its requests list.
     */
    AdStubServer reports;
    FrameLayout container;
    /**
     * Collects callback events as strings such as "item:0" and "closed"; the list's toString gives
     * "[item:0, closed]".
     */
    final CornerViewsTest.Events events = new CornerViewsTest.Events();

    @Before
    public void setUp() throws Exception {
        images = new ImageTestServer();
        reports = new AdStubServer().start();
        // Set up after both servers are started, since the bound views load their images through
        // this loader.
        ImageTestServer.initImageLoader();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // Making the container the activity's content view places every bound scheme in a
        // hierarchy attached to a window.
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        images.stop();
        reports.stop();
    }

    /**
     * Builds a report URL, e.g. "start?a" becomes the base URL plus "/start?a", which the server
     * records as "GET /start?a".
     */
    private String report(String path) {
        return reports.getBaseUrl() + "/" + path;
    }

    /**
     * Each field gets a string tagged with the item name, so any text in a view can be traced to
     * its field. The test expects the view to show setImageUrl's value as its title, setVideoUrl's
     * as its content and setAudioUrl's as its detail. setTitle and setDescription carry image
     * URLs. The start, click and close report URLs carry the item name as their query.
     */
    private AdInfo item(String name) {
        AdInfo item = new AdInfo();
        item.setImageUrl(name + " title");
        item.setVideoUrl(name + " content");
        item.setAudioUrl(name + " detail");
        item.setTitle(images.url(name + ".png"));
        item.setDescription(images.url(name + "-icon.png"));
        item.addValue("start", report("start?" + name));
        item.addValue("click", report("click?" + name));
        item.addValue("close", report("close?" + name));
        return item;
    }

    /**
     * Sets the version to 2 and the total to the number of items.
     */
    private static AdList list(AdInfo... items) {
        AdList list = new AdList();
        list.setVersion(2);
        list.setTotal(items.length);
        for (AdInfo item : items) {
            list.addItem(item);
        }
        return list;
    }

    /**
     * Inflates, then binds the way CornerRender does: container and params, animations, data,
     * callback.
     */
    private <T extends View & CornerSchemeView> T show(int layout, AdList data) {
        // The cast is unchecked; the caller's target type decides T. Inflating with a null root
        // attaches nothing, so bind is what adds the view and supplies its layout params.
        return bind((T) LayoutInflater.from(container.getContext()).inflate(layout, null), data);
    }

    /**
     * createCornerView adds the view to the container with wrap_content params. Its result is cast
     * to CornerSchemeView so setAnimations and setData can be chained in that order. The callback
     * is set last, and a layout pass then sizes the new view.
     */
    private <T extends View & CornerSchemeView> T bind(T view, AdList data) {
        ((CornerSchemeView) view.createCornerView(container, new FrameLayout.LayoutParams(-2, -2))
                .setAnimations(AnimationUtils.loadAnimation(container.getContext(), R.anim.left_enter),
                        AnimationUtils.loadAnimation(container.getContext(), R.anim.left_out)))
                .setData(data);
        view.setCallback(events);
        layout();
        return view;
    }

    /**
     * A fixed 1000 by 1000 pass lays out every child, including RecyclerView rows. It is repeated
     * after a change such as a vote so the rows are rebound.
     */
    private void layout() {
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 1000);
    }

    /**
     * Each round advances the main looper by 100 ms, then sleeps 20 ms of real time so background
     * report sends can finish. On reaching the 10-second wall-clock limit it returns quietly, and
     * the assertion that follows fails showing the list's contents.
     */
    private void waitFor(List<?> list, int size) {
        long end = System.currentTimeMillis() + 10000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            SystemClock.sleep(20);
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void singleSchemeShowsItsItemReportsAndClosesAfterItsExitAnimation() {
        SingleRelativeSchemeView single = show(R.layout.mgmi_conner_scheme_left_content, list(item("a")));
        assertSame(container, single.getParent());
        assertSame(single, single.asView());
        assertEquals("a title", text(single, R.id.title));
        assertEquals("a detail", text(single, R.id.tvAdDetail));
        // A click on the detail text reports index 0 to the callback. It also removes the view at
        // once, with no exit animation, so its parent is already null.
        single.findViewById(R.id.tvAdDetail).performClick();
        assertEquals("[item:0]", events.list.toString());
        assertNull(single.getParent());

        single = show(R.layout.mgmi_conner_harfscreen_scheme, list(item("b")));
        single.findViewById(R.id.schemeClose).performClick();
        // The close button reports "closed" only after the exit animation has run, so the test
        // waits for the second event.
        waitFor(events.list, 2);
        assertEquals("[item:0, closed]", events.list.toString());
        assertNull(single.getParent());
        // Waits for five recorded requests or the timeout, then checks that the four expected
        // reports are among them.
        waitFor(reports.requests, 5);
        assertTrue(reports.requests.toString(), reports.requests.containsAll(java.util.Arrays.asList(
                "GET /start?a", "GET /click?a", "GET /start?b", "GET /close?b")));
    }

    @Test
    public void loopSchemeFollowsItsCarouselAndItsThumbnails() {
        // Inflated here instead of through show because setStyle must be called before the view is
        // bound.
        LoopSchemeView loop = (LoopSchemeView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.mgmi_scheme_loop_left, null);
        loop.setStyle(CornerSchemeView.SchemeStyle.Left);
        bind(loop, list(item("a"), item("b")));
        // With two items the carousel is turning right after binding, and the thumbnail bar holds
        // one child per item.
        assertTrue(loop.banner.isTurning());
        ViewGroup logbar = loop.findViewById(R.id.logbar);
        assertEquals(2, logbar.getChildCount());
        assertEquals("a title", text(loop, R.id.title));
        // Tapping the second thumbnail moves the carousel. Advancing the looper 1 second lets the
        // page change, so the texts switch to item b.
        logbar.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("b title", text(loop, R.id.title));
        assertEquals("b content", text(loop, R.id.content));
        // The detail click reports the carousel's current index, 1.
        loop.findViewById(R.id.tvAdDetail).performClick();
        assertEquals("[item:1]", events.list.toString());
        waitFor(reports.requests, 3);
        assertTrue(reports.requests.toString(), reports.requests.containsAll(java.util.Arrays.asList(
                "GET /start?a", "GET /start?b", "GET /click?b")));
    }

    @Test
    public void voteSchemeTurnsItsOptionsIntoResultsAndReportsTheVote() {
        AdInfo item = item("v");
        // A vote with a title, banner and icon, and three options A, B and C. Each option has a
        // counter of 2 and its own vote report URL. It reaches the view through setVideoSource on
        // the first item.
        CompanionAd vote = new CompanionAd();
        vote.setTitle("Who wins?");
        vote.setBanner(images.url("banner.png"));
        vote.setIcon(images.url("icon.png"));
        for (String option : new String[]{"A", "B", "C"}) {
            ActionInfo action = new ActionInfo();
            action.setContent(option);
            action.setCounter(2);
            action.setVoteUri(report("vote?" + option));
            vote.addVoteOption(action);
        }
        item.setVideoSource(vote);
        VoteSchemeView scheme = show(R.layout.vote_scheme_right, list(item, item("x"), item("y")));
        assertEquals("Who wins?", text(scheme, R.id.headview));
        RecyclerView options = scheme.findViewById(R.id.listview);
        // The adapter starts in text mode. Tapping the third row, option C, switches it to result
        // mode and marks that action as selected. layout rebinds the rows after the switch.
        assertEquals(VoteAdapter.MODE_TEXT, ((VoteAdapter) options.getAdapter()).mode);
        options.getChildAt(2).performClick();
        layout();
        assertEquals(VoteAdapter.MODE_RESULT, ((VoteAdapter) options.getAdapter()).mode);
        assertTrue(vote.getActions().get(2).isSelected());
        // A banner click reports index 0 and sends the item's click report.
        scheme.findViewById(R.id.adbanner).performClick();
        assertEquals("[item:0]", events.list.toString());
        waitFor(reports.requests, 3);
        assertTrue(reports.requests.toString(), reports.requests.containsAll(java.util.Arrays.asList(
                "GET /start?v", "GET /vote?C", "GET /click?v")));

        // a vote without options binds nothing rather than failing on a first option
        AdInfo noOptions = item("n");
        // A CompanionAd with no options at all.
        noOptions.setVideoSource(new CompanionAd());
        VoteSchemeView unbound = show(R.layout.vote_scheme_left, list(noOptions));
        assertNull(((RecyclerView) unbound.findViewById(R.id.listview)).getAdapter());
    }

    @Test
    public void cornerRenderOpensTheSchemeOnATapAndItsItemJumps() {
        // CopyOnWriteArrayList lets a callback add an entry on any thread while the test thread
        // reads the list. Each entry is the event type, followed by the ad id when info is not
        // null.
        final List<String> host = new CopyOnWriteArrayList<>();
        CornerRender render = new CornerRender(container.getContext());
        render.setListener(new AdsListener() {
            @Override
            public boolean isFullScreen() {
                return true;
            }

            @Override
            public void onAdListener(AdsEventType type, com.teltenix.ads.api.AdInfo info) {
                host.add(type + (info == null ? "" : " " + info.getAdId()));
            }
        });
        OverlayAdInfo ad = new OverlayAdInfo();
        // The prepic type constant goes in through setCloseTimeout, and the config's version is
        // set to POSITION_LEFT below; both values are passed as they stand.
        ad.setCloseTimeout(CornerRender.TYPE_PREPIC);
        Companion picture = new Companion();
        picture.setClickUrl(images.url("corner.png"));
        ad.addCompanion(picture);
        ad.setClickEnabled("12");
        AdInfo item = item("s");
        // The test expects the item's click URL back in a JUMP_SCHEMA event when the scheme's
        // detail is tapped.
        item.setClickUrl("app://detail");
        AdList config = list(item);
        config.setVersion(CornerRender.POSITION_LEFT);
        ad.setConfig(config);
        final List<String> rendered = new CopyOnWriteArrayList<>();
        render.render(container, ad, new AdsRender.AdsRenderListener() {
            @Override
            public void onAdClick(PlaybackTime playBackTime) {
            }

            @Override
            public void onRenderSuccess(String url, AdInfo2 adInfo) {
                rendered.add("success");
            }

            @Override
            public void onRenderError(String url, AdInfo2 adInfo, int code) {
                rendered.add("error:" + code);
            }
        }, null);
        // Waits for either render callback. The string check then shows whether an error code came
        // back instead of success.
        waitFor(rendered, 1);
        assertEquals("[success]", rendered.toString());

        // Child 0 is the rendered corner picture. Tapping it adds the scheme as the container's
        // second child.
        container.getChildAt(0).performClick();
        SingleRelativeSchemeView scheme = (SingleRelativeSchemeView) container.getChildAt(1);
        assertEquals("s title", text(scheme, R.id.title));
        // The detail click hands the item's click URL to the host listener as a JUMP_SCHEMA event
        // and removes the scheme.
        scheme.findViewById(R.id.tvAdDetail).performClick();
        assertTrue(host.toString(), host.contains("JUMP_SCHEMA app://detail"));
        assertNull(scheme.getParent());
    }
}
