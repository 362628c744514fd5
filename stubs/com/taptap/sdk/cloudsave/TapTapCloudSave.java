package com.taptap.sdk.cloudsave;

import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for the TapTap cloud-save SDK, whose cloud is a server with sign-in. It keeps the
 * archives in memory for the life of the process and answers each request on the calling thread
 * from what it stored.
 */
public class TapTapCloudSave {
    /** It has no sign-in step, so it is ready as soon as a callback is registered. */
    private static final int STATUS_READY = 0;
    private static final int ERROR_ARCHIVE_NOT_FOUND = 404;
    private static final int ERROR_FILE_UNREADABLE = 400;

    /** By uuid, in the order the archives were created. */
    private static final Map<String, Stored> archives = new LinkedHashMap<>();

    private static class Stored {
        ArchiveData archive;
        byte[] data;
        byte[] cover;
    }

    public static void registerCloudSaveCallback(TapCloudSaveCallback callback) {
        callback.onResult(STATUS_READY);
    }

    public static void getArchiveList(TapCloudSaveRequestCallback callback) {
        List<ArchiveData> list = new ArrayList<>();
        for (Stored stored : archives.values()) {
            list.add(stored.archive);
        }
        callback.onArchiveListResult(list);
    }

    public static void createArchive(ArchiveMetadata metadata, String archiveFilePath, String archiveCoverPath,
                                     TapCloudSaveRequestCallback callback) {
        Stored stored = store(new Stored(), UUID.randomUUID().toString(), metadata, archiveFilePath, archiveCoverPath, callback);
        if (stored != null) {
            archives.put(stored.archive.getUuid(), stored);
            callback.onArchiveCreated(stored.archive);
        }
    }

    public static void updateArchive(String archiveUuid, ArchiveMetadata metadata, String archiveFilePath,
                                     String archiveCoverPath, TapCloudSaveRequestCallback callback) {
        Stored stored = archives.get(archiveUuid);
        if (stored == null) {
            callback.onRequestError(ERROR_ARCHIVE_NOT_FOUND, "Archive not found: " + archiveUuid);
        } else if (store(stored, archiveUuid, metadata, archiveFilePath, archiveCoverPath, callback) != null) {
            callback.onArchiveUpdated(stored.archive);
        }
    }

    public static void deleteArchive(String archiveUuid, TapCloudSaveRequestCallback callback) {
        Stored stored = archives.remove(archiveUuid);
        if (stored == null) {
            callback.onRequestError(ERROR_ARCHIVE_NOT_FOUND, "Archive not found: " + archiveUuid);
        } else {
            callback.onArchiveDeleted(stored.archive);
        }
    }

    public static void getArchiveData(String archiveUuid, String archiveFileId, TapCloudSaveRequestCallback callback) {
        Stored stored = archives.get(archiveUuid);
        if (stored == null || !stored.archive.getFileId().equals(archiveFileId)) {
            callback.onRequestError(ERROR_ARCHIVE_NOT_FOUND, "Archive file not found: " + archiveUuid + "/" + archiveFileId);
        } else {
            callback.onArchiveDataResult(stored.data);
        }
    }

    /**
     * Reads the save file and the cover, if a path is given, into stored with the metadata, a new
     * file id and the time of change. Returns null after reporting a file that can't be read.
     */
    private static Stored store(Stored stored, String uuid, ArchiveMetadata metadata, String archiveFilePath,
                                String archiveCoverPath, TapCloudSaveRequestCallback callback) {
        try {
            byte[] data = Files.readAllBytes(Paths.get(archiveFilePath));
            stored.cover = archiveCoverPath == null ? null : Files.readAllBytes(Paths.get(archiveCoverPath));
            stored.data = data;
        } catch (IOException e) {
            callback.onRequestError(ERROR_FILE_UNREADABLE, "Can't read file: " + e);
            return null;
        }
        stored.archive = new ArchiveData(uuid, UUID.randomUUID().toString(), metadata, System.currentTimeMillis());
        return stored;
    }
}
