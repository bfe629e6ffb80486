// Stands in for the host application's LimitatorProvider.
package com.eviware.loadui.api.limitation;

public interface LimitatorProvider
{
	Limitator getVuLimitator();
}
