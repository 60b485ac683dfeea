package unnamed;

/** A request for topics: the ads SDK that asks, and whether the call counts as an observation. */
public final class AdapterRequest {
    public final String adsSdkName;
    public final boolean shouldRecordObservation;

    /**
     * Both values are stored as given, with no null check on the name.
     */
    public AdapterRequest(String adsSdkName, boolean shouldRecordObservation) {
        this.adsSdkName = adsSdkName;
        this.shouldRecordObservation = shouldRecordObservation;
    }
}
