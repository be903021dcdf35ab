/*
 * Stores the media slot config and the UDID bean through ConfigCache on the Robolectric
 * application context, then reads them back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.net.nianxiang.adsdk.models.AdMediaConfigVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest {

    @Test
    public void mediaConfigAndUdidSurviveAStoreAndEmptyConfigIsSkipped() {
        Context context = RuntimeEnvironment.getApplication();
        // Before anything is saved, the config reads as null.
        assertNull(ConfigCache.getMediaConfig(context));

        AdMediaConfigVO config = new AdMediaConfigVO();
        SlotConfig slot = new SlotConfig();
        slot.slotId = "s1";
        slot.imageCount = 3;
        config.add(slot);
        ConfigCache.saveMediaConfig(context, config);
        // Saving an empty config afterwards must leave the one-slot config in place, as the reads
        // below check by finding slot s1 with imageCount 3.
        ConfigCache.saveMediaConfig(context, new AdMediaConfigVO());

        AdMediaConfigVO read = ConfigCache.getMediaConfig(context);
        assertEquals(1, read.size());
        assertEquals("s1", read.get(0).slotId);
        assertEquals(3, read.get(0).imageCount);

        UdidBean bean = new UdidBean();
        bean.udid = "u-1";
        ConfigCache.saveUdidBean(context, bean);
        assertEquals("u-1", ConfigCache.getUdidBean(context).udid);
    }
}
