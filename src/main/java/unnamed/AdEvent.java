package unnamed;

/**
 * Only campaignName is read; fetchGp keeps its last six characters.
 */
public class AdEvent {

    @ais(a = "campaign_name")
    String campaignName;

}
