/*
 * Stand-in for the NxAd ad SDK's media config (cn.net.nianxiang.adsdk.models.AdMediaConfigVO), which
 * no registry serves. unnamed.ConfigCache needs size() and a Gson round trip.
 */
package cn.net.nianxiang.adsdk.models;

import java.util.ArrayList;

import unnamed.SlotConfig;

/**
 * The media's ad slot configs, one per slot.
 */
public class AdMediaConfigVO extends ArrayList<SlotConfig> {
}
