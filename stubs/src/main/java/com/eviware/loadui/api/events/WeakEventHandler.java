// Stands in for the host application's WeakEventHandler.
package com.eviware.loadui.api.events;

import java.util.EventObject;

public interface WeakEventHandler<T extends EventObject> extends EventHandler<T>
{
}
