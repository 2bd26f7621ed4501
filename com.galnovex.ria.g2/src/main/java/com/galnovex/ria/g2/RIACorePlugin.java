/*
 * Plugin activator that keeps the running instance in a static field between start and stop, calls
 * dispose on ResourceManager and RIACoreUtility when stopping, and writes exceptions to the
 * plugin's log.
 */
package com.galnovex.ria.g2;

import com.galnovex.ria.g2.util.RIACoreUtility;
import com.galnovex.ria.g2.util.ResourceManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class RIACorePlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.galnovex.ria.g2";

	private static RIACorePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared first so getDefault returns null once shutdown begins; both disposals run before
		// the framework's own stop.
		plugin = null;
		ResourceManager.dispose();
		RIACoreUtility.dispose();
		super.stop(context);
	}

	public static RIACorePlugin getDefault() {
		return plugin;
	}

	public static void log(Exception e) {
		IStatus status;
		// A CoreException already carries a status, which is logged as is; any other exception
		// becomes an ERROR status under PLUGIN_ID with its message.
		if (e instanceof CoreException) {
			status = ((CoreException) e).getStatus();
		} else {
			status = new Status(Status.ERROR, PLUGIN_ID, e.getMessage(), e);
		}
		// Needs the plugin started, since getDefault is null before start and after stop.
		getDefault().getLog().log(status);
	}

}
