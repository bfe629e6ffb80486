// Stands in for the host application's action component: a labelled button with a status.
package com.eviware.loadui.impl.layout;

import java.util.Map;
import java.util.concurrent.Callable;

public class ActionLayoutComponentImpl
{
	private final Map<?, ?> args;

	public ActionLayoutComponentImpl( Map<?, ?> args )
	{
		this.args = args;
	}

	public String getLabel()
	{
		return (String) args.get( "label" );
	}

	public void run()
	{
		( (Runnable) args.get( "action" ) ).run();
	}

	public Object getStatus() throws Exception
	{
		return ( (Callable<?>) args.get( "status" ) ).call();
	}
}
