package com.taptap.sdk.cloudsave.internal;

/** Replacement for the TapTap cloud-save SDK: receives the SDK's status codes. */
public interface TapCloudSaveCallback {
    void onResult(int resultCode);
}
