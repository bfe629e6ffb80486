// Stands in for the host application's TestEventMessage.
package com.eviware.loadui.util.testevents;

/**
 * Message text plus additional info.
 */
public class TestEventMessage
{
	private final String message;
	private final String additionalInfo;

	public TestEventMessage( String message, String additionalInfo )
	{
		this.message = message;
		this.additionalInfo = additionalInfo;
	}

	public String getMessage()
	{
		return message;
	}

	public String getAdditionalInfo()
	{
		return additionalInfo;
	}
}
