/*
 * Build hook for an RIA project: one full build, plus compile and remove calls for single files
 * and single folders.
 */
package com.galnovex.ria.g2.ext;

import com.galnovex.ria.g2.core.RIAProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

public interface IRIABuilderStrategy {

	void fullBuild(RIAProject riaProject);

	void compileFile(RIAProject riaProject, IFile ifile);

	void removeFile(RIAProject riaProject, IFile ifile);

	void compileFolder(RIAProject riaProject, IFolder ifolder);

	void removeFolder(RIAProject riaProject, IFolder ifolder);
}
