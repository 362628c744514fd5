package com.syvora.game;

import static com.syvora.game.GameScriptExample.argsOf;
import static com.syvora.game.GameScriptExample.capture;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.godotengine.godot.Dictionary;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapCloudSaveBridgeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Built outside any capture, so its startup status line goes to ordinary output and never
     * reaches the strings the tests parse; JUnit makes a new instance, and so a new bridge, for
     * each test.
     */
    private final TapCloudSaveBridge bridge = new TapCloudSaveBridge(7);

    /**
     * Each call gets a new, empty, uniquely named file under the rule's folder, writes content
     * into it as UTF-8 and returns its path.
     */
    private String saveFile(String content) throws Exception {
        return Files.write(folder.newFile().toPath(), content.getBytes(UTF_8)).toString();
    }

    /**
     * Playtime is an Object so tests can pass a fraction or a non-number string and see what the
     * bridge turns it into.
     */
    private static Dictionary metadata(String name, Object playtime) {
        Dictionary metadata = new Dictionary();
        metadata.put("name", name);
        metadata.put("summary", "summary of " + name);
        metadata.put("extra", "{\"level\":3}");
        metadata.put("playtime", playtime);
        return metadata;
    }

    /**
     * If method was never delivered, argsOf gives null and the JSONObject constructor throws,
     * failing the test with an exception rather than an assertion.
     */
    private static JSONObject delivered(Runnable call, String method) throws Exception {
        return new JSONObject(argsOf(capture(call), method));
    }

    private JSONObject create(Dictionary metadata, String path) throws Exception {
        return delivered(() -> bridge.createArchive(metadata, path, ""), "_on_java_archive_created");
    }

    /**
     * Returns the raw array text, unparsed, so tests can search it for uuids by substring.
     */
    private String list() {
        return argsOf(capture(bridge::getArchiveList), "_on_java_archive_list_received");
    }

    @Test
    public void newBridgeReceivesStatus() {
        assertEquals("Callable.call 3 _on_status_changed [0]", capture(() -> new TapCloudSaveBridge(3)).trim());
    }

    @Test
    public void createSendsArchiveWithPlaytimeAsWholeNumber() throws Exception {
        JSONObject created = create(metadata("Slot A", 12.7), saveFile("abc"));
        assertFalse(created.getString("uuid").isEmpty());
        assertEquals("Slot A", created.getString("name"));
        assertEquals("summary of Slot A", created.getString("summary"));
        assertEquals("{\"level\":3}", created.getString("extra"));
        // 12.7 arrives as 12, so the fraction is cut off, not rounded.
        assertEquals(12, created.getInt("playtime"));
        assertTrue(created.getLong("modified_time") > 0);
        assertFalse(created.getString("file_id").isEmpty());
        assertEquals("", created.getString("cover_id"));
        // A playtime that is not a number, here the string "long", arrives as 0.
        assertEquals(0, create(metadata("Slot B", "long"), saveFile("abc")).getInt("playtime"));
    }

    @Test
    public void listHoldsCreatedArchives() throws Exception {
        String first = create(metadata("First", 1), saveFile("1")).getString("uuid");
        String second = create(metadata("Second", 2), saveFile("2")).getString("uuid");
        String list = list();
        assertTrue(list.startsWith("["));
        // Only the positions of the two uuids are compared, so other archives in the list don't
        // affect the result.
        assertTrue(list.indexOf(first) >= 0 && list.indexOf(first) < list.indexOf(second));
    }

    @Test
    public void updateSendsNewMetadataAndFileId() throws Exception {
        JSONObject created = create(metadata("Old", 1), saveFile("old"));
        String uuid = created.getString("uuid");
        String path = saveFile("new");
        JSONObject updated = delivered(() -> bridge.updateArchive(uuid, metadata("New", 99), path, ""), "_on_java_archive_updated");
        assertEquals(uuid, updated.getString("uuid"));
        assertEquals("New", updated.getString("name"));
        assertEquals(99, updated.getInt("playtime"));
        assertNotEquals(created.getString("file_id"), updated.getString("file_id"));
    }

    @Test
    public void deleteSendsRemovedArchiveAndListLacksIt() throws Exception {
        String uuid = create(metadata("Gone", 1), saveFile("x")).getString("uuid");
        JSONObject deleted = delivered(() -> bridge.deleteArchive(uuid), "_on_java_archive_deleted");
        assertEquals(uuid, deleted.getString("uuid"));
        assertEquals("Gone", deleted.getString("name"));
        assertFalse(list().contains(uuid));
    }

    @Test
    public void downloadWritesSavedBytesIntoNewFolder() throws Exception {
        JSONObject created = create(metadata("Down", 1), saveFile("saved bytes"));
        String uuid = created.getString("uuid");
        String fileId = created.getString("file_id");
        String output = new File(folder.getRoot(), "new/dir/out.save").getPath();
        String caught = capture(() -> bridge.downloadArchiveToFile(uuid, fileId, output));
        // 11 is the byte count of "saved bytes" (5 + 1 + 5); new/dir does not exist beforehand, so
        // passing shows the missing folders were created.
        assertEquals(output + ", 11", argsOf(caught, "_on_archive_downloaded_to_file"));
        assertArrayEquals("saved bytes".getBytes(UTF_8), Files.readAllBytes(Path.of(output)));
    }

    @Test
    public void bridgeChecksFailWithMinusOne() throws Exception {
        String path = saveFile("x");
        assertEquals("-1, Metadata dictionary is null", failure(() -> bridge.createArchive(null, path, "")));
        assertEquals("-1, File path is null or empty", failure(() -> bridge.createArchive(metadata("A", 1), "", "")));
        assertEquals("-1, Archive UUID is null or empty", failure(() -> bridge.updateArchive("", metadata("A", 1), path, "")));
        assertEquals("-1, Archive UUID is null or empty", failure(() -> bridge.deleteArchive(null)));
        assertEquals("-1, File ID is null or empty", failure(() -> bridge.downloadArchiveToFile("u", "", "out")));
        assertEquals("-1, Output path is null or empty", failure(() -> bridge.downloadArchiveToFile("u", "f", "")));
    }

    @Test
    public void sdkErrorsKeepTheSdkCode() throws Exception {
        String missing = new File(folder.getRoot(), "missing.save").getPath();
        assertTrue(failure(() -> bridge.createArchive(metadata("A", 1), missing, "")).startsWith("400, Can't read file: "));
        assertEquals("404, Archive not found: nope", failure(() -> bridge.deleteArchive("nope")));
    }

    @Test
    public void emptyArchiveFailsAndWritesNoFile() throws Exception {
        JSONObject created = create(metadata("Empty", 1), saveFile(""));
        String uuid = created.getString("uuid");
        String fileId = created.getString("file_id");
        File output = new File(folder.getRoot(), "empty.save");
        assertEquals("-1, Archive data is null or empty", failure(() -> bridge.downloadArchiveToFile(uuid, fileId, output.getPath())));
        assertFalse(output.exists());
    }

    /**
     * Gives the "code, message" text delivered to _on_request_failed, or null if nothing failed.
     */
    private static String failure(Runnable call) {
        return argsOf(capture(call), "_on_request_failed");
    }
}
