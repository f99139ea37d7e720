/*
 * Read-only view of drive-loaded parameters and whether loading succeeded.
 */
package au.com.brivozo.sdk.plugin.core;

import java.util.Map;

/**
 * Execution ctx 
 */
public interface IBrivozoExecutionContext {

	public Map<String, Object> getParameters();
	
	public boolean isLoaded();

}
