package unnamed;

import com.google.android.gms.common.data.DataBufferRef;
import com.google.android.gms.common.data.DataHolder;

/**
 * An entity read from the first row of a data holder.
 */
public abstract class DataBufferItem extends DataBufferRef {
    protected DataBufferItem(DataHolder dataHolder) {
        // Row 0: every item reads the holder's first row.
        super(dataHolder, 0);
    }
}
