package au.com.brivozo.sdk;

/**
 * AWS ECS task info read from the container metadata
 *
 */
public interface EcsTaskInfo {

	/**
	 * Any getter may return null when no metadata was loaded or a key was absent.
	 */
	public String getTaskArn();

	public String getIp();

	public String getContainerARN();

	public String getLogStream();

}
