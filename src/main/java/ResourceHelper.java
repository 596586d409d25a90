/*
 * Translates device key codes to Canvas game actions and loads resources through a per-path byte
 * cache; it also offers a garbage-collection helper that pauses briefly. All state is static and
 * shared.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

public final class ResourceHelper
{
    /**
     * Pairs of {key code, game action}. The actions are Canvas constants (1 UP, 2 LEFT, 5 RIGHT, 6
     * DOWN, 8 FIRE, 9 to 12 GAME_A to GAME_D), and 0 means no action. Codes 48 to 57 are the digit
     * keys, 42 is star and 35 is pound.
     */
    public static final int[][] keyMap;
    public static boolean useNativeKeys;
    public static Hashtable resourceCache;
    
    static {
        keyMap = new int[][] { { -1, 1 }, { -4, 5 }, { -2, 6 }, { -3, 2 }, { -6, 0 }, { -7, 0 }, { -5, 8 }, { -10, 8 }, { 49, 0 }, { 50, 1 }, { 51, 0 }, { 52, 2 }, { 53, 8 }, { 54, 5 }, { 55, 9 }, { 56, 6 }, { 57, 10 }, { 48, 0 }, { 42, 11 }, { 35, 12 } };
        ResourceHelper.useNativeKeys = false;
        ResourceHelper.resourceCache = new Hashtable();
    }
    
    /**
     * A cache hit returns a new stream over the stored bytes, so each caller reads from the start.
     * On a miss, bytes from GameHost.readResource are cached; if it yields null, the classpath
     * stream is returned uncached. Running out of memory empties the whole cache and falls back to
     * the classpath.
     */
    public static final InputStream openResource(final Class clazz, final String path) {
        final byte[] cached;
        if ((cached = (byte[])ResourceHelper.resourceCache.get(path)) != null) {
            return new ByteArrayInputStream(cached);
        }
        ByteArrayInputStream stream = null;
        try {
            final byte[] bytes = GameHost.readResource(clazz, path);
            if (bytes != null) {
                ResourceHelper.resourceCache.put(path, bytes);
                stream = new ByteArrayInputStream(bytes);
            }
            if (stream != null) {
                return stream;
            }
            return clazz.getResourceAsStream(path);
        }
        catch (OutOfMemoryError outOfMemoryError) {
            ResourceHelper.resourceCache.clear();
            return clazz.getResourceAsStream(path);
        }
    }
    
    /**
     * Table entries take priority over the canvas mapping unless useNativeKeys is set. The method
     * returns 999 when getGameAction rejects the code.
     */
    public static final int translateKey(final Canvas canvas, final int keyCode) {
        if (ResourceHelper.useNativeKeys) {
            try {
                return canvas.getGameAction(keyCode);
            }
            catch (Exception ex) {
                System.out.println("invalid getGameAction key");
                return 999;
            }
        }
        for (int i = 0; i < ResourceHelper.keyMap.length; ++i) {
            if (ResourceHelper.keyMap[i][0] == keyCode) {
                return ResourceHelper.keyMap[i][1];
            }
        }
        int gameAction = 999;
        try {
            gameAction = canvas.getGameAction(keyCode);
        }
        catch (Exception ex) {}
        return gameAction;
    }
    
    /**
     * Pauses 50 ms after requesting collection; an interrupt only ends the pause early.
     */
    public static final void collectGarbage() {
        System.gc();
        try {
            Thread.sleep(50L);
        }
        catch (InterruptedException ex) {}
    }
}
