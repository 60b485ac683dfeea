// Stand-in for the metadata change committed with a Play Games saved game (see Snapshot).
package com.google.android.gms.games.snapshot;

public class MetadataChange {

    private final String description;

    MetadataChange(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public static class Builder {

        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public MetadataChange build() {
            return new MetadataChange(description);
        }
    }
}
