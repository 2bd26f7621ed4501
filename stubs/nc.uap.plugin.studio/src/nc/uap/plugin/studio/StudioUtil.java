/*
 * Stand-in for the studio's own plug-in nc.uap.plugin.studio: the NC home is the preference
 * FIELD_NC_HOME of CommonPlugin's preference store, set by the studio's preference page there and
 * by the tests and the example here.
 */
package nc.uap.plugin.studio;

public class StudioUtil {

	public static final String FIELD_NC_HOME = "FIELD_NC_HOME";

	public static String getNCHome() {
		return CommonPlugin.getDefault().getPreferenceStore().getString(FIELD_NC_HOME);
	}
}
