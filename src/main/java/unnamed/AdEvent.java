/*
 * Holds one ad event's campaign name, filled by Gson from JSON.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AdEvent {

    @SerializedName("campaign_name")
    String campaignName;

}
