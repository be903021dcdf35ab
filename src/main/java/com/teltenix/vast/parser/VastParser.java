/*
 * Turns a VAST-style XML string into an AdSlot in one forward pass of an XmlPullParser. parse
 * checks the input and resets state. parseDocument then walks the events, handing each start tag
 * to parseTag and most end tags to endTag. Elements are not parsed recursively. The public fields
 * hold the currently open ad, companion, native entry, materials and similar contexts, and
 * parseTag attaches each new value to whichever of them is set. endTag clears each context when
 * its element closes, so where a child's data lands depends on the order and nesting of elements
 * in the document. Calling parse again on the same instance replaces both the slot and the error.
 */
package com.teltenix.vast.parser;

import android.text.TextUtils;

import com.renvivel.dynamicview.AdContent;
import com.renvivel.dynamicview.BubbleItem;
import com.renvivel.mgutil.StringUtils;
import com.teltenix.model.ActionInfo;
import com.teltenix.model.AdExtension;
import com.teltenix.model.AdInfo;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.AdList;
import com.teltenix.model.AdMaterial;
import com.teltenix.model.AdSlot;
import com.teltenix.model.AdViewModel;
import com.teltenix.model.Companion;
import com.teltenix.model.CompanionAd;
import com.teltenix.model.ExtendedAdInfo;
import com.teltenix.model.MediaFile;
import com.teltenix.model.OverlayAdInfo;
import com.teltenix.model.VideoAdInfo;
import com.teltenix.model.VideoClicks;
import com.teltenix.net.bean.TrackingEvent;

import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a VAST XML document into an {@link AdSlot}.
 */
public final class VastParser {
    public static final String TAG = "VASTProcessor";

    /**
     * The TYPE_ values below are compared with the type attribute of a Companion in
     * parseCompanion, while NATIVE_TAG is compared with element names in parseTag.
     */
    public static final String TYPE_PREVIEW = "preview";
    public static final String TYPE_POSTER = "poster";
    public static final String TYPE_MULTI_POSTER = "multi_poster";
    public static final String TYPE_VOTE_NATIVE = "vote_native";
    public static final String NATIVE_TAG = "Native";
    public static final String TYPE_BUTTON = "button";
    public static final String TYPE_INTERACT = "interact";

    public AdSlot response;
    /**
     * Ad currently open. It is declared as AdInfo2 but also holds the ExtendedAdInfo,
     * OverlayAdInfo and VideoAdInfo made for mid, float and banner entries, which midAd, floatAd
     * and bannerAd alias. Every field from here down is parse-time context, set when its element
     * opens; all but bannerAd are also cleared by endTag, and all are cleared by the reset in
     * parse.
     */
    public AdInfo2 ad;
    public ExtendedAdInfo midAd;
    public AdInfo nativeAd;
    public OverlayAdInfo floatAd;
    public VideoAdInfo bannerAd;
    /**
     * Click holder of the current creative, replaced at each VideoClicks or NonLinearAds start;
     * ClickThrough and ClickTracking write into whichever one is current.
     */
    public VideoClicks nonLinearAds;
    public Companion nonLinear;
    /**
     * While open, eCommerce, nativeAd and companion take precedence over ad for shared tags such
     * as Title, Desc and ButtonTitle.
     */
    public BubbleItem eCommerce;
    public AdViewModel options;
    public AdMaterial previewElement;
    public AdMaterial buttonElement;
    public AdExtension button;
    public ActionInfo voteOption;
    public CompanionAd companion;
    /**
     * Per-ad lists of preview and of button or interact materials, created lazily in
     * parseCompanion and handed to the ad when created.
     */
    public List<AdMaterial> previewAds;
    public List<AdMaterial> buttonAds;
    public Throwable error;


    /**
     * Returns the {@link AdSlot} object after it has been parsed.
     *
     * @return the response
     */
    public AdSlot getResponse() {
        return response;
    }

    /**
     * Returns any error that occurred during the parsing
     *
     * @return the error, or null if none occurred
     */
    public Throwable getError() {
        return error;
    }

    /**
     * Parses a VAST XML document
     *
     * @param doc XML document to be parsed
     * @return 100000 on success, 103000 if the document is empty or not VAST, 104000 if parsing failed
     */
    public int parse(String doc) {
        // After the check below rejects the input, getResponse returns null. If parsing throws,
        // parseDocument has already stored a partly filled slot here. The error and every context
        // field are reset too, so nothing from a previous document stays open.
        response = null;
        error = null;
        ad = null;
        midAd = null;
        nativeAd = null;
        floatAd = null;
        bannerAd = null;
        nonLinearAds = null;
        nonLinear = null;
        eCommerce = null;
        options = null;
        previewElement = null;
        buttonElement = null;
        button = null;
        voteOption = null;
        companion = null;
        previewAds = null;
        buttonAds = null;

        // This is only a substring test: the text must contain "VAST" or "vast" somewhere, so a
        // document whose only match is "<Vast>" returns 103000, while any text containing "vast",
        // even in a comment, goes on to the XML parser.
        if (TextUtils.isEmpty(doc)
                || (doc.indexOf("VAST") < 0 && doc.indexOf("vast") < 0)) {
            return 103000;
        }

        try {
            // A new factory and parser are made per call. With namespace awareness on, getName
            // returns local names, so prefixed elements still match the tag strings in parseTag.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(doc));
            response = this.parseDocument(parser);
            return 100000;
        } catch (Exception e) {
            // Any Exception ends up here and is reported as 104000, whether it is malformed XML
            // from the pull parser or a runtime error thrown while filling the models.
            error = e;
            return 104000;
        }
    }

    /**
     * Parses the provided document and eventually returns a {@link AdSlot} object.
     *
     * @param parser parser positioned on the XML document
     * @return a {@link AdSlot} object based on the input document
     * @throws Exception If there is an error in the underlying parser
     */
    private AdSlot parseDocument(XmlPullParser parser) throws Exception {
        // The slot is stored in the field before the loop because parseTag calls setters on
        // response directly for slot-wide elements.
        response = new AdSlot();

        int eventType;
        do {
            // Uses next() rather than nextToken(), so comments and processing instructions are
            // skipped and CDATA arrives as TEXT.
            eventType = parser.next();
            if (XmlPullParser.START_TAG == eventType) {
                // Handlers that read element text call parser.next() themselves, so the event just
                // after such a start tag is consumed inside parseTag and never reaches this loop.
                // An element read that way must hold only text, or a child's start tag at that
                // spot is never dispatched.
                this.parseTag(parser.getName(), parser);
            } else if (XmlPullParser.END_TAG == eventType
                    && !("Ad".equals(parser.getName()) && parser.getDepth() == 4)) {
                // On an end tag getDepth equals the depth of its start tag, so this skips exactly
                // the depth-4 Ad entries that parseTag handled without opening an ad. For example,
                // a depth-4 Ad inside an outer Ad closes without clearing the outer ad's context.
                this.endTag(parser.getName());
            }
        } while (XmlPullParser.END_DOCUMENT != eventType);

        return response;
    }

    /**
     * Parses a start tag
     *
     * @param tag    name of the tag
     * @param parser parser positioned on the tag
     * @throws Exception If there is an error in the underlying parser
     */
    private void parseTag(String tag, XmlPullParser parser) throws Exception {
        if ("Ad".equals(tag)) {
            int depth = parser.getDepth();
            if (depth == 4) {// nested ad entry: only its request info is read
                // All attributes are read as strings first; t, id and req go to the view slot's
                // constructor after a kind code chosen by type.
                String type = parser.getAttributeValue(null, "type");
                String t = parser.getAttributeValue(null, "t");
                String id = parser.getAttributeValue(null, "id");
                String fixed = parser.getAttributeValue(null, "fixed");
                String clsReq = parser.getAttributeValue(null, "cls_req");
                String req = parser.getAttributeValue(null, "req");
                // Kind codes by type are mid 0, float 1, pause 2 and progress 3. Only float also
                // sets phase from fixed and state from cls_req, and any other type adds nothing to
                // the response.
                if ("float".equals(type)) {
                    com.teltenix.ads.api.adview.AdSlot adView = new com.teltenix.ads.api.adview.AdSlot(1, StringUtils.parseIntSafe(t), StringUtils.parseIntSafe(id), StringUtils.parseIntSafe(req));
                    response.addAdView(adView.setPhase(StringUtils.parseIntSafe(fixed)).setState(StringUtils.parseIntSafe(clsReq)));
                } else if ("mid".equals(type)) {
                    com.teltenix.ads.api.adview.AdSlot adView = new com.teltenix.ads.api.adview.AdSlot(0, StringUtils.parseIntSafe(t), StringUtils.parseIntSafe(id), StringUtils.parseIntSafe(req));
                    response.addAdView(adView);
                } else if ("pause".equals(type)) {
                    com.teltenix.ads.api.adview.AdSlot adView = new com.teltenix.ads.api.adview.AdSlot(2, StringUtils.parseIntSafe(t), StringUtils.parseIntSafe(id), StringUtils.parseIntSafe(req));
                    response.addAdView(adView);
                } else if ("progress".equals(type)) {
                    com.teltenix.ads.api.adview.AdSlot adView = new com.teltenix.ads.api.adview.AdSlot(3, StringUtils.parseIntSafe(t), StringUtils.parseIntSafe(id), StringUtils.parseIntSafe(req));
                    response.addAdView(adView);
                }
                // Returning here leaves ad and every other context untouched, so elements after
                // this entry keep attaching to the enclosing ad.
                return;
            }

            String type = parser.getAttributeValue(null, "type");
            String skip = parser.getAttributeValue(null, "skip");
            String hideLog = parser.getAttributeValue(null, "hideLog");
            String mk = parser.getAttributeValue(null, "mk");
            String selfRender = parser.getAttributeValue(null, "self_render");
            // mk and self_render count only when they parse to exactly 1, which is checked after
            // the type switch below.
            int mock = StringUtils.parseIntSafe(mk, -1);
            int selfRend = StringUtils.parseIntSafe(selfRender, -1);
            // front, pause, progress and reward share the base AdInfo2; mid, float and banner get
            // subclasses that are also kept in their own typed fields.
            if ("front".equals(type)
                    || "pause".equals(type)
                    || "progress".equals(type)
                    || "reward".equals(type)) {
                ad = new AdInfo2();
                ad.setPlayState(type);
                ad.setSkipOffset(StringUtils.parseIntSafe(skip));
                // expire is optional. A missing or empty value leaves the timestamp unset, while
                // non-numeric text such as "soon" sets it to 0.
                String expire = parser.getAttributeValue(null, "expire");
                if (!TextUtils.isEmpty(expire)) {
                    try {
                        ad.setTimestamp(Long.parseLong(expire));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        ad.setTimestamp(0L);
                    }
                }
                response.addAd(ad);
                // Only a front entry marks the whole response fully loaded; the other types leave
                // that flag as it was.
                if ("front".equals(type)) {
                    response.setFullyLoaded(true);
                }
            } else if ("mid".equals(type)) {
                // A mid ad keeps t as its extra tag and skip as its skip offset, and goes to the
                // response's extended-ad list rather than through addAd.
                ad = new ExtendedAdInfo();
                ad.setPlayState(type);
                midAd = (ExtendedAdInfo) ad;
                midAd.setExtraTag(parser.getAttributeValue(null, "t"));
                midAd.setSkipOffset(StringUtils.parseIntSafe(skip));
                response.addExtendedAd(midAd);
            } else if ("float".equals(type)) {
                ad = new OverlayAdInfo();
                ad.setPlayState(type);
                floatAd = (OverlayAdInfo) ad;

                // Each float attribute feeds one setter as written: t as extra tag, adstyle,
                // joinMethod and fixed parsed as ints, and interact passed as the raw string.
                floatAd.setExtraTag(parser.getAttributeValue(null, "t"));
                floatAd.setCloseTimeout(StringUtils.parseIntSafe(parser.getAttributeValue(null, "adstyle")));
                floatAd.setClickEnabled(parser.getAttributeValue(null, "interact"));
                floatAd.setMaxRetries(StringUtils.parseIntSafe(parser.getAttributeValue(null, "joinMethod")));
                floatAd.setCloseStyle(StringUtils.parseIntSafe(parser.getAttributeValue(null, "fixed")));
                response.addOverlayAd(floatAd);
            } else if ("banner".equals(type)) {
                ad = new VideoAdInfo();
                ad.setPlayState(type);
                bannerAd = (VideoAdInfo) ad;
                // A banner ad keeps id as its view URL and bgColor, parsed as a color, as its
                // alpha.
                bannerAd.setViewUrl(parser.getAttributeValue(null, "id"));
                bannerAd.setAlpha(StringUtils.parseColorSafe(parser.getAttributeValue(null, "bgColor")));
                response.addVideoAd(bannerAd);
            }
            // For a matched type, ad is the new object. For any other type no object is made and
            // ad keeps its prior value, which is null after the reset or after the previous Ad
            // closed, so these flags land on nothing.
            if (ad != null) {
                ad.setDisplayMode(StringUtils.parseIntSafe(hideLog));
                ad.setReady(selfRend == 1);
                ad.setValid(mock == 1 ? true : false);
            }
        } else if ("Impression".equals(tag)) {
            // The sdk attribute is read before next() because attributes are only available while
            // the parser sits on the start tag; the same order is kept in every handler that reads
            // both.
            String sdkType = parser.getAttributeValue(null, "sdk");

            parser.next();
            String url = parser.getText();
            if (ad != null) {
                // Impression URLs are grouped by their sdk value, which is null when the attribute
                // is absent.
                ad.addEventUrl(sdkType, url);
            }
        } else if ("NonLinearAds".equals(tag)) {
            // NonLinearAds only opens a new click holder. It reaches an ad when a NonLinear
            // element below takes it as its companion's tracker, or when a MediaFile sets it as
            // the ad's tracker.
            nonLinearAds = new VideoClicks();
        } else if ("VoteOption".equals(tag)) {
            // A vote option is linked to the open vote companion at creation, then filled by
            // Image, Counter, VoteUri and Content until VoteOption closes. Outside a Vote it is
            // still filled but attached nowhere.
            voteOption = new ActionInfo();
            if (companion != null) {
                companion.addVoteOption(voteOption);
            }
        } else if ("VASTAdTagURI".equals(tag)) {
            parser.next();
            String url = parser.getText();
            if (ad != null && !TextUtils.isEmpty(url)) {
                if (url.contains("sdk://gdt")) {
                    ad.setPlatform("gdt");
                    String id = url.substring(url.indexOf("=") + 1);
                    ad.setLandingUrl(id);
                } else {
                    ad.setPlatform("google");
                    ad.setLandingUrl(url);
                }
            }
        } else if ("NonLinear".equals(tag)) {
            // The companion takes the current click holder as its tracker, so a NonLinearAds
            // opened earlier in the same ad supplies its clicks. width and height go to both the
            // companion and the ad.
            nonLinear = new Companion();
            nonLinear.setTracker(nonLinearAds);
            if (ad != null) {
                ad.addCompanion(nonLinear);
            }

            int width = StringUtils.parseIntSafe(parser.getAttributeValue(null, "width"));
            int height = StringUtils.parseIntSafe(parser.getAttributeValue(null, "height"));
            nonLinear.setWidth(width);
            nonLinear.setHeight(height);
            if (ad != null) {
                ad.setWidth(width);
                ad.setHeight(height);
            }
        } else if ("Tracking".equals(tag)) {
            // The event attribute picks the target. A skip event also reads its own skip attribute
            // as an offset, which is paired with the URL in a TrackingEvent and filed as a banner
            // tracker under the sdk value.
            String eventType = parser.getAttributeValue(null, "event");
            String sdkTag = parser.getAttributeValue(null, "sdk");
            if ("skip".equals(eventType)) {
                String sOff = parser.getAttributeValue(null, "skip");
                parser.next();
                String slotUrl = parser.getText();
                if (ad != null) {
                    TrackingEvent event1 = new TrackingEvent(StringUtils.parseIntSafe(sOff), slotUrl);
                    ad.addBannerTracker(sdkTag, event1);
                }
            } else if ("click".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (nativeAd != null) {
                    nativeAd.addValue("click", slotUrl);
                } else if (buttonElement != null) {
                    buttonElement.setFormat(slotUrl);
                } else if (ad != null) {
                    ad.addEventUrl(sdkTag, "click", slotUrl);
                }
            } else if ("convert".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (nativeAd != null) {
                    nativeAd.addValue("convert", slotUrl);
                } else if (buttonElement != null) {
                    buttonElement.setFormat(slotUrl);
                } else if (ad != null) {
                    ad.addEventUrl(sdkTag, "convert", slotUrl);
                }
            } else if ("start".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (nativeAd != null) {
                    nativeAd.addValue("start", slotUrl);
                } else if (buttonElement != null) {
                    buttonElement.setMd5(slotUrl);
                } else if (ad != null) {
                    ad.addEventUrl(sdkTag, "start", slotUrl);
                }
            } else if ("favor".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (nativeAd != null) {
                    nativeAd.addValue("favor", slotUrl);
                }
            } else if ("firstQuartile".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (ad != null) {
                    ad.addEventUrl(sdkTag, "firstQuartile", slotUrl);
                }
            } else if ("midpoint".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (ad != null) {
                    ad.addEventUrl(sdkTag, "midpoint", slotUrl);
                }
            } else if ("thirdQuartile".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (ad != null) {
                    ad.addEventUrl(sdkTag, "thirdQuartile", slotUrl);
                }
            } else if ("complete".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (ad != null) {
                    ad.addEventUrl(sdkTag, "complete", slotUrl);
                }
            } else if ("err".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (ad != null) {
                    ad.addEventUrl(sdkTag, "err", slotUrl);
                }
            } else if ("view".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (ad != null) {
                    ad.addEventUrl(sdkTag, "view", slotUrl);
                }
            } else if ("fb".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (ad != null) {
                    ad.addEventUrl(sdkTag, "fb", slotUrl);
                }
            } else if ("full".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (ad != null) {
                    ad.addEventUrl(sdkTag, "full", slotUrl);
                }
            } else if ("mute".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (ad != null) {
                    ad.addEventUrl(sdkTag, "mute", slotUrl);
                }
            } else if ("unmute".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (ad != null) {
                    ad.addEventUrl(sdkTag, "unmute", slotUrl);
                }
            } else if ("landClose".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (ad != null) {
                    ad.addEventUrl(sdkTag, "landClose", slotUrl);
                }
            } else if ("landClick".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (ad != null) {
                    ad.addEventUrl(sdkTag, "landClick", slotUrl);
                }
            } else if ("close".equals(eventType)) {
                parser.next();
                String slotUrl = parser.getText();
                if (nativeAd != null) {
                    nativeAd.addValue("close", slotUrl);
                } else if (buttonElement != null) {
                    buttonElement.setCodec(slotUrl);
                } else if (ad != null) {
                    ad.addEventUrl(sdkTag, "close", slotUrl);
                }
            }
        } else if ("VideoClicks".equals(tag)) {
            // Unlike NonLinearAds, each VideoClicks replaces the current holder and becomes the
            // ad's tracker at once.
            nonLinearAds = new VideoClicks();
            if (ad != null) {
                ad.setTracker(nonLinearAds);
            }
        } else if ("ClickThrough".equals(tag) || "NonLinearClickThrough".equals(tag)) {
            // Missing external and confirm attributes both default to "0", giving a click count of
            // 0; action is copied to the ad even when it is absent.
            String custom = parser.getAttributeValue(null, "external");
            if (nonLinearAds != null) {
                if (custom == null) {
                    custom = "0";
                }
                nonLinearAds.setCustomClick(custom);
            }

            String confirm = parser.getAttributeValue(null, "confirm");
            if (nonLinearAds != null) {
                if (confirm == null) {
                    confirm = "0";
                }
                nonLinearAds.setClickCount(StringUtils.parseIntSafe(confirm));
            }

            String action = parser.getAttributeValue(null, "action");
            if (ad != null) {
                ad.setAdSourceName(action);
            }
            parser.next();
            String url = parser.getText();
            if (nonLinearAds != null) {
                nonLinearAds.setClickThrough(url);
            }
        } else if ("ClickTracking".equals(tag) || "NonLinearClickTracking".equals(tag)) {
            // Tracking URLs join the current holder under their sdk value; with no holder open
            // they are read and dropped.
            String sdkTag = parser.getAttributeValue(null, "sdk");
            parser.next();
            String url = parser.getText();
            if (nonLinearAds != null) {
                nonLinearAds.addTracking(sdkTag, url);
            }
        } else if ("Duration".equals(tag)) {
            parser.next();
            // Example: "00:01:30.500" splits into 00, 01 and 30.500, and the fraction is cut,
            // giving 0*3600 + 1*60 + 30 = 90 seconds. Text without exactly two colons, such as
            // "90", sets nothing. If the sum throws, the stored duration is 0.
            int duration = 0;
            String content = parser.getText();
            if (!TextUtils.isEmpty(content)) {
                // format HH:MM:SS
                String[] split = content.split(":");
                if (split.length == 3) {
                    try {
                        duration = 3600 * StringUtils.parseIntSafe(split[0])
                                + 60 * StringUtils.parseIntSafe(split[1])
                                + StringUtils.parseIntSafe(split[2].split("\\.")[0]);
                    } catch (Exception e) {
                    }

                    // An open button material takes the duration before the ad does.
                    if (buttonElement != null) {
                        buttonElement.setDuration(duration);
                    } else if (ad != null) {
                        ad.setDuration(duration);
                    }
                }
            }
        } else if ("MediaFile".equals(tag)) {
            if (ad != null) {
                MediaFile vpaidJs = new MediaFile();
                // The order is the ad's duration at this point, so it reflects a Duration only if
                // one came earlier in this ad.
                vpaidJs.setOrder(ad.getDuration());
                vpaidJs.setMediaExtra(nonLinearAds);
                // The ad's tracker is reset to the current holder, which is null when no
                // VideoClicks or NonLinearAds has opened since the last Ad closed.
                ad.setTracker(nonLinearAds);
                vpaidJs.setDelivery(parser.getAttributeValue(null, "delivery"));
                vpaidJs.setMimeType(parser.getAttributeValue(null, "type"));
                vpaidJs.setWidth(BigInteger.valueOf(StringUtils.parseIntSafe(parser.getAttributeValue(null, "width"))));
                vpaidJs.setHeight(BigInteger.valueOf(StringUtils.parseIntSafe(parser.getAttributeValue(null, "height"))));
                parser.next();
                vpaidJs.setUrl(parser.getText());
                ad.addMediaFile(vpaidJs);
            }
        } else if ("StaticResource".equals(tag)) {
            String creativeType = parser.getAttributeValue(null, "creativeType");
            String htmlResource = parser.getAttributeValue(null, "style");
            String url = parser.getAttributeValue(null, "cid");
            int depth = parser.getDepth();
            // The text is read once, after the attributes, and serves every branch below.
            parser.next();
            String clickUrl = parser.getText();
            // reward ads take their title from the resource text
            if (ad != null && ad.getPlayState().equals("reward")) {
                ad.setAdTitle(clickUrl);
            }
            // The creativeType and the text go first to an open preview material, then to an open
            // button material. Only when neither is open are the four values put on the current
            // NonLinear companion.
            if (previewElement != null) {
                previewElement.setExtra(creativeType);
                previewElement.setName(clickUrl);
            } else if (buttonElement != null) {
                buttonElement.setExtra(creativeType);
                buttonElement.setName(clickUrl);
            } else {
                if (nonLinear != null) {
                    nonLinear.setResourceUrl(creativeType);
                }
                if (nonLinear != null) {
                    nonLinear.setHtmlResource(htmlResource);
                }
                if (nonLinear != null) {
                    nonLinear.setIframeUrl(url);
                }
                if (nonLinear != null) {
                    nonLinear.setClickUrl(clickUrl);
                }
            }
        } else if ("Desc".equals(tag)) {
            // Desc goes to the first open context among the e-commerce item, the native entry and
            // the ad.
            parser.next();
            String text = parser.getText();
            if (eCommerce != null) {
                eCommerce.setIconUrl(text);
            } else if (nativeAd != null) {
                nativeAd.setVideoUrl(text);
            } else if (ad != null) {
                ad.setVastUrl(text);
            }
        } else if ("Type".equals(tag)) {
            // Type, CurrentPrice and HistoryPrice apply only inside ECommerce; elsewhere their
            // text is read and dropped.
            parser.next();
            String text = parser.getText();
            if (eCommerce != null) {
                eCommerce.setType(StringUtils.parseIntSafe(text));
            }
        } else if ("CurrentPrice".equals(tag)) {
            parser.next();
            String text = parser.getText();
            if (eCommerce != null) {
                eCommerce.setCaption(text);
            }
        } else if ("Color".equals(tag)) {
            parser.next();
            String text = parser.getText();
            // Color, Icon and Banner fill the open vote companion and are dropped when no Vote or
            // VoteNative is open.
            if (companion != null) {
                companion.setColor(text);
            }
        } else if ("Image".equals(tag)) {
            parser.next();
            String text = parser.getText();
            if (voteOption != null) {
                voteOption.setImage(text);
            }
        } else if ("Counter".equals(tag)) {
            parser.next();
            String text = parser.getText();
            if (voteOption != null) {
                voteOption.setCounter(StringUtils.parseIntSafe(text, 1));
            }
        } else if ("VoteUri".equals(tag)) {
            parser.next();
            String text = parser.getText();
            if (voteOption != null) {
                voteOption.setVoteUri(text);
            }
        } else if ("Icon".equals(tag)) {
            parser.next();
            String text = parser.getText();
            if (companion != null) {
                companion.setIcon(text);
            }
        } else if ("ButtonTitle".equals(tag)) {
            parser.next();
            String text = parser.getText();
            // ButtonTitle prefers an open e-commerce item, then a native entry; with neither open
            // it is dropped.
            if (eCommerce != null) {
                eCommerce.setLeftText(text);
            } else if (nativeAd != null) {
                nativeAd.setAudioUrl(text);
            }
        } else if ("MainImage".equals(tag)) {
            parser.next();
            String text = parser.getText();
            if (nativeAd != null) {
                nativeAd.setTitle(text);
            }
        } else if ("SubImage".equals(tag)) {
            parser.next();
            String text = parser.getText();
            if (nativeAd != null) {
                nativeAd.setDescription(text);
            }
        } else if ("Advertiser".equals(tag)) {
            parser.next();
            String text = parser.getText();
            if (ad != null) {
                ad.setAdSystem(text);
            }
        } else if ("Banner".equals(tag)) {
            parser.next();
            String text = parser.getText();
            if (companion != null) {
                companion.setBanner(text);
            }
        } else if ("HistoryPrice".equals(tag)) {
            parser.next();
            String text = parser.getText();
            if (eCommerce != null) {
                eCommerce.setImageUrl(text);
            }
        } else if ("Content".equals(tag)) {
            parser.next();
            String text = parser.getText();
            if (voteOption != null) {
                voteOption.setContent(text);
            }
        } else if ("Button".equals(tag)) {
            // Only the first Button start before its close creates an extension, and a second
            // start reuses it. The extension is attached only if an ad is open at that moment.
            if (button == null) {
                button = new AdExtension();
                if (ad != null) {
                    ad.setExtension(button);
                }
            }
        } else if ("Title".equals(tag)) {
            parser.next();
            String text = parser.getText();
            // Title checks five contexts in order, so inside ECommerce it names the item even when
            // a vote, native entry or button is also open. The ad gets it as its slot tag only
            // when none of those is open.
            if (eCommerce != null) {
                eCommerce.setTitle(text);
            } else if (companion != null) {
                companion.setTitle(text);
            } else if (nativeAd != null) {
                nativeAd.setImageUrl(text);
            } else if (button != null) {
                button.setExtensionData(text);
            } else if (ad != null) {
                ad.setSlotTag(text);
            }
        } else if ("Error".equals(tag)) {
            parser.next();
            String errorUrl = parser.getText();
            // Error and Trace texts are stored on the ad; with no ad open they are dropped.
            if (ad != null) {
                ad.addCustomEvent(errorUrl);
            }
        } else if ("Trace".equals(tag)) {
            parser.next();
            String url = parser.getText();
            if (ad != null) {
                ad.addImpressionUrl(url);
            }
        } else if ("AdLost".equals(tag)) {
            parser.next();
            if (ad != null) {
                ad.setAdId(parser.getText());
            }
        } else if ("CreativeNetTimeout".equals(tag)) {
            // These slot-wide values go straight onto the response whatever ad is open, and a
            // later element with the same name overwrites an earlier one.
            parser.next();
            response.setPreloadCount(StringUtils.parseIntSafe(parser.getText()));
        } else if ("MidRollPreTime".equals(tag)) {
            parser.next();
            response.setIndex(StringUtils.parseIntSafe(parser.getText()));
        } else if ("PauseRollTime".equals(tag)) {
            parser.next();
            response.setFirstAdSequence(StringUtils.parseIntSafe(parser.getText()));
        } else if ("VipNoAd".equals(tag)) {
            parser.next();
            response.setPriority(StringUtils.parseIntSafe(parser.getText()));
        } else if ("Position".equals(tag)) {
            // Position applies only to an open float ad. Its five attributes are read regardless
            // and map onto the float ad's setters, close as an int and the four r-prefixed ones as
            // floats.
            String height = parser.getAttributeValue(null, "close");
            String left = parser.getAttributeValue(null, "rleft");
            String right = parser.getAttributeValue(null, "rright");
            String top = parser.getAttributeValue(null, "rtop");
            String bottom = parser.getAttributeValue(null, "rbottom");
            if (floatAd != null) {
                floatAd.setViewHeight(StringUtils.parseIntSafe(height));
                floatAd.setOffsetX(StringUtils.parseFloatSafe(left));
                floatAd.setOffsetY(StringUtils.parseFloatSafe(right));
                floatAd.setScaleY(StringUtils.parseFloatSafe(top));
                floatAd.setScaleX(StringUtils.parseFloatSafe(bottom));
            }
        } else if ("RollTime".equals(tag)) {
            // RollTime's text is consumed only when a float ad is open; otherwise the main loop
            // reads past it.
            if (floatAd != null) {
                parser.next();
                String time = parser.getText();
                floatAd.setViewWidth(StringUtils.parseIntSafe(time));
            }
        } else if ("Skippbility".equals(tag)) {
            // Skippbility sets response-level codes from its skip and skipafter attributes and
            // reads no text.
            String skip = parser.getAttributeValue(null, "skip");
            response.setErrorCode(StringUtils.parseIntSafe(skip));
            String skipafter = parser.getAttributeValue(null, "skipafter");
            response.setErrorSubCode(StringUtils.parseIntSafe(skipafter));
        } else if ("Companion".equals(tag)) {
            parseCompanion(parser);
        } else if ("ECommerce".equals(tag)) {
            // From here until ECommerce closes, Desc, Title, ButtonTitle and the price tags fill
            // this item instead of a native entry or the ad. The item is attached only to a float
            // ad.
            eCommerce = new BubbleItem();
            if (floatAd != null) {
                floatAd.setDynamicLayout(eCommerce);
            }
        } else if (NATIVE_TAG.equals(tag)) {
            // A bare Native element opens a native entry as a poster Companion does, but leaves
            // the ad's config version and total unchanged. It stays open until some Companion
            // closes.
            nativeAd = new AdInfo();
            if (ad != null) {
                ad.addConfigEntry(nativeAd);
            }
        } else if ("CompanionClickThrough".equals(tag)) {
            // An open native entry gets external as an int flag along with the URL; otherwise a
            // button material keeps external as a raw string and the URL as its cover.
            String open = parser.getAttributeValue(null, "external");
            parser.next();
            String url = parser.getText();
            if (nativeAd != null) {
                nativeAd.setClickUrl(url);
                nativeAd.setFlags(StringUtils.parseIntSafe(open));
            } else if (buttonElement != null) {
                buttonElement.setLandingPage(open);
                buttonElement.setCover(url);
            }
        } else if ("Options".equals(tag)) {
            // Options copies its name and avatar attributes and, until it closes, collects Message
            // elements in place of the float ad.
            options = new AdViewModel();
            String clickThrough = parser.getAttributeValue(null, "name");
            options.setClickThroughUrl(clickThrough);
            String clickTracking = parser.getAttributeValue(null, "avatar");
            options.setTrackingUrl(clickTracking);
            if (floatAd != null) {
                floatAd.setTrackingInfo(options);
            }
        } else if ("Option".equals(tag)) {
            // Each Option passes its content attribute to the float ad's trackClick; without a
            // float ad it is ignored.
            if (floatAd != null) {
                String cl = parser.getAttributeValue(null, "content");
                floatAd.trackClick(cl);
            }
        } else if ("Message".equals(tag)) {
            String type = parser.getAttributeValue(null, "type");

            // A Message is built from type, name, avatar and text, then goes to open Options first
            // and otherwise straight to the float ad; with neither open it is discarded.
            AdContent message = new AdContent(type);
            String subtitle = parser.getAttributeValue(null, "name");
            message.setSubtitle(subtitle);

            String src = parser.getAttributeValue(null, "avatar");
            message.setName(src);

            parser.next();
            String content = parser.getText();
            message.setContent(content);
            if (options != null) {
                options.addItem(message);
            } else if (floatAd != null) {
                floatAd.addDynamicView(message);
            }

        } else if ("Vote".equals(tag) || "VoteNative".equals(tag)) {
            parseVote(parser);
        } else if ("ErrorCode".equals(tag)) {
            // ErrorCode text is parsed to an int for the response's timeout, while ErrorMsg keeps
            // its raw text as the request id.
            parser.next();
            String errorCode = parser.getText();
            response.setTimeoutMs(StringUtils.parseIntSafe(errorCode));
        } else if ("ErrorMsg".equals(tag)) {
            parser.next();
            String errorMsg = parser.getText();
            response.setRequestId(errorMsg);
        }
    }

    /**
     * Creates the vote companion and attaches it to the native ad, or else to the float ad.
     */
    private void parseVote(XmlPullParser parser) {
        // A new vote companion replaces any earlier one, even one not yet closed. With neither a
        // native entry nor a float ad open, it is still filled by Color, Icon, Banner, Title and
        // VoteOption but attached nowhere.
        companion = new CompanionAd();
        if (nativeAd != null) {
            nativeAd.setVideoSource(companion);
        } else if (floatAd != null) {
            floatAd.setOverlayConfig(companion);
        }
    }

    private void parseCompanion(XmlPullParser parser) {
        String type = parser.getAttributeValue(null, "type");
        // A Companion without a usable type opens nothing here, yet its close still clears the
        // native entry and both materials in endTag.
        if (type == null || TextUtils.isEmpty(type)) {
            return;
        }
        if (type.equals(TYPE_PREVIEW)) {
            // The list is created at the ad's first preview companion and cleared when the ad
            // closes, so each ad keeps its own preview companions.
            if (previewAds == null) {
                previewAds = new ArrayList<>();
                if (ad != null) {
                    ad.setTrackingEvents(previewAds);
                }
            }
            // Each preview companion is a new material appended to the list, with the type string
            // itself stored as its URL and each numeric attribute parsed separately.
            previewElement = new AdMaterial();
            previewAds.add(previewElement);
            String quality = parser.getAttributeValue(null, "id");
            String sort = parser.getAttributeValue(null, "adSlotId");
            String bitrate = parser.getAttributeValue(null, "assetWidth");
            String fileSize = parser.getAttributeValue(null, "assetHeight");
            String width = parser.getAttributeValue(null, "width");
            String height = parser.getAttributeValue(null, "height");
            String priority = parser.getAttributeValue(null, "t");
            previewElement.setUrl(type);
            previewElement.setQuality(StringUtils.parseIntSafe(quality));
            previewElement.setSortOrder(StringUtils.parseIntSafe(sort));
            previewElement.setBitrate(StringUtils.parseIntSafe(bitrate));
            previewElement.setFileSize(StringUtils.parseIntSafe(fileSize));
            previewElement.setPriority(StringUtils.parseIntSafe(priority));
            previewElement.setHeight(StringUtils.parseIntSafe(width));
            previewElement.setWidth(StringUtils.parseIntSafe(height));

        } else if (type.equals(TYPE_POSTER)) {
            // A poster opens a new native entry, replacing any earlier one, and sets the ad's
            // config version from showStyle with total 1. Without an ad, the entry still serves as
            // the target for later tags.
            nativeAd = new AdInfo();
            if (ad != null) {
                ad.addConfigEntry(nativeAd);
                String showStyle = parser.getAttributeValue(null, "showStyle");
                ad.getConfig().setVersion(StringUtils.parseIntSafe(showStyle));
                ad.getConfig().setTotal(1);
            }
        } else if (type.equals(TYPE_MULTI_POSTER)) {
            // multi_poster replaces the config with a new AdList and opens no native entry, so the
            // tracking and text tags inside go to materials or the ad.
            if (ad != null) {
                ad.setConfig(new AdList());
                String showStyle = parser.getAttributeValue(null, "showStyle");
                ad.getConfig().setVersion(StringUtils.parseIntSafe(showStyle));
                ad.getConfig().setTotal(2);
            }
        } else if (type.equals(TYPE_BUTTON) || type.equals(TYPE_INTERACT)) {
            // Same lifetime as previewAds: created at the ad's first button or interact companion
            // and cleared when the ad closes.
            if (buttonAds == null) {
                buttonAds = new ArrayList<>();
                if (ad != null) {
                    ad.setNonLinearTrackers(buttonAds);
                }
            }
            // Button and interact companions share one list. Each is a new material that stays the
            // target for Tracking, Duration, StaticResource and CompanionClickThrough until a
            // Companion closes, unless a native entry is also open.
            buttonElement = new AdMaterial();
            buttonAds.add(buttonElement);
            String quality = parser.getAttributeValue(null, "id");
            String sort = parser.getAttributeValue(null, "adSlotId");
            String bitrate = parser.getAttributeValue(null, "assetWidth");
            String fileSize = parser.getAttributeValue(null, "assetHeight");
            String width = parser.getAttributeValue(null, "width");
            String height = parser.getAttributeValue(null, "height");
            String priority = parser.getAttributeValue(null, "t");
            buttonElement.setUrl(type);
            buttonElement.setQuality(StringUtils.parseIntSafe(quality));
            buttonElement.setSortOrder(StringUtils.parseIntSafe(sort));
            buttonElement.setBitrate(StringUtils.parseIntSafe(bitrate));
            buttonElement.setFileSize(StringUtils.parseIntSafe(fileSize));
            buttonElement.setPriority(StringUtils.parseIntSafe(priority));
            buttonElement.setHeight(StringUtils.parseIntSafe(width));
            buttonElement.setWidth(StringUtils.parseIntSafe(height));

        } else if (type.equals(TYPE_VOTE_NATIVE)) {
            // vote_native also opens a native entry, with total 3, so a Vote or VoteNative element
            // after it attaches its companion to that entry.
            nativeAd = new AdInfo();
            if (ad != null) {
                ad.addConfigEntry(nativeAd);
                String showStyle = parser.getAttributeValue(null, "showStyle");
                ad.getConfig().setVersion(StringUtils.parseIntSafe(showStyle));
                ad.getConfig().setTotal(3);
            }
        }
    }

    /**
     * Clears each context field when its element closes, so later tags stop attaching to it. A
     * closing depth-4 Ad entry is not passed here, so the enclosing ad stays open. floatAd lives
     * until Extensions closes, and nativeAd until Companion closes.
     */
    private void endTag(String tag) {
        if ("Ad".equals(tag)) {
            // Per-ad context ends here. The native entry, the materials and the vote context are
            // left to their own closing tags, and bannerAd is cleared only by the reset in parse.
            ad = null;
            midAd = null;
            nonLinearAds = null;
            nonLinear = null;
            previewAds = null;
            buttonAds = null;
        } else if ("Companion".equals(tag)) {
            // Closing any Companion clears both materials and the native entry, whichever
            // companion type opened them.
            buttonElement = null;
            previewElement = null;
            nativeAd = null;
        } else if ("PrevAd".equals(tag)) {
            // PrevAd closes only the preview target and leaves an open button material in place.
            previewElement = null;
        } else if ("Button".equals(tag)) {
            button = null;
        } else if ("Extensions".equals(tag)) {
            floatAd = null;
        } else if ("Options".equals(tag)) {
            options = null;
        } else if ("Vote".equals(tag) || "VoteNative".equals(tag)) {
            companion = null;
        } else if ("VoteOption".equals(tag)) {
            voteOption = null;
        } else if ("ECommerce".equals(tag)) {
            eCommerce = null;
        }
    }

}
