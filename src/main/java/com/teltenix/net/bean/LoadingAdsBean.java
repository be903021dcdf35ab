package com.teltenix.net.bean;

import com.renvivel.netlib.json.JsonInterface;

import java.util.List;

/**
 * One entry of the /player/loading list: an image ad with its targeting by host id and video id.
 */
public class LoadingAdsBean implements JsonInterface {
    public String url;
    public int width;
    public int height;
    public List<String> impression;
    public List<String> error;
    /**
     * Epoch seconds after which the entry no longer matches.
     */
    public long expire_at;
    public List<Integer> hid;
    public List<Integer> hid_ex;
    public List<Integer> vid;
    public List<Integer> vid_ex;
}
