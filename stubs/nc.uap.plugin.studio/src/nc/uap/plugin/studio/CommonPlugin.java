/*
 * Stand-in for the studio's own plug-in nc.uap.plugin.studio, which is outside code and cannot be
 * had here: only its activator and the preference store it inherits.
 */
package nc.uap.plugin.studio;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CommonPlugin extends AbstractUIPlugin {

	private static CommonPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static CommonPlugin getDefault() {
		return plugin;
	}
}
