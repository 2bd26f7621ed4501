/*
 * Checks that the core plugin is active once referenced and that RIACorePlugin.log writes to the
 * platform log, captured by a log listener.
 */
package com.galnovex.ria.g2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.galnovex.ria.g2.RIACorePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;

class PluginTest {

	@Test
	void activatesOnFirstUseAndLogsIntoThePlatformLog() {
		assertNotNull(RIACorePlugin.getDefault());
		List<IStatus> logged = new ArrayList<IStatus>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		// The listener is removed in finally so it only sees the two entries logged here.
		Platform.addLogListener(listener);
		try {
			// A plain exception is expected as an ERROR entry of PLUGIN_ID carrying its message.
			RIACorePlugin.log(new IllegalStateException("plain failure"));
			IStatus own = new Status(IStatus.WARNING, "other.bundle", "carried status");
			RIACorePlugin.log(new CoreException(own));
		} finally {
			Platform.removeLogListener(listener);
		}
		// Exactly two entries: each log call writes one.
		assertEquals(2, logged.size());
		assertEquals(IStatus.ERROR, logged.get(0).getSeverity());
		assertEquals(RIACorePlugin.PLUGIN_ID, logged.get(0).getPlugin());
		assertEquals("plain failure", logged.get(0).getMessage());
		// a CoreException's own status is logged as it is
		assertEquals("other.bundle", logged.get(1).getPlugin());
		assertEquals(IStatus.WARNING, logged.get(1).getSeverity());
	}
}
