// Stand-in for a Play Games saved game (see com.google.android.gms.games.SnapshotsClient).
package com.google.android.gms.games.snapshot;

/**
 * A class holding its name directly, unlike the library's Snapshot interface, which gives the name
 * through its metadata.
 */
public class Snapshot {

    private final String name;
    private final SnapshotContents contents;

    public Snapshot(String name, byte[] bytes) {
        this.name = name;
        this.contents = new SnapshotContents(bytes);
    }

    public String getName() {
        return name;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
