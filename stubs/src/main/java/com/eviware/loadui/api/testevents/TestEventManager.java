// Stands in for the host application's TestEventManager.
package com.eviware.loadui.api.testevents;

import com.eviware.loadui.util.testevents.TestEventMessage;

public interface TestEventManager
{
	void logMessage( MessageLevel level, TestEventMessage message );
}
