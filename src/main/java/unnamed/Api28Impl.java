package unnamed;

import android.media.session.MediaSessionManager;

/** The remote user from API 28: the platform's RemoteUserInfo, whose equality it takes. */
public final class Api28Impl implements Platform {
    public final MediaSessionManager.RemoteUserInfo info;

    public Api28Impl(String packageName, int pid, int uid) {
        info = new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    /**
     * Equal exactly when the wrapped RemoteUserInfo objects are equal, so hashCode below must also
     * come from info alone.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Api28Impl && info.equals(((Api28Impl) obj).info);
    }

    @Override
    public int hashCode() {
        return info.hashCode();
    }
}
