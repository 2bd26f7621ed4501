/*
 * Copies project files to deploy locations chosen by the rules in Configuration, and deletes those
 * copies on removal. compileFile and removeFile compute the target the same way. First the path's
 * first segment decides whether the file is in a component. Then a matching rule is looked up, and
 * ${M} and ${C} are replaced in its right side. The component segment and the rule's left segments
 * are stripped from the file path. Finally the right side's root is resolved under the UAP home or
 * under modules/<module>. fullBuild visits every resource and calls compileFile on each file.
 */
package com.galnovex.ria.g2.extension.builder;

import com.galnovex.ria.g2.RIACorePlugin;
import com.galnovex.ria.g2.core.RIAComponent;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.ext.IRIABuilderStrategy;
import com.galnovex.ria.g2.util.IOUtil;
import com.galnovex.ria.g2.util.RIACoreEnvUtility;
import com.galnovex.ria.g2.util.RIACoreUtility;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ConfigurationBuilderStrategy implements IRIABuilderStrategy {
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
                    if (resource instanceof IFile) {
                        IFile file = (IFile) resource;
                        
                        compileFile(aProject, file);
                    }
                    // Every folder is entered; files without a matching rule are skipped inside
                    // compileFile.
                    return true;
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
		IPath leftPath;
		IPath rightPath;
		// For a file at the project root, segment(0) is the file name itself, so this tests
		// whether that name is a component folder.
		boolean isComponent = RIACoreUtility.isComponentFolder(aProject, projectRelativePath.segment(0));
		String[] rule = Configuration.match(projectRelativePath, isComponent);
		if(rule!=null){
		    leftPath = new Path(rule[0]);
		    rightPath = new Path(rule[1]);
		}
		else{
		    return;
		}
		//处理右端路径中包含${M},${C}变量的情况
		rightPath = processRightPathVar(aProject, file, rightPath);
		//组件中的文件额外去掉前面的组件目录
        int offset = 0;
        if(isComponent){
            offset +=1;
        }
		offset += leftPath.segmentCount()-1;
		// At least one segment must remain after stripping; a file whose path equals the rule
		// prefix is skipped.
		if (projectRelativePath.segmentCount()>offset) {
		    IPath relativePath = projectRelativePath.removeFirstSegments(offset);
		    IPath targetFolder = null;
		    // A right side starting with any other segment leaves targetFolder null, and nothing
		    // is copied.
		    if(rightPath.segment(0).equals(Configuration.RIGHT_HOME)){
		        targetFolder = RIACoreEnvUtility.getUAPHomePath().append(rightPath.removeFirstSegments(1));
		    }
		    else if(rightPath.segment(0).equals(Configuration.RIGHT_MODULE)){
		        targetFolder = RIACoreEnvUtility.getUAPHomePath().append("modules").append(aProject.getModuleName()).
		        append(rightPath.removeFirstSegments(1));
		    }
		    if(targetFolder!=null){
		        IPath targetPath = targetFolder.append(relativePath);
		        try {
		            IOUtil.fileCopy(file, targetPath);
		        } catch (CoreException e) {
		            RIACorePlugin.log(e);
		        }
		    }
		}
	}
	
	/**
	 * Replaces ${M} with the module name. Replaces ${C} with the name of the first component whose
	 * path is a prefix of the file's full path without its project segment. When no component
	 * matches, ${C} is left in the path. Each replacement is applied to the OS string and parsed
	 * again into a Path.
	 */
	private IPath processRightPathVar(RIAProject aProject, IFile file, IPath rightPath){
	    IPath path = rightPath;
	    if(aProject!=null && path.toString().indexOf("${M}")>=0){
	        path = new Path(path.toOSString().replace("${M}", aProject.getModuleName()));
	    }
	    if(aProject!=null && path.toString().indexOf("${C}")>=0 && file.getFullPath().segmentCount()>1){
	        RIAComponent component = null;
	        if(aProject.getComponents()!=null){
	            Iterator<RIAComponent> it = aProject.getComponents().iterator();
	            while(it.hasNext()){
	                RIAComponent c = it.next();
	                if(c.getPath()!=null){
	                    if(c.getPath().isPrefixOf(
	                            file.getFullPath().removeFirstSegments(1))){
	                        component = c;
	                        break;
	                    }
	                }
	            }
	        }
	        if(component!=null){
	            path = new Path(path.toOSString().replace("${C}", component.getName()));
	        }
	    }
	    return path;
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
        // Must stay in step with compileFile's target calculation, or removed files would leave
        // their copies behind.
        IPath projectRelativePath = file.getProjectRelativePath();
        IPath leftPath;
        IPath rightPath;
        boolean isComponent = RIACoreUtility.isComponentFolder(aProject, projectRelativePath.segment(0));
        String[] rule = Configuration.match(projectRelativePath, isComponent);
        if(rule!=null){
            leftPath = new Path(rule[0]);
            rightPath = new Path(rule[1]);
        }
        else{
            return;
        }
        //处理右端路径中包含${M},${C}变量的情况
        rightPath = processRightPathVar(aProject, file, rightPath);
        //组件中的文件额外去掉前面的组件目录
        int offset = 0;
        if(isComponent){
            offset +=1;
        }
        offset += leftPath.segmentCount()-1;
        if (projectRelativePath.segmentCount()>offset) {
            IPath relativePath = projectRelativePath.removeFirstSegments(offset);
            IPath targetFolder = null;
            if(rightPath.segment(0).equals(Configuration.RIGHT_HOME)){
                targetFolder = RIACoreEnvUtility.getUAPHomePath().append(rightPath.removeFirstSegments(1));
            }
            else if(rightPath.segment(0).equals(Configuration.RIGHT_MODULE)){
                targetFolder = RIACoreEnvUtility.getUAPHomePath().append("modules").append(aProject.getModuleName()).
                append(rightPath.removeFirstSegments(1));
            }
            if(targetFolder!=null){
                IPath targetPath = targetFolder.append(relativePath);
                File ioFile = targetPath.toFile();
                if (ioFile.exists()) {
                    try {
                        // Makes the copy writable so a read-only file can be deleted; any failure
                        // is ignored.
                        IOUtil.silentSetWriterable(ioFile.getAbsolutePath());
                    } catch (CoreException e) {
                    }
                    ioFile.delete();
                }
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
