/*
 * Copies each file under a "config" folder directly inside a component folder to the UAP home
 * path, and deletes that copy when the file is removed. The component and "config" segments are
 * dropped from the target, so comp1/config/a/b.xml goes to <UAP home>/a/b.xml. fullBuild walks the
 * project with a resource visitor and sends every file it reaches to compileFile. compileFile does
 * all the filtering. The folder hooks do nothing.
 */
package com.galnovex.ria.g2.extension.builder;

import com.galnovex.ria.g2.RIACorePlugin;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.ext.IRIABuilderStrategy;
import com.galnovex.ria.g2.util.IOUtil;
import com.galnovex.ria.g2.util.RIACoreEnvUtility;
import com.galnovex.ria.g2.util.RIACoreUtility;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class ConfigFolderBuilderStrategy implements IRIABuilderStrategy {
	/**
	 * 编译全部的文档
	 * 
	 * @param aProject
	 *            UAP工程项目
	 */
	@Override
	public void fullBuild(final RIAProject aProject) {
        try {            
            aProject.getProject().accept(new IResourceVisitor(){
                @Override
                public boolean visit(IResource resource) throws CoreException{
                    IPath projectRelativePath = resource.getProjectRelativePath();
                    if (resource instanceof IFile) {
                        IFile file = (IFile) resource;
                        
                        compileFile(aProject, file);
                    }
                    else if (resource instanceof IFolder){
                        // A folder is entered when its first segment is a component folder, so the
                        // walk covers each component's whole subtree and skips every other
                        // top-level folder.
                        return RIACoreUtility.isComponentFolder(aProject, projectRelativePath.segment(0));
                    }
                    
                    // Only the project itself has an empty relative path and returns true here;
                    // files return false because they have no children.
                    return (projectRelativePath.segmentCount() == 0);
                }                
            });
        }
        catch(CoreException e){
            RIACorePlugin.log(e);
        }
    }
	
	/**
	 * 编译某个配置文件到发布路径。
	 * 
	 * @param aProject
	 *            UAP工程项目
	 * @param file
	 */
	@Override
	public void compileFile(final RIAProject aProject,final IFile file) {
		IPath projectRelativePath = file.getProjectRelativePath();
		// More than two segments means the file sits inside the config folder; a file named
		// "config" at depth two is ignored.
		if (projectRelativePath.segmentCount()>2 && "config".equals(projectRelativePath.segment(1)) 
		        && RIACoreUtility.isComponentFolder(aProject, projectRelativePath.segment(0))) {
			IPath targetPath = RIACoreEnvUtility.getUAPHomePath().append(
			        projectRelativePath.removeFirstSegments(2));
			try {
				IOUtil.fileCopy(file, targetPath);
			} catch (CoreException e) {
				RIACorePlugin.log(e);
			}
		}
	}
	/**
	 * 移除编译好的文件。
	 * 
	 * @param aProject
	 *            UAP工程项目
	 * @param file
	 */
	@Override
	public void removeFile(RIAProject aProject,IFile file) {
		IPath projectRelativePath = file.getProjectRelativePath();
		if (projectRelativePath.segmentCount()>2 && "config".equals(projectRelativePath.segment(1)) 
                && RIACoreUtility.isComponentFolder(aProject, projectRelativePath.segment(0))) {
			IPath targetPath = RIACoreEnvUtility.getUAPHomePath().append(
			            projectRelativePath.removeFirstSegments(2));
			// The target is built the same way as in compileFile, so only the copy that
			// compileFile made is deleted.
			File ioFile = targetPath.toFile();
			if (ioFile.exists()) {
				try {
					// The target is made writable first so a read-only copy can still be deleted;
					// a failure to change this is ignored and the delete is attempted anyway.
					IOUtil.silentSetWriterable(ioFile.getAbsolutePath());
				} catch (CoreException e) {
				}
				ioFile.delete();
			}
		}
	}
	@Override
	public void compileFolder(RIAProject aProject, IFolder folder) {
		
	}
	@Override
	public void removeFolder(RIAProject aProject, IFolder folder) {
		
	}
}
