/*
 * Data buffer item over a DataHolder that also builds a PlayerBuffer on the same holder and keeps
 * it in helper.
 */
package unnamed;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.PlayerBuffer;

public final class HolderRecord extends DataBufferItem implements BufferEntity, FreezableEntity {
    public final PlayerBuffer helper;

    public HolderRecord(DataHolder dataHolder) {
        super(dataHolder);
        this.helper = new PlayerBuffer(dataHolder);
    }
}
