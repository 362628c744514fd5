package org.godotengine.godot.variant;

import java.util.Arrays;

/**
 * Stand-in for the Godot engine's Callable, whose call is native code for Android only. It stands
 * for the delivery to the script object: one line a call, with the object id, the method and the
 * arguments.
 */
public class Callable {
    public static Object call(long objectId, String methodName, Object... args) {
        System.out.println("Callable.call " + objectId + " " + methodName + " " + Arrays.toString(args));
        return null;
    }
}
