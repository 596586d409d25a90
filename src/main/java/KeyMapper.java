
/*
 * Turns device key codes into the game's key numbers. translateKey handles negative codes and some
 * digit and symbol keys itself and passes every other code to Canvas.getGameAction. The constant
 * values equal the MIDP Canvas game-action numbers (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8, GAME_A
 * to GAME_D 9 to 12), so both paths return comparable values.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapper {

    /**
     * Game key numbers returned by translateKey; NONE is 0, the value getGameAction returns for a
     * code with no action.
     */
    private static final byte GAME_KEY_NONE = 0;
    private static final byte GAME_KEY_UP = 1;
    private static final byte GAME_KEY_LEFT = 2;
    private static final byte GAME_KEY_RIGHT = 5;
    private static final byte GAME_KEY_DOWN = 6;
    private static final byte GAME_KEY_FIRE = 8;
    private static final byte GAME_KEY_A = 9;
    private static final byte GAME_KEY_B = 10;
    private static final byte GAME_KEY_C = 11;
    private static final byte GAME_KEY_D = 12;

    // Key tables that are built here but never stored or read.
    static {
        final int[][] keyMappings = {
            {-1, GAME_KEY_UP},
            {-4, GAME_KEY_RIGHT},
            {-2, GAME_KEY_DOWN},
            {-3, GAME_KEY_LEFT},
            {-6, GAME_KEY_NONE},
            {-7, GAME_KEY_NONE},
            {-5, GAME_KEY_FIRE},
            {-10, GAME_KEY_FIRE},
            {'1', GAME_KEY_NONE},
            {'2', GAME_KEY_UP},
            {'3', GAME_KEY_NONE},
            {'4', GAME_KEY_LEFT},
            {'5', GAME_KEY_FIRE},
            {'6', GAME_KEY_RIGHT},
            {'7', GAME_KEY_A},
            {'8', GAME_KEY_DOWN},
            {'9', GAME_KEY_B},
            {'0', GAME_KEY_NONE},
            {'*', GAME_KEY_C},
            {'#', GAME_KEY_D},
        };

        final int[][] alternateKeys = {
            {GAME_KEY_NONE, '1'},
            {GAME_KEY_UP, '2'},
            {GAME_KEY_LEFT, '4'},
            {GAME_KEY_FIRE, '5'},
            {GAME_KEY_RIGHT, '6'},
            {GAME_KEY_A, '7'},
            {GAME_KEY_DOWN, '8'},
            {GAME_KEY_B, '9'},
            {GAME_KEY_C, '*'},
            {GAME_KEY_D, '#'},
        };

    }

    /**
     * '1', '3', '7' and '9', and codes -6 and -7, map to GAME_KEY_NONE here. '2', '4', '5', '6'
     * and '8' are not listed, so they resolve through the platform's game-action mapping.
     */
    public static int translateKey(Canvas canvas, int keyCode) {
        int gameKey;
        switch (keyCode) {
            case '1':
            case '3':
            case '7':
            case '9':
                gameKey = GAME_KEY_NONE;
                break;
            case -1:
                gameKey = GAME_KEY_UP;
                break;
            case -2:
                gameKey = GAME_KEY_DOWN;
                break;
            case -3:
                gameKey = GAME_KEY_LEFT;
                break;
            case -4:
                gameKey = GAME_KEY_RIGHT;
                break;
            case -5:
            case -10:
                gameKey = GAME_KEY_FIRE;
                break;
            case -6:
            case -7:
                gameKey = GAME_KEY_NONE;
                break;
            case '*':
                gameKey = GAME_KEY_C;
                break;
            case '#':
                gameKey = GAME_KEY_D;
                break;
            default:
                // Any code not listed above gets the platform's game action, which is 0
                // (GAME_KEY_NONE) when the code has no action.
                gameKey = canvas.getGameAction(keyCode);
                break;
        }
        return gameKey;
    }
}
