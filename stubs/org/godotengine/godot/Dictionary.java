package org.godotengine.godot;

import java.util.HashMap;

/**
 * Stand-in for the Godot engine's Dictionary, which the engine (the host, not rebuilt here) hands
 * over from a script as a map of String keys to values.
 */
public class Dictionary extends HashMap<String, Object> {
}
