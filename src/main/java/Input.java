/**
 * Key state kept by the canvas: a press not yet consumed, how long the key has been held, and a
 * lock that screens set while they ignore the direction keys.
 */
public final class Input {
    public static boolean pressed;
    public static boolean locked;
    public static int heldTime;

    public static void consume() {
        pressed = false;
    }
}
