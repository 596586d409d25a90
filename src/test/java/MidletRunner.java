import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator's headless phone: it starts the qbert MIDlet as the
 * README's start command does (the project's JAD, the 176 x 206 screen, a record store in memory)
 * and loads the test class through the MIDlet's class loader, so the test reaches the running
 * MIDlet's own classes and statics. JUnit and MIDletBridge stay with the test runner.
 */
public class MidletRunner extends BlockJUnit4ClassRunner
{
    public MidletRunner(Class<?> testClass) throws Exception
    {
        super(loadBesideMidlet(testClass));
    }

    private static Class<?> loadBesideMidlet(Class<?> testClass) throws Exception
    {
        if (MIDletBridge.getCurrentMIDlet() == null)
        {
            Headless.main(new String[] {"--resizableDevice", "176", "206", "--appclassloader", "delegating",
                "--appclasspath", "target/classes", "--appclasspath", "target/test-classes", "qbert", "--propertiesjad", "qbert.jad"});
        }
        MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        for (String junit : new String[] {"org.junit.Test", "org.junit.Assert", "org.junit.runner.RunWith", "MidletRunner", "org.microemu.MIDletBridge"})
            loader.disableClassPreporcessing(junit);
        return Class.forName(testClass.getName(), true, loader);
    }
}
