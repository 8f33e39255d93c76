/*
 * Gson-bound reply of the conversion request: ad events and error strings.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdWordsResponse {

    @SerializedName("ad_events")
    List<AdEvent> adEvents;

    List<String> errors;

}
