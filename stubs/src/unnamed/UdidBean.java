/*
 * Stand-in for the NxAd ad SDK's UdidBean (renamed into package unnamed), which no registry serves.
 * unnamed.ConfigCache stores it as JSON.
 */
package unnamed;

/**
 * The device's UDID as the SDK stores it.
 */
public class UdidBean {
    public String udid;
}
