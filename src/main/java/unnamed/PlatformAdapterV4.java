package unnamed;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.GetTopicsResponse;
import android.adservices.topics.TopicsManager;
import android.content.Context;
import android.os.OutcomeReceiver;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/** Topics from the platform's TopicsManager on AdServices extension 4, where a request names only the SDK. */
public class PlatformAdapterV4 extends PlatformAdapter {
    public final TopicsManager manager;

    public PlatformAdapterV4(Context context) {
        manager = context.getSystemService(TopicsManager.class);
    }

    public GetTopicsRequest toPlatform(AdapterRequest request) {
        return new GetTopicsRequest.Builder().setAdsSdkName(request.adsSdkName).build();
    }

    /** The continuation gets the GetTopicsResponse, or the platform's error; returns it at once if it came at once. */
    @Override
    public Object handle(AdapterRequest request, Continuation continuation) {
        // SafeContinuation accepts the outcome whether it arrives inside getTopics or later on
        // another thread.
        SafeContinuation result = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        // Runnable::run delivers the outcome on the thread the platform calls back on, with no
        // hop.
        manager.getTopics(toPlatform(request), Runnable::run, new OutcomeReceiver<GetTopicsResponse, Exception>() {
            @Override
            public void onResult(GetTopicsResponse response) {
                // A successful Result is the value itself, so the response is passed unwrapped.
                result.resumeWith(response);
            }

            @Override
            public void onError(Exception error) {
                // A failure Result makes the suspended caller throw this error.
                result.resumeWith(ResultKt.createFailure(error));
            }
        });
        // The response if it has already arrived, otherwise the suspension marker; the
        // continuation then resumes later.
        return result.getOrThrow();
    }
}
