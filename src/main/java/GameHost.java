import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the MIDlet's resources for ResourceHelper, which caches the bytes.
 */
public final class GameHost
{
    /**
     * Returns the whole resource as bytes, or null when the resource is missing or cannot be read.
     */
    public static byte[] readResource(Class clazz, String path)
    {
        InputStream in = clazz.getResourceAsStream(path);
        if (in == null)
        {
            return null;
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
