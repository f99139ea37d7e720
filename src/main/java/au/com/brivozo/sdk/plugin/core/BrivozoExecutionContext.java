package au.com.brivozo.sdk.plugin.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Execution ctx as stored in the drive, for example {"parameters": {"greeting": "hello"}}
 */
public class BrivozoExecutionContext implements IBrivozoExecutionContext {

	/**
	 * Starts as an empty map, so an absent context answers getParameters() with no entries rather
	 * than null.
	 */
	private Map<String, Object> parameters = new HashMap<>();

	private boolean loaded;

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

}
