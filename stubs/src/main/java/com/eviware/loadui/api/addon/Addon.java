// Stands in for the host application's Addon and its Factory.
package com.eviware.loadui.api.addon;

public interface Addon
{
	interface Factory<T extends Addon>
	{
		T create();
	}
}
