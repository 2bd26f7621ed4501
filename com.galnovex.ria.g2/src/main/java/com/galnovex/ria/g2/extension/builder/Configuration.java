/*
 * Reads publish rules from the classpath resource custom_build.txt and finds the rule that applies
 * to a project path. The rules are read once and cached. Each usable line has the form
 * left->right. The left side starts with ${PROJECT} or ${COMPONENT} and the right side with
 * ${UAPHOME} or ${MODULE}. The rules are kept in a HashMap, so when several rules match a path,
 * which one match returns is not fixed.
 */
package com.galnovex.ria.g2.extension.builder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * 表示一个发布编译对应关系的定义，比如缺省发布
 * 
 *
 */
class Configuration{
	/**
	 * 工程项目内容
	 */
	public static final String LEFT_PROJECT="${PROJECT}";
	/**
	 * 组件目录内容
	 */
	public static final String LEFT_COMPONENT="${COMPONENT}";
	/**
	 * UAPHOME目录
	 */
	public static final String RIGHT_HOME="${UAPHOME}";
	/**
	 * 模块目录
	 */
	public static final String RIGHT_MODULE="${MODULE}";
	/**
	 * 发布的路径字符串分隔符号
	 */
	private static final String SEP="->";
	
	
	
	/**
	 * Stays null until the first call to getConfiguration, then holds the cached rules for the
	 * life of the class.
	 */
	private static Map<String,String>configuration=null;
	
	/**
	 * 获取配置文件
	 * @return 配置文件的Map，每一个键值对的定义是custom_build.txt的某一行。
	 */
	public static synchronized Map<String,String> getConfiguration(){
		if(configuration==null){
			// The map is assigned before the resource is read, so a missing or unreadable file
			// leaves an empty map cached and it is never read again.
			configuration=new HashMap<String,String>();
			InputStream input=Configuration.class.getClassLoader().getResourceAsStream("custom_build.txt");
			if(input!=null){
				BufferedReader reader=null;
				// Any exception while reading stops the loop silently; rules already read stay in
				// the map.
				try {
					 reader=new BufferedReader(new InputStreamReader(input,"UTF-8"));
					String line=null;
					while((line=reader.readLine())!=null){
						if(line.trim().length()==0)
							continue;
						if(line.trim().startsWith("#"))
							continue;
						// A line with no "->" or with more than one gives a split length other
						// than two and is dropped; a later line with the same left side overwrites
						// an earlier one.
						String[] splits=line.split(SEP);
						if(splits.length==2){
							configuration.put(splits[0].trim(), splits[1].trim());
						}
					}
				} catch (Exception e) {
				}finally{
					if(reader!=null)
						try {
							reader.close();
						} catch (IOException e) {
							//nothing to do.
						}
				}
			}
		}
		return configuration;
	}
	
	/**
	 * Returns {left, right} of the first matching rule, or null. For a component file, the first
	 * segment of both the key and the path is dropped, so ${COMPONENT}/config matches
	 * comp1/config/x.xml. For a project file, the key without ${PROJECT} must be a prefix of the
	 * whole path.
	 */
	public static String[] match(IPath projectRelativePath,boolean isComponent){
	    Map<String,String>configuration = getConfiguration();
	    Iterator<String> keyIterator = configuration.keySet().iterator();
        while(keyIterator.hasNext()){
            String key = keyIterator.next();
            IPath keyPath = new Path(key);
            if(isComponent && keyPath.segment(0).equals(LEFT_COMPONENT)){
                if(keyPath.removeFirstSegments(1).isPrefixOf(projectRelativePath.removeFirstSegments(1))){
                    return new String[]{key,configuration.get(key)};
                }
            }
            else if(!isComponent && keyPath.segment(0).equals(LEFT_PROJECT)){
                if(keyPath.removeFirstSegments(1).isPrefixOf(projectRelativePath)){
                    return new String[]{key,configuration.get(key)};
                }
            }
        }
        return null;
	}
}
