/*
 * Looks up strings by key in a resource of UTF name/value pairs. getString checks the cache first
 * and reads the resource from the start only on a miss.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

final class StringTable
    {
    // A string cache to prevent loading the same string again
    private Hashtable cache;

    StringTable()
    {
        cache = new Hashtable();
    }

    // Loads a string by its key from the string table resource
    private String readResourceString(String key)
    {
        InputStream in = null;
        try {
               in = getClass().getResourceAsStream("/g.csr");
               DataInputStream din = new DataInputStream(in);
               // The resource begins with a pair count; each pair is a name then a value, both
               // read with readUTF.
               int numStrs = din.readInt();
               while(numStrs > 0)
               {
                    String strName = din.readUTF();
                    String strValue = din.readUTF();
                    if(strName.equals(key))
                    {
                        // The first matching name wins, and the finally block still closes the
                        // stream on this early return.
                        return strValue.trim();
                    }
                    numStrs--;
               }
        }
        catch(Throwable t) {
               GameScreen.logMessage("ERROR executing getString: " + t.toString());
        }
        finally
        {
               if (in != null)
               {
                   try
                   {
                       in.close();
                   }
                   catch(Throwable t)
                   {
                   }
               }
        }
        // Reached when the key is absent or reading failed.
        GameScreen.logMessage("WARNING getString(" + key + ") returns null!");
        return null;
    }

    final String getString(String key)
    {
        if (cache.containsKey(key))
        {
            return (String)cache.get(key);
        }

        // Misses are not cached, so an absent key rescans the whole resource on each call.
        String str = readResourceString(key);
        // Hashtable does not accept null values
        if (str != null)
            cache.put(key, str);
        return str;
    }
    }
