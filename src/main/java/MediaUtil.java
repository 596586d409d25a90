/*
 * Detects an audio clip's format from its leading bytes and manages the pair of soft-key commands
 * on the current game screen. The command state is held in shared statics: currentScreen,
 * leftCommand and rightCommand describe what is attached now. setCommands compares against that
 * state, so repeated calls with the same canvas and labels change nothing. Moving to another
 * canvas first strips the commands from the previous one and attaches the single shared listener
 * to the new one.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

// Audio type detection and soft-key command management
public final class MediaUtil
{
    /**
     * Priority given to every command created here.
     */
    public static int commandPriority = 2;
    public static boolean commandsEnabled = true;
    public static Command leftCommand;
    public static Command rightCommand;
    public static int leftCommandAction = 2;
    /**
     * Command types for the two soft keys; in MIDP, 4 is Command.OK and 3 is Command.CANCEL.
     */
    public static int leftCommandType = 4;
    public static int rightCommandType = 3;
    public static int rightCommandAction = 1;
    private static SoftKeyCommandListener commandListener = new SoftKeyCommandListener();
    public static boolean platformUnchecked = true;
    public static boolean paused = false;
    public static GameCanvas currentScreen;

    /**
     * Chooses a MIME type by comparing fixed header bytes at positions 0, 1 and 8; a header that
     * matches nothing falls back to audio/midi. The array must be long enough for every byte read,
     * or ArrayIndexOutOfBoundsException is thrown.
     */
    public static String getMimeType(byte[] data) {
        if (data[0] == 82) {
            if (data[8] == 87) {
                return "audio/x-wav";
            }
            if (data[8] == 81) {
                return "audio/vnd.qcelp";
            }
        } else if (data[0] == 77 && data[1] == 84) {
            return "audio/midi";
        } else {
            if (data[0] == 35) {
                return "audio/amr";
            }
            if (data[0] == 77 && data[1] == 77) {
                // For this header, byte 15 plus 16 gives the position of an inner chunk whose
                // first three bytes decide the type; for example, a byte 15 of 4 makes the checks
                // read bytes 20 to 22.
                int offset = data[15] + 16;
                if (data[offset] == 65 && data[offset + 1] == 84 && data[offset + 2] == 82) {
                    return "audio/adpmc";
                }
                if (data[offset] == 77 && data[offset + 1] == 84 && data[offset + 2] == 82) {
                    return "audio/adpmc";
                }
                if (data[offset] == 77 && data[offset + 1] == 77 && data[offset + 2] == 77) {
                    return "audio/smaf-phrase";
                }
            } else if ((data[0] & 0xFF) == 255) {
                return "audio/mp3";
            }
        }
        return "audio/midi";
    }

    /**
     * Detaches both commands from canvas and leaves empty-label placeholders of type 1
     * (Command.SCREEN), so later label checks have an object to read. Before the first setScreen
     * both commands are null, so a null canvas is never touched.
     */
    private static void removeCommands(Canvas canvas) {
        if (leftCommand != null) {
            canvas.removeCommand(leftCommand);
            // create placeholder empty command
            leftCommand = new Command("", 1, commandPriority);
        }
        if (rightCommand != null) {
            canvas.removeCommand(rightCommand);
            rightCommand = new Command("", 1, commandPriority);
        }
    }

    /**
     * Makes canvas the current screen; it must be a GameCanvas or the cast throws. Fresh
     * placeholders with empty labels make the label check in setCommands rebuild the real
     * commands.
     */
    private static void setScreen(Canvas canvas, int leftType, int rightType) {
        removeCommands(currentScreen);
        currentScreen = (GameCanvas) canvas;
        currentScreen.setCommandListener(commandListener);
        leftCommand = new Command("", leftType, commandPriority);
        rightCommand = new Command("", rightType, commandPriority);
    }

    /**
     * Returns true only when canvas is already current and both labels equal the requested ones,
     * with null matching only null. An exception while comparing counts as a match, so nothing is
     * changed.
     */
    private static boolean matchesCommands(Canvas canvas, String leftLabel, String rightLabel) {
        if (currentScreen == null || currentScreen != canvas) {
            return false;
        } else {
            try {
                if (leftCommand.getLabel() == null) {
                    if (leftLabel != null) {
                        return false;
                    }
                } else if (!leftCommand.getLabel().equals(leftLabel)) {
                    return false;
                }
                if (rightCommand.getLabel() == null) {
                    if (rightLabel != null) {
                        return false;
                    }
                } else if (!rightCommand.getLabel().equals(rightLabel)) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                return true;
            }
        }
    }

    public static void setCommands(Canvas canvas, String leftLabel, String rightLabel) {
        if (matchesCommands(canvas, leftLabel, rightLabel)) {
            return;
        }
        if (currentScreen == null || currentScreen != canvas) {
            setScreen(canvas, leftCommandType, rightCommandType);
        }
        // Labels are compared by reference, so a new label object with the same text still
        // triggers a rebuild; both commands are always replaced together.
        if (leftCommand.getLabel() != leftLabel || rightCommand.getLabel() != rightLabel) {
            currentScreen.removeCommand(leftCommand);
            currentScreen.removeCommand(rightCommand);
            leftCommand = new Command(leftLabel, leftCommandType, commandPriority);
            rightCommand = new Command(rightLabel, rightCommandType, commandPriority);
            currentScreen.addCommand(leftCommand);
            currentScreen.addCommand(rightCommand);
        }
    }

}
