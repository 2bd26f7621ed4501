/*
 * Computes the classpath entries for each RIAClassPathContainerID. Each case gets library
 * locations from ClasspathComputer for folders given by RIACoreEnvUtility, then
 * computeClasspathEntry turns them into library entries that all carry one access rule set:
 * Accessible, Discouraged or Fobidden. The client case joins two such lists, and the generated EJB
 * case first collects its folders on disk.
 */
package com.galnovex.ria.g2.classpath.util;

import com.galnovex.ria.g2.classpath.RIAClassPathContainerID;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.util.RIACoreEnvUtility;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.LibraryLocation;

public class RIAProjectClassPathUtility {

	public static IAccessRule[] Fobidden = new IAccessRule[] { JavaCore.newAccessRule(new Path("**/*"), IAccessRule.K_NON_ACCESSIBLE) };
	public static IAccessRule[] Discouraged = new IAccessRule[] { JavaCore.newAccessRule(new Path("**/*"), IAccessRule.K_DISCOURAGED) };
	public static IAccessRule[] Accessible = new IAccessRule[] {};

	public static IClasspathEntry[] getClasspathEntry(IProject aProject, RIAClassPathContainerID aContainerID) throws CoreException {

		// The wrapper is read only in the Module_Client_Library case, for the module name.
		RIAProject project = new RIAProject(aProject);

		switch (aContainerID) {
		case Ant_Library:
			return computeClasspathEntry(ClasspathComputer.computeStandCP(RIACoreEnvUtility.getAntFoderPath()), Accessible);
			
		case Product_Common_Library:
			return computeClasspathEntry(ClasspathComputer.computeStandCP(RIACoreEnvUtility.getUAPHomePath(), RIACoreEnvUtility.getExternalFoderPath()), Accessible);
			
		case Middleware_Library:
			// Middleware jars are on the classpath but discouraged.
			return computeClasspathEntry(ClasspathComputer.computeJarsInPath(RIACoreEnvUtility.getMiddlewareFoderPath()), Discouraged);

		case Framework_Library:
			return computeClasspathEntry(ClasspathComputer.computeJarsInPath(RIACoreEnvUtility.getFrameworkFoderPath()), Accessible);
		case Module_Public_Library:
			return computeClasspathEntry(ClasspathComputer.computeStandCP(RIACoreEnvUtility.getAccessibleModuleFolders()), Accessible);
		case Module_Client_Library:
			List<IClasspathEntry> results = new ArrayList<IClasspathEntry>();
			Collections.addAll(results, computeClasspathEntry(ClasspathComputer.computeStandCP(RIACoreEnvUtility.getModuleAccessibleClientFolders(project.getModuleName())), Accessible));
			Collections.addAll(results, computeClasspathEntry(ClasspathComputer.computeStandCP(RIACoreEnvUtility.getModuleDiscouragedClientFolders(project.getModuleName())), Discouraged));
			// Accessible client folders come first, then the discouraged ones, each with its own
			// access rules.
			return results.toArray(new IClasspathEntry[0]);

		case Module_Private_Library:
			// Private module folders are on the classpath but forbidden to reference.
			return computeClasspathEntry(ClasspathComputer.computeStandCP(RIACoreEnvUtility.getModulePrivateFolders()), Fobidden);

		case Module_Lang_Library:
			return computeClasspathEntry(ClasspathComputer.computeJarsInPath(RIACoreEnvUtility.getModulesLanglibFoderPath()), Accessible);

		case Generated_EJB:
			List<IPath> ejbPathList = new ArrayList<IPath>();
			IPath ejbFoderPath = RIACoreEnvUtility.getEjbFoderPath();
			File ejbFolder = ejbFoderPath.toFile();
			// With no EJB folder the list stays empty, and computeJarsInPath is given an empty
			// array.
			if (ejbFolder.exists()) {
				ejbPathList.add(ejbFoderPath);
				// 将下一级目录都加入
				File[] subFolders = ejbFolder.listFiles(new FileFilter() {
					public boolean accept(File pathname) {
						return pathname.isDirectory();
					}
				});
				for (File subfile : subFolders) {
					ejbPathList.add(ejbFoderPath.append(subfile.getName()));
				}
			}
			LibraryLocation[] ejbJars = ClasspathComputer.computeJarsInPath(ejbPathList.toArray(new IPath[0]));
			// Generated EJB libraries are forbidden, like the private module folders.
			return computeClasspathEntry(ejbJars, Fobidden);
		}

		// Every constant returns above; this line satisfies Java's rule that the method ends in a
		// return.
		return new IClasspathEntry[0];
	}

	public static IClasspathEntry[] computeClasspathEntry(LibraryLocation[] libs, IAccessRule[] rules) throws CoreException {
		List<IClasspathEntry> list = new ArrayList<IClasspathEntry>();
		// Null input yields an empty array rather than an exception.
		if (libs != null) {
			for (LibraryLocation lib : libs) {
				// Only libraries that have a javadoc location get the javadoc_location attribute,
				// set from the whole URL.
				IClasspathAttribute[] atts = new IClasspathAttribute[] {};
				if (lib.getJavadocLocation() != null) {
					atts = new IClasspathAttribute[] { JavaCore.newClasspathAttribute("javadoc_location", lib.getJavadocLocation().toExternalForm()) };
				}
				// Each library keeps its source attachment path, has no source root path, takes
				// the shared rules array, and is not exported to dependent projects.
				IClasspathEntry entry = JavaCore.newLibraryEntry(lib.getSystemLibraryPath(),
						lib.getSystemLibrarySourcePath(),
						null,
						rules,
						atts,
						false);
				list.add(entry);
			}
		}
		return list.toArray(new IClasspathEntry[0]);
	}
}
