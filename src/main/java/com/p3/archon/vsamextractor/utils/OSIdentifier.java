package com.p3.archon.vsamextractor.utils;

public class OSIdentifier
{
    /**
     * @return true on Windows, false elsewhere.
     */
    public static boolean checkOS()
    {
	return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }
}
