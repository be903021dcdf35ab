package com.teltenix.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltenix.example.HostTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The handler that SDK start installs sends a crash of SDK code as crash JSON to the config's
 * crash URL, leaves other crashes alone, and hands every crash on to the handler before it.
 */
public class CrashHandlerTest extends HostTestBase {

    @Test
    public void onlySdkCrashesAreSentAndAllAreHandedOn() throws Exception {
        final List<Throwable> handedOn = new ArrayList<>();
        CrashHandler.instance.defaultHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        };
        Throwable hostCrash = new IllegalStateException("host");
        hostCrash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.example.Host", "run", "Host.java", 1)});
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), hostCrash);
        assertFalse(waitForRequest("/d/crash", 300));

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("sdk"));
        assertTrue(waitForRequest("POST /d/crash?nonce=", 3000));
        assertEquals(2, handedOn.size());

        JsonObject json = new JsonParser().parse(new FzCrashData(host, "trace").toString()).getAsJsonObject();
        assertEquals("trace", json.get("track").getAsString());
        assertEquals("1.0.0", json.get("sdkVersion").getAsString());
        assertEquals("stub", json.get("sspCh").getAsString());
    }
}
