package unnamed;

import android.adservices.topics.GetTopicsRequest;
import android.content.Context;

/** Extension 5 and later: the request also says whether the call records an observation. */
public class PlatformAdapterV5 extends PlatformAdapterV4 {

    public PlatformAdapterV5(Context context) {
        super(context);
    }

    /**
     * Only the request changes; the inherited handle calls toPlatform, so it sends this request.
     */
    @Override
    public GetTopicsRequest toPlatform(AdapterRequest request) {
        return new GetTopicsRequest.Builder().setAdsSdkName(request.adsSdkName)
                .setShouldRecordObservation(request.shouldRecordObservation).build();
    }
}
