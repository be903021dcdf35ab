/*
 * Gson model for a slot, holding its id and image count.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class SlotConfig {

    @SerializedName("slotId")
    public String slotId;
    @SerializedName("imageCount")
    public int imageCount;
}
