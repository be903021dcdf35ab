/*
 * Stand-in for the NxAd ad SDK's DeviceIdentifier (renamed into package unnamed), which no registry
 * serves. Called by unnamed.MobiusApi.
 */
package unnamed;

import java.util.UUID;

/**
 * The device's UDID for NxAd requests: a random UUID made on first use, the same for the rest of
 * the process.
 */
public class DeviceIdentifier {

    private static DeviceIdentifier instance;
    private String udid;

    public static synchronized DeviceIdentifier getInstance() {
        if (instance == null) {
            instance = new DeviceIdentifier();
        }
        return instance;
    }

    public synchronized String getUdid() {
        if (udid == null) {
            udid = UUID.randomUUID().toString();
        }
        return udid;
    }
}
