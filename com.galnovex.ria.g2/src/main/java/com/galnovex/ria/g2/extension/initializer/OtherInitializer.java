/*
 * Creates a fixed tree of sixteen folders under a component's folder: META-INF, METADATA, and
 * script, config, doc and designmodel together with their subfolders. CustomFolderInitializer also
 * uses it as a fallback when its resource list is missing or unreadable.
 */
package com.galnovex.ria.g2.extension.initializer;

import com.galnovex.ria.g2.core.RIAComponent;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.ext.IRIAComponentInitializer;
import com.galnovex.ria.g2.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class OtherInitializer implements IRIAComponentInitializer {

	public OtherInitializer() {
		super();
	}

	@Override
	public void create(RIAComponent aComp) throws CoreException {
			RIAProject riaproject = aComp.getProject();
			IProject project = riaproject.getProject();
			IFolder compfolder = project.getFolder(aComp.getPath());
			IPath projectrelativepath = compfolder.getProjectRelativePath();
			List<IPath> creatingpaths=new ArrayList<IPath>();
			// Each parent is listed ahead of its children, for example script before script/conf.
			// The paths are relative to the component folder, so component a/b yields
			// a/b/script/conf.
			creatingpaths.add(projectrelativepath.append("META-INF"));
			creatingpaths.add(projectrelativepath.append("METADATA"));
			creatingpaths.add(projectrelativepath.append("script"));
			creatingpaths.add(projectrelativepath.append("script/conf"));
			creatingpaths.add(projectrelativepath.append("script/dbcreate"));
			creatingpaths.add(projectrelativepath.append("script/dbml"));
			creatingpaths.add(projectrelativepath.append("script/business"));
			creatingpaths.add(projectrelativepath.append("config"));
			creatingpaths.add(projectrelativepath.append("config/pfxx"));
			creatingpaths.add(projectrelativepath.append("doc"));
			creatingpaths.add(projectrelativepath.append("designmodel"));
			creatingpaths.add(projectrelativepath.append("designmodel/ace"));
			creatingpaths.add(projectrelativepath.append("designmodel/coderule"));
			creatingpaths.add(projectrelativepath.append("designmodel/funcmodel"));
			creatingpaths.add(projectrelativepath.append("designmodel/systemplatebase"));
			creatingpaths.add(projectrelativepath.append("designmodel/templet"));
			// A CoreException from any createFolder ends the loop and propagates to the caller, so
			// later folders in the list are not created.
			for(IPath path:creatingpaths){
				IFolder subfolder = project.getFolder(path);
				ResourceUtil.createFolder(subfolder);
			}
	}

}
