/*
 * Holds an archive's ids and change time, reading name, summary, extra and playtime through its
 * metadata.
 */
package com.taptap.sdk.cloudsave;

/** Replacement for the TapTap cloud-save SDK: one stored archive as the SDK describes it. */
public class ArchiveData {
    private final String uuid;
    private final String fileId;
    private final ArchiveMetadata metadata;
    private final long modifiedTime;

    ArchiveData(String uuid, String fileId, ArchiveMetadata metadata, long modifiedTime) {
        this.uuid = uuid;
        this.fileId = fileId;
        this.metadata = metadata;
        this.modifiedTime = modifiedTime;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return metadata.name;
    }

    public String getSummary() {
        return metadata.summary;
    }

    public String getExtra() {
        return metadata.extra;
    }

    public int getPlaytime() {
        return metadata.playtime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getFileId() {
        return fileId;
    }
}
