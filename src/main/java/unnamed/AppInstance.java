package unnamed;

import android.content.Context;

/**
 * The app a token refresher serves: its context and the refresh to run when a token is due.
 */
public class AppInstance {
    private final Context context;
    private final Runnable refresh;

    public AppInstance(Context context, Runnable refresh) {
        this.context = context;
        this.refresh = refresh;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Runs the refresh on the calling thread; a null refresh given to the constructor throws
     * NullPointerException here.
     */
    public void refresh() {
        refresh.run();
    }
}
