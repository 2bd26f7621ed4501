/*
 * Sets up a component's Java layout. It creates a src folder, then turns src/public, src/client,
 * src/private, src/test and resources into JDT source roots. Each root is created if absent and
 * registered as a source entry whose output is the shared classes folder.
 */
package com.galnovex.ria.g2.extension.initializer;

import com.galnovex.ria.g2.RIACorePlugin;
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
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class JavaSourceInitializer implements IRIAComponentInitializer{

	public JavaSourceInitializer() {
		super();
	}

	@Override
	public void create(RIAComponent aComp){
		RIAProject riaproject = aComp.getProject();
		IProject project = riaproject.getProject();
		IFolder compfolder = project.getFolder(aComp.getPath());
		IPath projectrelativepath = compfolder.getProjectRelativePath();
		IPath srcpath = projectrelativepath.append("src");
		IPath classespath = projectrelativepath.append("classes");
		try {
			ResourceUtil.createFolder(project.getFolder(srcpath));
			// The two lists are parallel, so index i of one pairs with index i of the other; all
			// five roots share the same classes output.
			List<IPath> pathfragmentpathlist = new ArrayList<IPath>();
			List<IPath> outputpathlist = new ArrayList<IPath>();
			pathfragmentpathlist.add(srcpath.append("public"));
			outputpathlist.add(classespath);
			
			pathfragmentpathlist.add(srcpath.append("client"));
			outputpathlist.add(classespath);
			
			pathfragmentpathlist.add(srcpath.append("private"));
			outputpathlist.add(classespath);
			
			pathfragmentpathlist.add(srcpath.append("test"));
			outputpathlist.add(classespath);
			
			pathfragmentpathlist.add(projectrelativepath.append("resources"));
			outputpathlist.add(classespath);
			
			int count=pathfragmentpathlist.size();
			// Roots are registered from the last to the first, and each call inserts its entry at
			// the front. The loop adds resources, test, private, client, then public, so the
			// classpath ends up starting public, client, private, test, resources, ahead of the
			// existing entries.
			for(int i=count-1;i>=0;i--){
				IPath path = pathfragmentpathlist.get(i);
				IPath outputpath = outputpathlist.get(i);
				createPackageFragmentRoot(project, path, outputpath);
			}
		}catch(CoreException e){
			// Entries registered before the failure stay on the classpath, and the remaining roots
			// are not processed.
			RIACorePlugin.log(e);
		}
	}
	
	/**
	 * Adds one source entry for a project-relative root with its own output location, creating the
	 * root folder and output folder first when they do not exist.
	 */
	protected void createPackageFragmentRoot(IProject aProject,IPath packageFragmentRootPath, IPath aOutputLocation) throws CoreException{
		IJavaProject javaproject = JavaCore.create(aProject);
		IFolder fragmentroot = javaproject.getProject().getFolder(packageFragmentRootPath);
		IFolder output = javaproject.getProject().getFolder(aOutputLocation);
		if(!fragmentroot.exists()){
			ResourceUtil.createFolder(fragmentroot);
		}
		if(!output.exists()){
			ResourceUtil.createFolder(output);
		}
		IClasspathEntry[] rawclasspath = javaproject.getRawClasspath();
		// The array is one slot longer: slot 0 holds the new entry and the old entries move to
		// slots 1 to n in their existing order.
		IClasspathEntry[] newclasspath=new IClasspathEntry[rawclasspath.length+1];
		// Classpath entries need workspace-absolute paths, so the project's full path is prefixed;
		// project P and root c/src/public give /P/c/src/public.
		IPath sourceEntrySource=javaproject.getProject().getFullPath().append(packageFragmentRootPath);
		IPath sourceEntryOutput=javaproject.getProject().getFullPath().append(aOutputLocation);
		IClasspathEntry newEntry = JavaCore.newSourceEntry(sourceEntrySource, new IPath[0],new IPath[0],sourceEntryOutput);
		newclasspath[0]=newEntry;
		System.arraycopy(rawclasspath, 0, newclasspath, 1, rawclasspath.length);
		// The project's default output location is passed back unchanged, so only the entry list
		// changes before save persists it.
		javaproject.setRawClasspath(newclasspath, javaproject.getOutputLocation(), null);
		javaproject.save(null, true);
	}
	
}
