/*
 * AgentFactory implementation that adds no members of its own.
 */
package com.eviware.loadui.pro.impl.model;

import com.eviware.loadui.api.model.AgentFactory;

public class ProAgentFactory implements AgentFactory
{
}
