package com.taptap.sdk.cloudsave.internal;

import com.taptap.sdk.cloudsave.ArchiveData;

import java.util.List;

/** Replacement for the TapTap cloud-save SDK: receives the result of one request. */
public interface TapCloudSaveRequestCallback {
    void onArchiveListResult(List<ArchiveData> archiveDataList);

    void onArchiveCreated(ArchiveData archiveData);

    void onArchiveUpdated(ArchiveData archiveData);

    void onArchiveDataResult(byte[] data);

    void onArchiveCoverResult(byte[] coverData);

    void onArchiveDeleted(ArchiveData archiveData);

    void onRequestError(int errorCode, String errorMsg);
}
