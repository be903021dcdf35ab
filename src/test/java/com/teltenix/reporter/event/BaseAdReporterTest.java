/*
 * Tests BaseAdReporter's macro filling through an anonymous subclass whose reportAdEnd does
 * nothing. reportAdLost must fill every macro of the ad's URL and send it. replaceMacros must put
 * -1 where the builder has no value and leave the URL untouched when there is no builder.
 */
package com.teltenix.reporter.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvivel.mgutil.ClickPosition;
import com.teltenix.boot.SdkHelper;
import com.teltenix.example.HostTestBase;
import com.teltenix.model.AdInfo2;
import com.teltenix.reporter.ReportBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AdStubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseAdReporterTest {
    private AdStubServer server;
    private final BaseAdReporter<AdInfo2> reporter = new BaseAdReporter<AdInfo2>() {
        @Override
        public void reportAdEnd(AdInfo2 adInfo2, ReportBuilder reportBuilder) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdStubServer().start();
        SdkHelper.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void lostReportIsSentWithItsMacrosFilled() throws Exception {
        AdInfo2 ad = new AdInfo2();
        // The ad id field carries the report URL template with six macros.
        ad.setAdId(server.getBaseUrl() + "/lost?l=[LOSTID]&r=[TPN]&t=[LOSTTIME]&s=[STATUS]&c=[CLICK_STATUS]&p=[CLICK_AD_POS]");
        ReportBuilder builder = new ReportBuilder().setUrl("full").setSourceId("0")
                .setDataSource(new ClickPosition(10, 20, 110, 220));

        // Expected fill: 3 goes to [LOSTID], "net" to [TPN], 1500 to [LOSTTIME], the builder's url
        // "full" to [STATUS], source id "0" to [CLICK_STATUS], and ClickPosition(10, 20, 110, 220)
        // becomes "10*20" for [CLICK_AD_POS], using only its first two numbers.
        reporter.reportAdLost(ad, 3, "net", 1500, builder);

        String expected = "GET /lost?l=3&r=net&t=1500&s=full&c=0&p=10*20";
        HostTestBase.waitFor(() -> server.getRequests().contains(expected), 5000);
        assertTrue(server.getRequests().toString(), server.getRequests().contains(expected));
    }

    @Test
    public void missingValuesBecomePlaceholdersAndTypeRewritesTn() {
        // Type "3" replaces the single character after each "tn=", so "tn=0" becomes "tn=3" and
        // "tn=12" becomes "tn=32". [STATUS], [TIME], [DPLINK] and [CLICK_DEV_POS] have no value
        // and become -1.
        ReportBuilder builder = new ReportBuilder().setType("3");
        assertEquals("a?s=-1&t=-1&d=-1&tn=3&x=tn=32&p=-1",
                reporter.replaceMacros("a?s=[STATUS]&t=[TIME]&d=[DPLINK]&tn=0&x=tn=12&p=[CLICK_DEV_POS]", builder));
        assertEquals("a?s=[STATUS]", reporter.replaceMacros("a?s=[STATUS]", null));
    }
}
