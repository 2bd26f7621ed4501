/*
 * Classpath container initializer that JDT calls for container paths made of the container ID and
 * a library name. It checks the prefix, turns the second segment into a RIAClassPathContainerID,
 * asks RIAProjectClassPathUtility for the entries, and installs the resulting container on the
 * single requesting project. Update requests are accepted and apply the suggested container
 * unchanged.
 */
package com.galnovex.ria.g2.classpath;

import com.galnovex.ria.g2.IRIACoreConst;
import com.galnovex.ria.g2.classpath.util.RIAProjectClassPathUtility;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class RIAClasspathContainerInitializer extends ClasspathContainerInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jdt.core.ClasspathContainerInitializer#initialize(org.eclipse
	 * .core.runtime.IPath, org.eclipse.jdt.core.IJavaProject)
	 */
	@Override
	public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
		// Only two-segment paths are handled, for example
		// com.galnovex.ria.g2.container/Module_Lang_Library; anything else leaves the container
		// unresolved.
		if (project == null || containerPath.segmentCount() != 2) {
			return;
		}
		String container = containerPath.segment(0);
		String libname = containerPath.segment(1);
		if (!container.equals(IRIACoreConst.LIBRARY_CONTAINER_ID)) {
			return;
		}
		// valueOf throws IllegalArgumentException when the second segment is not an exact constant
		// name, such as a misspelled or lower-case library name.
		RIAClassPathContainerID containerID = RIAClassPathContainerID.valueOf(libname);
		RIAClassPathContainer con = new RIAClassPathContainer(containerID,
				RIAProjectClassPathUtility.getClasspathEntry(project.getProject(), containerID));
		// Registers under the container's own path, rebuilt from the enum, which matches
		// containerPath for accepted inputs; no progress monitor is passed.
		JavaCore.setClasspathContainer(con.getPath(), new IJavaProject[] { project },
				new IClasspathContainer[] { con },
				null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jdt.core.ClasspathContainerInitializer#getComparisonID(org
	 * .eclipse.core.runtime.IPath, org.eclipse.jdt.core.IJavaProject)
	 */
	@Override
	public Object getComparisonID(IPath containerPath, IJavaProject project) {
		// The path alone identifies a container, so the containers of different projects with the
		// same path compare as equal.
		return containerPath;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jdt.core.ClasspathContainerInitializer#canUpdateClasspathContainer
	 * (org.eclipse.core.runtime.IPath, org.eclipse.jdt.core.IJavaProject)
	 */
	@Override
	public boolean canUpdateClasspathContainer(IPath containerPath, IJavaProject project) {
		// Always allows updates, so JDT may call requestClasspathContainerUpdate for any path.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jdt.core.ClasspathContainerInitializer#requestClasspathContainerUpdate
	 * (org.eclipse.core.runtime.IPath, org.eclipse.jdt.core.IJavaProject,
	 * org.eclipse.jdt.core.IClasspathContainer)
	 */
	@Override
	public void requestClasspathContainerUpdate(IPath containerPath, IJavaProject project, IClasspathContainer containerSuggestion) throws CoreException {
		// The suggestion is installed as given, under its own path and for this project only,
		// without recomputing entries.
		JavaCore.setClasspathContainer(containerSuggestion.getPath(), new IJavaProject[] { project },
				new IClasspathContainer[] { containerSuggestion },
				null);
	}

}
