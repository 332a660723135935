/*
 * Loads localized text from /res/copy.txt into a static table of key=value entries and looks keys
 * up in it. init must run before localize, which throws IllegalStateException otherwise. loadFile
 * reads the resource line by line with readLine and splits each line at its first '='.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class Strings
{
    public Strings()
    {
    }

    public static void init()
    {
        // Later calls do nothing, so the file is read only once.
        if (strings == null)
        {
            strings = new Hashtable<>();
            loadFile("copy.txt");
        }
    }

    private static void loadFile(String name)
    {
        // The resource is found through the System class object, which is looked up by name once
        // and cached in systemClass.
        InputStream resourceStream = (systemClass == null ? (systemClass = loadClass("java.lang.System")) : systemClass).getResourceAsStream("/res/" + name);
        InputStreamReader fileReader = new InputStreamReader(resourceStream);
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        try
        {
            while (readLine(byteBuffer, fileReader))
            {
                String entry;
                try
                {
                    entry = new String(byteBuffer.toByteArray(), "UTF-8");
                }
                catch (Exception thrown)
                {
                    continue;
                }
                int divider = entry.indexOf('=');
                // The last two characters are cut before the split, dropping a "\r\n" ending; for
                // example, "TITLE=Hi\r\n" gives the key "TITLE" and the value "Hi".
                String key = (entry = entry.substring(0, entry.length() - 2)).substring(0, divider);
                String value = entry.substring(divider + 1);
                strings.put(key, value);
            }
        }
        finally
        {
            // closing the reader closes the resource stream too.
            try
            {
                fileReader.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    private static boolean readLine(ByteArrayOutputStream accumulator, InputStreamReader reader)
    {
        accumulator.reset();
        // The loop starts at 32 so it runs at least once; it ends after writing '\n', which stays
        // in the buffer.
        for (int current = 32; current != '\n';)
            try
            {
                // When the reader has nothing ready, a partial last line still counts as a line,
                // while an empty buffer ends the file.
                if (!reader.ready())
                {
                    if (accumulator.size() <= 0)
                        return false;
                    else
                        break;
                }
                accumulator.write(current = reader.read());
            }
            catch (Exception e)
            {
                if (accumulator.size() <= 0)
                    return false;
                else
                    break;
            }

        return true;
    }

    public static String localize(String key)
    {
        if (strings == null)
            throw new IllegalStateException();
        String value;
        try
        {
            if ((value = (String) strings.get(key)) == null)
                value = key;
        }
        catch (Exception e)
        {
            value = key;
        }
        return value;
    }

    private static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // The checked exception becomes an Error, so callers need no handler.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static Hashtable strings;

    public static final String acquisitionPopupKeys[] = {
            "KEY_ACQUISITION_POPUP_0", "KEY_ACQUISITION_POPUP_1", "KEY_ACQUISITION_POPUP_2",
            "KEY_ACQUISITION_POPUP_3"
    };
    private static Class systemClass;

}
