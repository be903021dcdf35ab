/*
 * Carries one ad's data for the boot layer across Android Parcel boundaries. It holds impression
 * URLs, click tracking, the media file, click URLs, jump type, kind, ids and page, jump values, an
 * update URL, a duration and backup URLs. writeToParcel and the Parcel constructor handle the same
 * thirteen fields in the same order, which lets CREATOR rebuild an object with the same field
 * values. toString leaves out jumpKind, jumpId, childId and pageUrl.
 */
package com.teltenix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * used for boot layer
 */
public class VASTBootModel implements Parcelable {

    /**
     * 展示监测地址列表
     */
    public List<String> impression = new ArrayList<>();

    /**
     * Starts as an empty string here, while click starts null, so the two defaults differ.
     */
    public String clickTracking = "";

    public String mediaFile = "";

    /**
     * 点击监测地址
     */
    public List<String> click = null;

    /**
     * 跳转方式
     */
    public String jump_type = null;

    public String jumpKind;

    public String jumpId;

    public String childId;

    public String pageUrl;

    /**
     * 跳转内容
     */
    public List<String> jump_val = null;

    public String update_url = null;

    public int duration;

    public List<String> backup_url;

    /**
     * Android uses this to rebuild instances from a Parcel. newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<VASTBootModel> CREATOR = new Creator<VASTBootModel>() {

        @Override
        public VASTBootModel createFromParcel(Parcel source) {
            return new VASTBootModel(source);
        }

        @Override
        public VASTBootModel[] newArray(int size) {
            return new VASTBootModel[size];
        }
    };

    @Override
    public String toString() {
        return "VASTBootModel{" +
                "impression=" + impression +
                ", clickTracking='" + clickTracking + '\'' +
                ", mediaFile='" + mediaFile + '\'' +
                ", click=" + click +
                ", jump_type='" + jump_type + '\'' +
                ", jump_val=" + jump_val +
                ", update_url='" + update_url + '\'' +
                ", duration=" + duration +
                ",backupUrl="+backup_url+
                '}';
    }

    public VASTBootModel() {
        super();

    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format. A field added or moved here must be read back at the
     * same position in VASTBootModel(Parcel), or every later read gets the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(impression);
        dest.writeString(clickTracking);
        dest.writeString(mediaFile);
        dest.writeStringList(click);
        dest.writeString(jumpKind);
        dest.writeString(jumpId);
        dest.writeString(childId);
        dest.writeString(pageUrl);
        dest.writeString(jump_type);
        dest.writeStringList(jump_val);
        dest.writeString(update_url);
        dest.writeInt(duration);
        dest.writeStringList(backup_url);
    }

    /**
     * Field initializers still run first, but every field is then overwritten by the value read. A
     * list written as null therefore comes back as null rather than empty.
     */
    public VASTBootModel(Parcel source) {
        impression = source.createStringArrayList();
        clickTracking = source.readString();
        mediaFile = source.readString();
        click = source.createStringArrayList();
        jumpKind = source.readString();
        jumpId = source.readString();
        childId = source.readString();
        pageUrl = source.readString();
        jump_type = source.readString();
        jump_val = source.createStringArrayList();
        update_url = source.readString();
        duration = source.readInt();
        backup_url = source.createStringArrayList();
    }
}
