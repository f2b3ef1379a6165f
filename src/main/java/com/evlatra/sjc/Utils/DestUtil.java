/*
 * Maps the DestMode and DestType enum constants to their name() strings and tests a destination
 * string against them, so destinations can be passed around as plain text and compared with these
 * helpers.
 */
package com.evlatra.sjc.Utils;

import com.evlatra.sjc.Enumeration.DestMode;
import com.evlatra.sjc.Enumeration.DestType;

public class DestUtil
{
    /**
     * The comparison is exact and case-sensitive, and a null dest gives false.
     */
    public static boolean isLocal(String dest)
    {
        return getLocal().equals(dest);
    }

    public static boolean isRemote(String dest)
    {
        return getRemote().equals(dest);
    }

    public static boolean isServer(String dest)
    {
        return getServer().equals(dest);
    }

    public static boolean isClient(String dest)
    {
        return getClient().equals(dest);
    }

    public static String getLocal()
    {
        return DestMode.LOCAL.name();
    }

    public static String getRemote()
    {
        return DestMode.REMOTE.name();
    }

    public static String getServer()
    {
        return DestType.SERVER.name();
    }

    public static String getClient()
    {
        return DestType.CLIENT.name();
    }
}
