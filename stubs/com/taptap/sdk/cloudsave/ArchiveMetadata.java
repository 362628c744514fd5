/*
 * Builder collects name, summary, extra and playtime; build copies them, unset strings staying
 * null and playtime zero.
 */
package com.taptap.sdk.cloudsave;

/** Replacement for the TapTap cloud-save SDK: the metadata a game gives an archive. */
public class ArchiveMetadata {
    final String name;
    final String summary;
    final String extra;
    final int playtime;

    private ArchiveMetadata(Builder builder) {
        name = builder.name;
        summary = builder.summary;
        extra = builder.extra;
        playtime = builder.playtime;
    }

    public static class Builder {
        private String name;
        private String summary;
        private String extra;
        private int playtime;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setPlaytime(int playtime) {
            this.playtime = playtime;
            return this;
        }

        public ArchiveMetadata build() {
            return new ArchiveMetadata(this);
        }
    }
}
