package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The thread that delayed tasks run on.
 */
public class TaskHost extends Handler {
    /**
     * Tasks run on the looper's thread.
     */
    public TaskHost(Looper looper) {
        super(looper);
    }
}
