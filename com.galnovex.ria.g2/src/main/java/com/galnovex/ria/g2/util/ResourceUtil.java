package com.galnovex.ria.g2.util;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * Creates workspace folders and files together with their missing parents.
 */
public class ResourceUtil {

	/**
	 * Creates the folder and its missing parent folders; nothing happens if it exists.
	 */
	public static void createFolder(IFolder aFolder) throws CoreException {
		if (aFolder.exists()) {
			return;
		}
		createParent(aFolder.getParent());
		aFolder.create(true, true, null);
	}

	/**
	 * Creates an empty file and its missing parent folders; nothing happens if it exists.
	 */
	public static void createFile(IFile aFile) throws CoreException {
		if (aFile.exists()) {
			return;
		}
		createParent(aFile.getParent());
		aFile.create(new ByteArrayInputStream(new byte[0]), true, null);
	}

	private static void createParent(IContainer aParent) throws CoreException {
		if (aParent instanceof IFolder) {
			createFolder((IFolder) aParent);
		}
	}
}
