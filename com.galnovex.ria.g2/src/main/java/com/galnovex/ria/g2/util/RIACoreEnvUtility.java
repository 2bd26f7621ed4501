/*
 * Resolves the UAP home location and its standard subfolders, and reads settings from the common
 * plugin's preference store and from Eclipse string variables. It also builds lists of module
 * folders under home/modules. getAccessibleModuleFolders drops the module directories named in the
 * FIELD_EX_MODULES variable. The client and META-INF folder helpers all work from that filtered
 * list.
 */
package com.galnovex.ria.g2.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import nc.uap.plugin.studio.CommonPlugin;
import nc.uap.plugin.studio.StudioUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;

public class RIACoreEnvUtility {

	/**
	 * Name of the string variable that holds a comma-separated list of module directory names to
	 * exclude.
	 */
	public static final String FIELD_EX_MODULES="FIELD_EX_MODULES";
	
	/**
	 * Preference key for jar names to exclude; the default value puts one pattern per line,
	 * separated by newlines.
	 */
	public static final String EXCEPT_JAR_NC_HOME="EXCEPT_JAR_NC_HOME";
	/**
	 * Preference key for a slash-separated list of module names.
	 */
	public static final String MODULES_UAP_HOME="MODULES_NC_HOME";

	public RIACoreEnvUtility() {
		super();
	}

	/**
	 * Returns the named value variable, creating and registering it with the given description
	 * when none exists, so repeated calls reuse one variable.
	 */
	public IValueVariable getValueVariable(String varname,String description) throws CoreException{
		IStringVariableManager vvManager=getVariableManager();
		IValueVariable var=vvManager.getValueVariable(varname);
		if(var==null){
			var=vvManager.newValueVariable(varname,description);
			vvManager.addVariables(new IValueVariable[] {var});
		}
		return var;
	}
	

	public static String[] getExModuleNames(){
		IStringVariableManager variableManager = getVariableManager();
		IValueVariable var=variableManager.getValueVariable(FIELD_EX_MODULES);
		// The value is split on commas with no trimming, so "a, b" yields "a" and " b".
		return var.getValue().split(",");
	}
	
	public static String getUAPHome(){
		return StudioUtil.getNCHome();
	}
	
	public static IPath getUAPHomePath(){
		return Path.fromOSString(getUAPHome());
	}

	public static String getExceptJarNames(){
		return getPreferenceStoreString(EXCEPT_JAR_NC_HOME, "nc.bs.framework.tool.config.+.jar\ntestbill.+.jar\n.*PROXY.jar");
	}

	
	public static String[] getModuleNames(){
		// With the default value, the result is uap, uapqe and uapbd.
		return getPreferenceStoreString(MODULES_UAP_HOME, "uap/uapqe/uapbd").split("/");
	}	
	
	protected static IStringVariableManager getVariableManager(){
		return VariablesPlugin.getDefault().getStringVariableManager();
	}
	
	protected static String getPreferenceStoreString(String id,String defvalue){
		String string = CommonPlugin.getDefault().getPreferenceStore().getString(id);
		// A stored value of zero or one character counts as unset, and the default is returned
		// instead.
		return string.length()>1?string:defvalue;
	}

	public static IPath getModulesFolderPath() {
		return getUAPHomePath().append("modules");
	}

	public static IPath getAntFoderPath() {
		return getUAPHomePath().append("ant");
	}

	public static IPath getModulesLanglibFoderPath() {
		return getUAPHomePath().append("langlib");
	}	

	public static IPath getExternalFoderPath() {
		return getUAPHomePath().append("external");
	}		
	
	public static IPath getEjbFoderPath() {
		return getUAPHomePath().append("ejb");
	}		

	public static IPath getFrameworkFoderPath() {
		return getUAPHomePath().append("framework");
	}	

	public static IPath getMiddlewareFoderPath() {
		return getUAPHomePath().append("middleware");
	}	

	public static IPath[] getAccessibleModuleFolders() throws CoreException{
		final String[] names = getExModuleNames();
		final HashSet<String> exSet= new HashSet<String>();
		for(String name:names){
			exSet.add(name);
		}
		List<IPath> list = new ArrayList<IPath>();
		File modulefolder = getModulesFolderPath().toFile();
		// If the modules folder does not exist, an empty array is returned.
		if(modulefolder!=null&&modulefolder.exists()){
			File[] subdir = modulefolder.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					// Only directories pass, and only when their name is not in the exclusion set;
					// plain files are dropped.
					if(pathname.isDirectory()&&!exSet.contains(pathname.getName()))
						return  true;
					return false;
				}
			});
			for(File file:subdir){
				// Each path is rebuilt from the home path plus the directory name, for example
				// home/modules/uapbd.
				list.add(getModulesFolderPath().append(file.getName()));
			}
		}
		return list.toArray(new IPath[0]);
	}
	
	public static IPath[] getModuleAccessibleClientFolders(String moduleName)throws CoreException{
		List<IPath> list = new ArrayList<IPath>();
		IPath[] publicfolders = getAccessibleModuleFolders();
		for(IPath folder:publicfolders){
			String name=folder.lastSegment();
			// A module counts as accessible when its name starts with uap or equals moduleName.
			// getModuleDiscouragedClientFolders takes exactly the opposite condition, so each
			// filtered module's client folder lands in exactly one of the two lists.
			if(name.startsWith("uap")||name.equals(moduleName)){
				list.add(folder.append("client"));
			}
		}
		return list.toArray(new IPath[0]);
	}	

	public static IPath[] getModuleDiscouragedClientFolders(String moduleName)throws CoreException{
		List<IPath> list = new ArrayList<IPath>();
		IPath[] publicfolders = getAccessibleModuleFolders();
		for(IPath folder:publicfolders){
			String name=folder.lastSegment();
			if(!name.startsWith("uap")&&!name.equals(moduleName)){
				list.add(folder.append("client"));
			}
		}
		return list.toArray(new IPath[0]);
	}	
	
	public static IPath[] getModulePrivateFolders() throws CoreException{
		IPath[] publicfolders = getAccessibleModuleFolders();
		IPath[] privatefolders=new IPath[publicfolders.length];
		for(int i=0;i<publicfolders.length;i++){
			// Entries match getAccessibleModuleFolders index for index, so home/modules/x becomes
			// home/modules/x/META-INF.
			privatefolders[i]=publicfolders[i].append("META-INF");
		}
		return privatefolders;
	}
}
