/*
 * Publishes files from META-INF folders into modules/<module>/META-INF under the modules folder
 * path, and deletes them on removal. Only the file name is kept, so files from nested or different
 * META-INF folders land in one directory, and same-named files overwrite each other. fullBuild
 * walks the project, entering only the folders that can hold such files. It passes each file to
 * compileFile, which applies the final path check. The folder hooks do nothing.
 */
package com.galnovex.ria.g2.extension.builder;

import com.galnovex.ria.g2.RIACorePlugin;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.ext.IRIABuilderStrategy;
import com.galnovex.ria.g2.util.IOUtil;
import com.galnovex.ria.g2.util.RIACoreEnvUtility;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class StandardBuilderStrategy implements IRIABuilderStrategy {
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
                        // A folder is entered when its path starts with META-INF, when it is a
                        // top-level folder, or when META-INF is its second segment.
                        if(projectRelativePath.segment(0).equals("META-INF") || projectRelativePath.segmentCount()==1 ||
                                "META-INF".equals(projectRelativePath.segment(1))){
                            return true;
                        }
                        else{
                            return false;
                        }
                    }
                    
                    // Only the project root, with an empty relative path, returns true here; files
                    // return false.
                    return (projectRelativePath.segmentCount() == 0);
                }                
            });
        }
        catch(CoreException e){
            RIACorePlugin.log(e);
        }
    }
	
	/**
	 * 编译某个文件到发布路径。
	 * 
	 * @param aProject
	 *            UAP工程项目
	 * @param file
	 */
	@Override
	public void compileFile(final RIAProject aProject,final IFile file) {
		IPath projectRelativePath = file.getProjectRelativePath();
        // Example: META-INF/a/b.xml and comp/META-INF/b.xml both map to
        // <modules>/<module>/META-INF/b.xml. The segmentCount check makes the second form require
        // a file inside the second-level META-INF folder.
        if ("META-INF".equals(projectRelativePath.segment(0)) || 
                (projectRelativePath.segmentCount()>2 && "META-INF".equals(projectRelativePath.segment(1)))) {
			IPath targetPath = RIACoreEnvUtility.getModulesFolderPath().append(
			        aProject.getModuleName()).append("META-INF").append(file.getName());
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
        if ("META-INF".equals(projectRelativePath.segment(0)) || 
                (projectRelativePath.segmentCount()>2 && "META-INF".equals(projectRelativePath.segment(1)))) {
            // Uses the same flattened target as compileFile, so a delete removes whichever
            // same-named file was copied last.
            IPath targetPath = RIACoreEnvUtility.getModulesFolderPath().append(
                    aProject.getModuleName()).append("META-INF").append(file.getName());
            File ioFile = targetPath.toFile();
            if (ioFile.exists()) {
                try {
                    // Makes the copy writable before deleting it; a failure to do so is ignored,
                    // and the delete result is not checked.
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
