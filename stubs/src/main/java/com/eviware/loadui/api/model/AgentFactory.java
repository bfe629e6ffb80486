// Stands in for the host application's AgentFactory.
package com.eviware.loadui.api.model;

public interface AgentFactory
{
}
