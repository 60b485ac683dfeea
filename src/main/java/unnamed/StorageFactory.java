/*
 * Declares what a storage provider supplies: a store per context, lookup by database name,
 * database and path access, a directory, and opening and creating stores.
 */
package unnamed;

import java.io.File;
import java.util.List;

public interface StorageFactory {
  TaskRunner getStore(StoreContext ctx);

  StoreEntry find(StoreContext ctx, String dbName);

  Database getDatabase(StoreContext ctx);

  String getPath(StoreContext ctx);

  File getDirectory();

  OpenedStore open(StoreContext ctx, StorageBackend storage, StorageListener listener, OpenedStore.ErrorListener errListen);

  StoreHandle create(StoreContext ctx, StoreHandle.Key key, List errListen);
}
