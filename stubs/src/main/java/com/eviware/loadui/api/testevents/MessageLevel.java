// Stands in for the host application's MessageLevel.
package com.eviware.loadui.api.testevents;

public enum MessageLevel
{
	MODAL
}
