package com.syvora.game;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.godotengine.godot.Dictionary;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start. Godot can't run here, so this plays the game script's part under Robolectric: it
 * makes each call a script makes, once, and reads what the engine stand-in delivers back. It
 * asserts nothing. Surefire's default pattern doesn't pick it; the README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptExample {
    private static final long SCRIPT_INSTANCE_ID = 1;

    /** Runs call and returns what the engine stand-in printed meanwhile. */
    static String capture(Runnable call) {
        PrintStream out = System.out;
        ByteArrayOutputStream caught = new ByteArrayOutputStream();
        System.setOut(new PrintStream(caught, true));
        try {
            call.run();
        } finally {
            System.setOut(out);
        }
        return caught.toString();
    }

    /** The arguments delivered to method in caught, as the engine stand-in printed them; null if none. */
    static String argsOf(String caught, String method) {
        String start = " " + method + " [";
        for (String line : caught.split("\n")) {
            int at = line.indexOf(start);
            if (at >= 0) {
                return line.substring(at + start.length(), line.length() - 1);
            }
        }
        return null;
    }

    private static JSONObject show(Runnable call, String method) throws Exception {
        String caught = capture(call);
        System.out.print(caught);
        return new JSONObject(argsOf(caught, method));
    }

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UmengApplication(activity, activity.getApplicationContext(), "example-app-key", "example-channel").initSDK();

        Path dir = Files.createTempDirectory("game");
        Path save = Files.write(dir.resolve("slot1.save"), "level=3;gold=120".getBytes(UTF_8));
        TapCloudSaveBridge bridge = new TapCloudSaveBridge(SCRIPT_INSTANCE_ID);
        Dictionary metadata = new Dictionary();
        metadata.put("name", "Slot 1");
        metadata.put("summary", "Level 3");
        metadata.put("extra", "{\"hero\":\"knight\"}");
        metadata.put("playtime", 125);
        String uuid = show(() -> bridge.createArchive(metadata, save.toString(), ""), "_on_java_archive_created").getString("uuid");
        bridge.getArchiveList();

        metadata.put("summary", "Level 4");
        metadata.put("playtime", 310);
        Files.write(save, "level=4;gold=260".getBytes(UTF_8));
        String fileId = show(() -> bridge.updateArchive(uuid, metadata, save.toString(), ""), "_on_java_archive_updated").getString("file_id");
        Path output = dir.resolve("downloads/slot1.save");
        bridge.downloadArchiveToFile(uuid, fileId, output.toString());
        System.out.println("The downloaded file holds: " + new String(Files.readAllBytes(output), UTF_8));

        bridge.deleteArchive(uuid);
        bridge.getArchiveList();
    }
}
