/*
 * Connects a Godot script object to the TapTap cloud save SDK. The public methods validate their
 * arguments, start one asynchronous SDK request each, and answer by calling a named method on the
 * script instance whose id the bridge holds. Successful archive results pass through archiveToJson
 * and reach the script as JSON strings. Errors found here are reported through _on_request_failed
 * with code -1, and the SDK's own request errors go to the same method. A status callback
 * registered at construction forwards SDK status codes to _on_status_changed.
 */
package com.syvora.game;

import android.util.Log;

import com.taptap.sdk.cloudsave.ArchiveData;
import com.taptap.sdk.cloudsave.ArchiveMetadata;
import com.taptap.sdk.cloudsave.TapTapCloudSave;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback;

import java.util.List;

import org.godotengine.godot.Dictionary;
import org.godotengine.godot.variant.Callable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TapTap 云存档桥接类
 *
 * 负责 GDScript 与 TapTap Java SDK 的通信
 * 包含云存档的创建、更新、删除、查询、下载等操作
 */
public class TapCloudSaveBridge {
    private static final String TAG = "TapCloudSaveBridge";
    /**
     * Id of the Godot script instance. Callable.call pairs it with a method name to reach that
     * script, and every callback in this class uses it, including those in FullCallback, which
     * reads it through the enclosing instance.
     */
    private final long gdscriptInstanceId;

    public TapCloudSaveBridge(long gdscriptInstanceId) {
        this.gdscriptInstanceId = gdscriptInstanceId;
        // Registration happens once per construction, so status changes are forwarded from the
        // moment the bridge exists, before any request method is called.
        registerGlobalCallback();
    }

    private void registerGlobalCallback() {
        TapTapCloudSave.registerCloudSaveCallback(new TapCloudSaveCallback() {
            @Override
            public void onResult(int resultCode) {
                // The SDK's result code is passed through unchanged as an int, so the script must
                // interpret the SDK's own status values.
                Callable.call(gdscriptInstanceId, "_on_status_changed", resultCode);
            }
        });
    }

    /**
     * Gives every listed result method an empty body, so each request's anonymous subclass
     * overrides only the result it expects and any other result is silently dropped. Request
     * errors are shared: the SDK's code and message go to _on_request_failed as they are.
     */
    private abstract class FullCallback implements TapCloudSaveRequestCallback {
        @Override
        public void onArchiveListResult(List<ArchiveData> archiveDataList) {}

        @Override
        public void onArchiveCreated(ArchiveData archiveData) {}

        @Override
        public void onArchiveUpdated(ArchiveData archiveData) {}

        @Override
        public void onArchiveDataResult(byte[] data) {}

        @Override
        public void onArchiveCoverResult(byte[] coverData) {}

        @Override
        public void onArchiveDeleted(ArchiveData archiveData) {}

        @Override
        public void onRequestError(int errorCode, String errorMsg) {
            Callable.call(gdscriptInstanceId, "_on_request_failed", errorCode, errorMsg);
        }
    }

    /**
     * A null archive yields null rather than an empty object. Callers that then call
     * json.toString() get a NullPointerException, which their generic catch turns into a "Failed
     * to process ..." report.
     */
    private JSONObject archiveToJson(ArchiveData archiveData) throws JSONException {
        if (archiveData == null) return null;
        JSONObject json = new JSONObject();
        json.put("uuid", archiveData.getUuid());
        json.put("name", archiveData.getName());
        json.put("summary", archiveData.getSummary());
        json.put("extra", archiveData.getExtra());
        json.put("playtime", archiveData.getPlaytime());
        json.put("modified_time", archiveData.getModifiedTime());
        json.put("file_id", archiveData.getFileId());
        // cover_id is written as an empty string and is not taken from the archive, so the script
        // always finds the key but never a cover id.
        json.put("cover_id", "");
        return json;
    }

    /**
     * Takes no arguments, so it has no checks and no outer try. An archive whose conversion throws
     * JSONException is skipped, so the array sent to the script can be shorter than the SDK's
     * list. An empty list arrives as "[]".
     */
    public void getArchiveList() {
        TapTapCloudSave.getArchiveList(new FullCallback() {
            @Override
            public void onArchiveListResult(List<ArchiveData> archiveDataList) {
                JSONArray jsonArray = new JSONArray();
                for (ArchiveData archiveData : archiveDataList) {
                    try {
                        jsonArray.put(archiveToJson(archiveData));
                    } catch (JSONException e) {
                        // ignore
                    }
                }
                Callable.call(gdscriptInstanceId, "_on_java_archive_list_received", jsonArray.toString());
            }
        });
    }

    /**
     * Validation order matters to the script: a null metadata dictionary is reported before a bad
     * file path, and either one stops the call before any SDK request is made.
     */
    public void createArchive(Dictionary metadata, String filePath, String coverPath) {
        try {
            if (metadata == null) {
                Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Metadata dictionary is null");
                return;
            }
            if (filePath == null || filePath.isEmpty()) {
                Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "File path is null or empty");
                return;
            }
            ArchiveMetadata.Builder builder = new ArchiveMetadata.Builder();
            // Each optional key is applied only when present and non-null. Text fields are
            // converted with toString, so a number given as extra becomes its string form.
            if (metadata.containsKey("name") && metadata.get("name") != null) {
                builder.setName(metadata.get("name").toString());
            }
            if (metadata.containsKey("summary") && metadata.get("summary") != null) {
                builder.setSummary(metadata.get("summary").toString());
            }
            if (metadata.containsKey("extra") && metadata.get("extra") != null) {
                builder.setExtra(metadata.get("extra").toString());
            }
            // Playtime must be a Number. For example, 3600.7 becomes 3600 through intValue, while
            // the string "3600" throws ClassCastException and falls back to 0 instead of failing
            // the request.
            if (metadata.containsKey("playtime") && metadata.get("playtime") != null) {
                try {
                    builder.setPlaytime(((Number) metadata.get("playtime")).intValue());
                } catch (Exception e) {
                    builder.setPlaytime(0);
                }
            }
            // An empty cover path is turned into null, so the SDK is given no cover rather than an
            // empty path.
            String coverFilePath = (coverPath != null && !coverPath.isEmpty()) ? coverPath : null;
            TapTapCloudSave.createArchive(builder.build(), filePath, coverFilePath, new FullCallback() {
                @Override
                public void onArchiveCreated(ArchiveData archiveData) {
                    // Exceptions thrown here occur later, on the SDK's callback, so the outer try
                    // cannot catch them. This inner try is what turns them into _on_request_failed
                    // reports.
                    try {
                        JSONObject json = archiveToJson(archiveData);
                        Callable.call(gdscriptInstanceId, "_on_java_archive_created", json.toString());
                    } catch (JSONException e) {
                        Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "JSON serialization failed: " + e.getMessage());
                    } catch (Exception e) {
                        Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Failed to process created archive: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Catches only exceptions raised synchronously while building the metadata or starting
            // the SDK call.
            Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Create archive failed: " + e.getMessage());
        }
    }

    /**
     * Follows the same steps as createArchive, with a uuid check placed first. The metadata is
     * rebuilt from the dictionary, so keys left out of it are simply not set on the builder. The
     * result goes to _on_java_archive_updated.
     */
    public void updateArchive(String uuid, Dictionary metadata, String filePath, String coverPath) {
        try {
            if (uuid == null || uuid.isEmpty()) {
                Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Archive UUID is null or empty");
                return;
            }
            if (metadata == null) {
                Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Metadata dictionary is null");
                return;
            }
            if (filePath == null || filePath.isEmpty()) {
                Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "File path is null or empty");
                return;
            }
            ArchiveMetadata.Builder builder = new ArchiveMetadata.Builder();
            if (metadata.containsKey("name") && metadata.get("name") != null) {
                builder.setName(metadata.get("name").toString());
            }
            if (metadata.containsKey("summary") && metadata.get("summary") != null) {
                builder.setSummary(metadata.get("summary").toString());
            }
            if (metadata.containsKey("extra") && metadata.get("extra") != null) {
                builder.setExtra(metadata.get("extra").toString());
            }
            if (metadata.containsKey("playtime") && metadata.get("playtime") != null) {
                try {
                    builder.setPlaytime(((Number) metadata.get("playtime")).intValue());
                } catch (Exception e) {
                    builder.setPlaytime(0);
                }
            }
            String coverFilePath = (coverPath != null && !coverPath.isEmpty()) ? coverPath : null;
            TapTapCloudSave.updateArchive(uuid, builder.build(), filePath, coverFilePath, new FullCallback() {
                @Override
                public void onArchiveUpdated(ArchiveData archiveData) {
                    try {
                        JSONObject json = archiveToJson(archiveData);
                        Callable.call(gdscriptInstanceId, "_on_java_archive_updated", json.toString());
                    } catch (JSONException e) {
                        Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "JSON serialization failed: " + e.getMessage());
                    } catch (Exception e) {
                        Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Failed to process updated archive: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Update archive failed: " + e.getMessage());
        }
    }

    /**
     * Only the uuid is checked. The script receives the SDK's deleted archive as JSON, or a
     * "Failed to process" error if that archive is null.
     */
    public void deleteArchive(String uuid) {
        try {
            if (uuid == null || uuid.isEmpty()) {
                Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Archive UUID is null or empty");
                return;
            }
            TapTapCloudSave.deleteArchive(uuid, new FullCallback() {
                @Override
                public void onArchiveDeleted(ArchiveData archiveData) {
                    try {
                        JSONObject json = archiveToJson(archiveData);
                        Callable.call(gdscriptInstanceId, "_on_java_archive_deleted", json.toString());
                    } catch (JSONException e) {
                        Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "JSON serialization failed: " + e.getMessage());
                    } catch (Exception e) {
                        Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Failed to process deleted archive: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Delete archive failed: " + e.getMessage());
        }
    }

    /**
     * All three identifiers are required, and they are checked in argument order. The downloaded
     * bytes are written to outputPath instead of being handed to the script, and the script is
     * told the path and the byte count.
     */
    public void downloadArchiveToFile(String uuid, String fileId, String outputPath) {
        try {
            if (uuid == null || uuid.isEmpty()) {
                Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Archive UUID is null or empty");
                return;
            }
            if (fileId == null || fileId.isEmpty()) {
                Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "File ID is null or empty");
                return;
            }
            if (outputPath == null || outputPath.isEmpty()) {
                Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Output path is null or empty");
                return;
            }
            Log.d(TAG, "开始下载存档到文件: UUID=" + uuid + ", FileId=" + fileId + ", 路径=" + outputPath);
            TapTapCloudSave.getArchiveData(uuid, fileId, new FullCallback() {
                @Override
                public void onArchiveDataResult(byte[] data) {
                    try {
                        // A zero-length payload counts as a failure, just like null. No file is
                        // created or truncated in that case.
                        if (data != null && data.length > 0) {
                            Log.d(TAG, "存档数据下载成功，开始写入文件，大小: " + data.length + " bytes");
                            java.io.File outputFile = new java.io.File(outputPath);
                            java.io.File parentDir = outputFile.getParentFile();
                            // getParentFile is null for a bare file name, and then no directories
                            // are created. Otherwise missing directories are created first, and if
                            // mkdirs fails the download is reported as failed without writing
                            // anything.
                            if (parentDir != null && !parentDir.exists()) {
                                if (!parentDir.mkdirs()) {
                                    Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Failed to create directory: " + parentDir.getAbsolutePath());
                                    return;
                                }
                            }
                            // Opening the stream truncates any existing file at outputPath, so an
                            // earlier save there is replaced by the downloaded one.
                            // try-with-resources closes the stream after the success call has been
                            // made.
                            try (java.io.FileOutputStream fos = new java.io.FileOutputStream(outputFile)) {
                                fos.write(data);
                                fos.flush();
                                Log.d(TAG, "存档文件写入成功: " + outputPath);
                                // The size sent is data.length, the full payload written in one
                                // write call.
                                Callable.call(gdscriptInstanceId, "_on_archive_downloaded_to_file", outputPath, data.length);
                            } catch (java.io.IOException e) {
                                Log.e(TAG, "文件写入失败", e);
                                Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Failed to write file: " + e.getMessage());
                            }
                        } else {
                            Log.w(TAG, "存档数据为空");
                            Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Archive data is null or empty");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "下载存档到文件时出错", e);
                        Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Failed to download archive to file: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "下载存档到文件失败", e);
            Callable.call(gdscriptInstanceId, "_on_request_failed", -1, "Download archive to file failed: " + e.getMessage());
        }
    }
}
