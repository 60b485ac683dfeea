/*
 * Coroutine cancellation exception that carries the cancelled Job and compares equal by message,
 * job and cause. Its stack trace is always empty, so building one does not capture the call stack.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

public final class JobCancellationException extends CancellationException {
    /**
     * transient keeps the job out of Java serialization.
     */
    public final transient Job job;

    public JobCancellationException(String message, Throwable cause, Job job) {
        super(message);
        this.job = job;
        // super(message) leaves the cause unset, and initCause may run only once, so it is called
        // only for a non-null cause.
        if (cause != null) {
            initCause(cause);
        }
    }

    public boolean equals(Object other) {
        return other == this || ((other instanceof JobCancellationException) && Intrinsics.areEqual(((JobCancellationException) other).getMessage(), getMessage()) && Intrinsics.areEqual(((JobCancellationException) other).job, this.job) && Intrinsics.areEqual(((JobCancellationException) other).getCause(), getCause()));
    }

    @Override // java.lang.Throwable
    public Throwable fillInStackTrace() {
        // Skips capturing frames and stores an empty trace.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    public int hashCode() {
        String message = getMessage();
        // A null message throws here; the result is (message * 31 + job) * 31 + (cause, or 0 when
        // there is none).
        Intrinsics.checkNotNull(message);
        int result = ((message.hashCode() * 31) + this.job.hashCode()) * 31;
        Throwable cause = getCause();
        return result + (cause != null ? cause.hashCode() : 0);
    }

    @Override // java.lang.Throwable
    public String toString() {
        return super.toString() + "; job=" + this.job;
    }
}
