package com.p3.archon.vsamextractor.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Iterator;
import java.util.stream.Stream;

public class FileUtils
{
    public static boolean checkForFile(String path)
    {
	return new File(path).isFile();
    }

    public static boolean checkForDirectory(String path)
    {
	return new File(path).isDirectory();
    }

    /**
     * Creates the folder, with its parents, when it is missing.
     */
    public static void checkCreateDirectory(String path) throws IOException
    {
	Files.createDirectories(Paths.get(path));
    }

    /**
     * Removes the folder and everything in it; does nothing when it is not there.
     */
    public static void deleteDirectory(String path) throws IOException
    {
	Path folder = Paths.get(path);
	if (!Files.exists(folder)) {
	    return;
	}
	try (Stream<Path> paths = Files.walk(folder)) {
	    // Deepest paths first, so each folder is empty when it is deleted.
	    Iterator<Path> it = paths.sorted(Comparator.reverseOrder()).iterator();
	    while (it.hasNext()) {
		Files.delete(it.next());
	    }
	}
    }
}
