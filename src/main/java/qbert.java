/*
 * Starts the game as a MIDlet: it builds the scene renderer and menu canvas, starts sound, and
 * keeps options, the saved game and the high-score table in three record stores. The constructor
 * loads options into GameMenuCanvas statics, then builds the canvas, loads scores and reads
 * application properties. Each save method writes its data with a DataOutputStream into a byte
 * array, deletes the store, recreates it and adds one record. Each load method opens its store
 * with create set to true and reads record 1 back in the same field order. The trace helpers share
 * one static field that holds the last method name.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class qbert extends MIDlet{

	/**
	 * Order matters: options are loaded into the GameCanvas statics before the canvas is built and
	 * before sound is enabled from soundOn.
	 */
	public qbert()
    {
        super();
        TextRenderer.initTables();
        game = new SceneRenderer(this);
        loadOptions();
        canvas = new GameMenuCanvas(this);
        canvas.loadImages();
        // These ten names and scores are used only when the score store has no records; on a fresh
        // install entry 0 becomes "aaa" with 1550. When a record exists, these arrays are ignored.
        loadScores(new String[] { "aaa", "bbb", "ccc", "ddd", "eee", "fff", "ggg", "hhh", "iii", "jjj" }, new int[] { 1550, 1500, 1400, 1200, 1000, 750, 500, 300, 100, 0 });
        cheatCode = 0;
        try
        {
            // A missing property gives parseInt a null, and a non-numeric one is rejected, so in
            // both cases cheatCode stays 0.
            cheatCode = Integer.parseInt(getAppProperty("Cheat-Code"));
        }
        catch(Exception exception) { }
        String releaseDate = "30.03.2006";
        try
        {
            releaseDate = getAppProperty("Release-Date");
        }
        catch(Exception exception1) { }
        String version = "2.0.1";
        try
        {
            version = getAppProperty("MIDlet-Version");
        }
        catch(Exception exception2) { }
        // The version and release date must be set before the credits text below, which folds both
        // values into one string.
        canvas.appVersion = version;
        canvas.releaseDate = releaseDate;
        canvas.creditsText = new StringBuffer().append("Version: ").append(version).append("/n").append("Release Date: ").append(releaseDate).append("/n").append("Email support: support@").append("/n").append("studio.example").append("/p").append("Q*bert  %2006").append("/n").append("Northwind Films Ltd.  All rights reserved.").append("/p").append("Published by Acme Media Group.").append("/p").append("Producers:").append("/n").append("Jane Doe").append("/n").append("John Roe").append("/n").append("Alex Smith").append("/n").append("Sam Taylor").append("/p").append("Special Thanks To:").append("/n").append("Chris Brown").append("/n").append("Pat Green").append("/n").append("Lee White").append("/n").append("Kim Black").append("/p").append("Developed by Example Studio Ltd.").append("/p").append("Developers:").append("/n").append("Robin Gray").append("/n").toString();
        // SoundPlayer is initialised before setEnabled, which takes soundOn as loadOptions left
        // it.
        SoundPlayer.init();
        SoundPlayer.setEnabled(canvas.soundOn);
    }

    public final void startApp()
    {
        // Each call, including a resume after pauseApp, calls canvas.start and starts a new
        // ResumeWatchdog, whose reference replaces the old one in watchdogThread.
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
        canvas.start();
        (watchdogThread = new ResumeWatchdog(canvas)).start();
    }

    public final void pauseApp()
    {
        // Pausing only forwards to the canvas; nothing is saved here.
        canvas.showNotify();
    }

    public final void destroyApp(boolean flag)
        throws MIDletStateChangeException
    {
        try
        {
            // Only options are written on exit; the game and the scores are saved elsewhere.
            // saveOptions catches its own exceptions, so notifyDestroyed still runs when saving
            // fails.
            saveOptions();
            canvas = null;
            game = null;
            notifyDestroyed();
        }
        catch(Exception exception)
        {
            return;
        }
    }

    /**
     * Record layout: language byte, then soundOn, helpOn, firstRun and resumeEnabled as
     * booleans. loadOptions reads them back in this same order.
     */
    public static void saveOptions()
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            dataoutputstream.writeByte(GameMenuCanvas.languageIndex);
            dataoutputstream.writeBoolean(GameMenuCanvas.soundOn);
            dataoutputstream.writeBoolean(GameMenuCanvas.helpOn);
            dataoutputstream.writeBoolean(GameMenuCanvas.firstRun);
            dataoutputstream.writeBoolean(GameMenuCanvas.resumeEnabled);
        }
        catch(Exception exception)
        {
            // Returning here leaves the previous options record untouched, because the store has
            // not been deleted yet.
            return;
        }
        RecordStore recordstore = null;
        byte record[] = bytearrayoutputstream.toByteArray();
        try
        {
            // The store is deleted first so the new store holds a single record at ID 1, the ID
            // loadOptions reads. On a first run there is no store to delete; that failure is only
            // printed and the save goes on.
            RecordStore.deleteRecordStore("qbertopt");
        }
        catch(Exception exception3)
        {
            exception3.printStackTrace();
        }
        try
        {
            recordstore = RecordStore.openRecordStore("qbertopt", true);
            recordstore.addRecord(record, 0, record.length);
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
        // The store is closed only if it was opened; if opening failed, nothing is written and the
        // old store is already gone.
        if(recordstore != null)
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception exception2)
            {
                exception2.printStackTrace();
            }
    }

    public static void loadOptions()
    {
        RecordStore recordstore = null;
        try
        {
            // With create set to true, a missing store is created empty; getRecord(1) then throws
            // and the outer catch applies its defaults.
            recordstore = RecordStore.openRecordStore("qbertopt", true);
            DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(recordstore.getRecord(1)));
            try
            {
                // An empty record shows the chain: readByte fails and languageIndex becomes -1,
                // then readBoolean below fails as well, so the outer catch turns help and sound
                // on.
                GameMenuCanvas.languageIndex = datainputstream.readByte();
            }
            catch(Exception exception1)
            {
                GameMenuCanvas.languageIndex = -1;
            }
            System.out.println(new StringBuffer().append("Lang read:").append(GameMenuCanvas.languageIndex).toString());
            System.out.println(new StringBuffer().append("LangId:").append(GameMenuCanvas.languageIndex).toString());
            // A record that ends after soundOn makes the helpOn read fail; the outer catch then
            // sets soundOn to true as well, replacing the value just read.
            GameMenuCanvas.soundOn = datainputstream.readBoolean();
            GameMenuCanvas.helpOn = datainputstream.readBoolean();
            // A record that ends after helpOn still loads: firstRun defaults to true and
            // resumeEnabled to false.
            try
            {
                GameMenuCanvas.firstRun = datainputstream.readBoolean();
            }
            catch(Exception exception2)
            {
                GameMenuCanvas.firstRun = true;
            }
            try
            {
                GameMenuCanvas.resumeEnabled = datainputstream.readBoolean();
            }
            catch(Exception exception3)
            {
                GameMenuCanvas.resumeEnabled = false;
            }
        }
        catch(Exception exception)
        {
            // When there is no record or it cannot be read, help and sound are on.
            // languageIndex is left as it was.
            GameMenuCanvas.helpOn = true;
            GameMenuCanvas.soundOn = true;
        }
        finally
        {
            if(recordstore != null)
                try
                {
                    recordstore.closeRecordStore();
                }
                catch(Exception exception5) { }
        }
    }

    public static void saveGame()
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            game.scene.saveAll(dataoutputstream);
            SceneRenderer.saving = false;
        }
        catch(Exception exception)
        {
            // If saveAll fails, return before the old save is deleted. The previous save stays
            // in place, and saving is not cleared.
            return;
        }
        RecordStore recordstore = null;
        byte record[] = bytearrayoutputstream.toByteArray();
        try
        {
            RecordStore.deleteRecordStore("qbertdata");
        }
        catch(Exception exception3)
        {
            exception3.printStackTrace();
        }
        try
        {
            recordstore = RecordStore.openRecordStore("qbertdata", true);
            recordstore.addRecord(record, 0, record.length);
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
        if(recordstore != null)
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception exception2)
            {
                exception2.printStackTrace();
            }
    }

    public static void loadGame()
    {
        RecordStore recordstore = null;
        try
        {
            // The record is fetched even when resumeEnabled is false; with no saved record,
            // getRecord(1) throws and the flag is cleared.
            recordstore = RecordStore.openRecordStore("qbertdata", true);
            DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(recordstore.getRecord(1)));
            // resumeEnabled comes from loadOptions, so options must be loaded before this. Any
            // failure here clears the flag so no resume is offered.
            if(GameMenuCanvas.resumeEnabled)
                game.scene.loadSaveGame(datainputstream);
        }
        catch(Exception exception)
        {
            GameMenuCanvas.resumeEnabled = false;
        }
        finally
        {
            if(recordstore != null)
                try
                {
                    recordstore.closeRecordStore();
                }
                catch(Exception exception2) { }
        }
    }

    public final void saveScores()
    {
        RecordStore recordstore = null;
        try
        {
            // After the delete the store is new and empty, so writeScores falls back to addRecord,
            // which gives the table record ID 1.
            RecordStore.deleteRecordStore("qbertscore");
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
        try
        {
            recordstore = RecordStore.openRecordStore("qbertscore", true);
            writeScores(recordstore);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        if(recordstore != null)
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception exception2)
            {
                exception2.printStackTrace();
            }
    }

    private static void writeScores(RecordStore recordstore)
        throws IOException, Exception
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        // The count is fixed at ten, so both static arrays must hold at least ten entries. Each
        // entry is a UTF name with a two-byte length prefix, then a four-byte int; "aaa" with 1550
        // takes 2 + 3 + 4 = 9 bytes.
        for(int i = 0; i < 10; i++)
        {
            dataoutputstream.writeUTF(GameMenuCanvas.highScoreNames[i]);
            dataoutputstream.writeInt(GameMenuCanvas.highScores[i]);
        }

        byte record[] = bytearrayoutputstream.toByteArray();
        try
        {
            // setRecord works when record 1 exists. In an empty store it throws
            // InvalidRecordIDException, and addRecord creates the record instead.
            recordstore.setRecord(1, record, 0, record.length);
        }
        catch(InvalidRecordIDException invalidrecordidexception)
        {
            recordstore.addRecord(record, 0, record.length);
        }
    }

    public static void loadScores(String defaultNames[], int defaultScores[])
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("qbertscore", true);
            // A store with no records takes the default arrays, which must each hold at least ten
            // entries.
            if(recordstore.getNumRecords() > 0)
            {
                byte record[] = recordstore.getRecord(1);
                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(record));
                // The outer loop repeats the read of the ten entries three times
                for(int j = 0; j < 3; j++)
                    for(int k = 0; k < 10; k++)
                    {
                        // With a record of ten entries, the first pass fills both arrays and the
                        // next read runs past the end of the data. The empty catch swallows that
                        // exception, so the ten values already read stay in place.
                        GameMenuCanvas.highScoreNames[k] = datainputstream.readUTF();
                        GameMenuCanvas.highScores[k] = datainputstream.readInt();
                    }

            } else
            {
                for(int i = 0; i < 10; i++)
                {
                    // The defaults are copied element by element into the static arrays and are
                    // not written to the store. The store stays empty until saveScores runs.
                    GameMenuCanvas.highScoreNames[i] = defaultNames[i];
                    GameMenuCanvas.highScores[i] = defaultScores[i];
                }

            }
        }
        catch(Exception exception) { }
        finally
        {
            if(recordstore != null)
                try
                {
                    recordstore.closeRecordStore();
                }
                catch(Exception exception2) { }
        }
    }
    
    
    public Display display;
    /**
     * Static so that the static saveGame and loadGame can reach the scene without an instance.
     */
    public static SceneRenderer game;
    public GameMenuCanvas canvas;
    public static int cheatCode;
    /**
     * Holds the most recently started watchdog; startApp replaces it each time it runs.
     */
    public static Thread watchdogThread;
    /** Build flags read by the other versions' screens; this build sets none of them. */
    public static int moreGamesMode, portalBuild, displayMode;

    /** Name of the method most recently entered or left, on any thread; traceError reports it. */
    private static String lastTrace;

    /**
     * Entering and leaving store the same value, so lastTrace cannot show which of the two
     * happened last.
     */
    public static void traceEnter(String method)
    {
        lastTrace = method;
    }

    public static void traceExit(String method)
    {
        lastTrace = method;
    }

    /**
     * Before any trace call lastTrace is null, and StringBuffer appends it as "null". The message
     * is printed first, then the stack trace.
     */
    public static void traceError(String method, Throwable throwable)
    {
        System.out.println(new StringBuffer().append("Error in ").append(method).append(" (last traced: ").append(lastTrace).append("): ").append(throwable).toString());
        throwable.printStackTrace();
    }

}
