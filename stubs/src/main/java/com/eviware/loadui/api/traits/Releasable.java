// Stands in for the host application's Releasable trait.
package com.eviware.loadui.api.traits;

public interface Releasable
{
	void release();
}
