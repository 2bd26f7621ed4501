package com.galnovex.ria.g2.util;

import com.galnovex.ria.g2.RIACorePlugin;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.internal.utils.FileUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stream and file-system helpers for publishing workspace files.
 */
public class IOUtil {

	/**
	 * Closes the stream or reader, if any; a failure to close is ignored.
	 */
	public static void safeClose(Closeable aCloseable) {
		FileUtil.safeClose(aCloseable);
	}

	/**
	 * Copies the contents of a workspace file to a file-system path, creating its parent folders
	 * and overwriting a file already there.
	 */
	public static void fileCopy(IFile aSource, IPath aTarget) throws CoreException {
		File target = aTarget.toFile();
		InputStream input = null;
		try {
			input = aSource.getContents(true);
			target.getParentFile().mkdirs();
			Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, RIACorePlugin.PLUGIN_ID, e.getMessage(), e));
		} finally {
			safeClose(input);
		}
	}

	/**
	 * Makes an existing file writable; nothing happens when the file does not exist.
	 */
	public static void silentSetWriterable(String aFilePath) throws CoreException {
		File file = new File(aFilePath);
		if (file.exists() && !file.canWrite() && !file.setWritable(true)) {
			throw new CoreException(new Status(IStatus.ERROR, RIACorePlugin.PLUGIN_ID, "Cannot make " + aFilePath + " writable"));
		}
	}
}
