/*
 * Creates a component's subfolders from a classpath resource that lists relative paths, one per
 * line. If the resource is missing or cannot be read, it falls back to the fixed folder set of
 * OtherInitializer. All paths are collected before any folder is made, so a read failure part way
 * through creates none of the listed folders.
 */
package com.galnovex.ria.g2.extension.initializer;

import com.galnovex.ria.g2.core.RIAComponent;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.ext.IRIAComponentInitializer;
import com.galnovex.ria.g2.util.ResourceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class CustomFolderInitializer implements IRIAComponentInitializer {

	protected void defaultInitialize(RIAComponent aComp) throws CoreException{
		OtherInitializer defaultInitializer = new OtherInitializer();
		defaultInitializer.create(aComp);
	}
	
	@Override
	public void create(RIAComponent aComp) throws CoreException {
		// Set when the resource is absent or reading throws; either case hands the component to
		// defaultInitialize instead.
		boolean error=false;
		InputStream is = this.getClass().getClassLoader().getResourceAsStream("component_initial_folder.txt");
		if(is==null){
			error=true;
		}else{
			RIAProject riaproject = aComp.getProject();
			IProject project = riaproject.getProject();
			// Listed paths hang off the component folder: component path a/b and a line "src/x"
			// give project-relative a/b/src/x.
			IFolder compfolder = project.getFolder(aComp.getPath());
			IPath projectrelativepath = compfolder.getProjectRelativePath();
			List<IPath> creatingpaths=new ArrayList<IPath>();
			BufferedReader br=null;
			try{
				br=new BufferedReader(new InputStreamReader(is,"UTF-8"));
				String line = null;
				while ((line = br.readLine()) != null) {
					// Blank lines and lines whose trimmed text starts with # are skipped; every
					// other line is trimmed before being appended.
					if(line.trim().length()==0||line.trim().startsWith("#"))
						continue;
					IPath subsequentpath = projectrelativepath.append(line.trim());
					creatingpaths.add(subsequentpath);
				}
			}catch(Exception e){
				error=true;
			}finally{
				// Close failures are ignored, since every line has already been read into
				// creatingpaths.
				if(br!=null)
					try {
						br.close();
					} catch (IOException e) {
					}
			}
			if(!error){
				for(IPath path:creatingpaths){
					IFolder subfolder = project.getFolder(path);
					ResourceUtil.createFolder(subfolder);
				}
			}
		}
		if(error){ //如果读取文件发生异常，则把目录全部创建
			defaultInitialize(aComp);
		}
	}

}
