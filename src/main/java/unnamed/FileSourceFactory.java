/*
 * Factory that wraps the fallback factory's helper in a CopyOpenHelper, which carries the stored
 * path, the file and the callback's version. The fallback helper is created anew on every create
 * call.
 */
package unnamed;

import java.io.File;

public class FileSourceFactory implements OpenHelper.Factory {
  public final String path;
  public final OpenHelper.Factory fallbackFactory;
  public final File file;

  public FileSourceFactory(String path, File file, OpenHelper.Factory fallbackFactory) {
    this.path = path;
    this.file = file;
    this.fallbackFactory = fallbackFactory;
  }

  @Override
  public OpenHelper create(OpenHelper.Configuration options) {
    return new CopyOpenHelper(options.context, path, file, options.callback.version, fallbackFactory.create(options));
  }
}
