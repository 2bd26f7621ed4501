package com.galnovex.ria.g2.classpath.util;

import com.galnovex.ria.g2.util.RIACoreEnvUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.launching.LibraryLocation;

/**
 * Lists the class folders and jars of NC home folders as library locations. Jars whose names
 * match one of the excepted patterns (one regular expression a line) and paths that do not exist
 * are skipped.
 */
public class ClasspathComputer {

	/**
	 * For each folder: its classes folder, then the jars of its lib folder.
	 */
	public static LibraryLocation[] computeStandCP(IPath... aFolders) {
		List<Pattern> excepts = getExceptPatterns();
		List<LibraryLocation> results = new ArrayList<LibraryLocation>();
		for (IPath folder : aFolders) {
			IPath classes = folder.append("classes");
			if (classes.toFile().isDirectory()) {
				results.add(new LibraryLocation(classes, Path.EMPTY, Path.EMPTY));
			}
			addJars(results, folder.append("lib"), excepts);
		}
		return results.toArray(new LibraryLocation[0]);
	}

	/**
	 * The jars directly in each folder.
	 */
	public static LibraryLocation[] computeJarsInPath(IPath... aFolders) {
		List<Pattern> excepts = getExceptPatterns();
		List<LibraryLocation> results = new ArrayList<LibraryLocation>();
		for (IPath folder : aFolders) {
			addJars(results, folder, excepts);
		}
		return results.toArray(new LibraryLocation[0]);
	}

	private static void addJars(List<LibraryLocation> aResults, IPath aFolder, List<Pattern> aExcepts) {
		File[] files = aFolder.toFile().listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(".jar") && !isExcepted(file.getName(), aExcepts)) {
				aResults.add(new LibraryLocation(aFolder.append(file.getName()), Path.EMPTY, Path.EMPTY));
			}
		}
	}

	private static boolean isExcepted(String aJarName, List<Pattern> aExcepts) {
		for (Pattern pattern : aExcepts) {
			if (pattern.matcher(aJarName).matches()) {
				return true;
			}
		}
		return false;
	}

	private static List<Pattern> getExceptPatterns() {
		List<Pattern> patterns = new ArrayList<Pattern>();
		for (String line : RIACoreEnvUtility.getExceptJarNames().split("\n")) {
			if (line.trim().length() > 0) {
				patterns.add(Pattern.compile(line.trim()));
			}
		}
		return patterns;
	}
}
