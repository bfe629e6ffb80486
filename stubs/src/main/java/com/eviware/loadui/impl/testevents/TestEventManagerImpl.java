// Stands in for the host application's TestEventManager: prints each message with its level, where the host
// shows MODAL ones in a dialog.
package com.eviware.loadui.impl.testevents;

import com.eviware.loadui.api.testevents.MessageLevel;
import com.eviware.loadui.api.testevents.TestEventManager;
import com.eviware.loadui.util.testevents.TestEventMessage;

public class TestEventManagerImpl implements TestEventManager
{
	@Override
	public void logMessage( MessageLevel level, TestEventMessage message )
	{
		System.out.println( level + ": " + message.getMessage() + " (" + message.getAdditionalInfo() + ")" );
	}
}
