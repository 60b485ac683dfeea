package unnamed;

import com.google.android.gms.common.api.internal.BaseImplementation;

/**
 * Takes the result of a Play services call.
 */
public interface ResultHolder extends BaseImplementation.ResultHolder {
}
