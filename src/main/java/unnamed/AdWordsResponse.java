package unnamed;

import java.util.List;

public class AdWordsResponse {

    /**
     * A null or empty errors list makes isValidResponse accept the response.
     */
    @ais(a = "ad_events")
    List<AdEvent> adEvents;

    List<String> errors;

}
