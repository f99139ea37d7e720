/*
 * Mutable holder behind the EcsTaskInfo bean: the runtime plugin config creates it and sets each
 * field from flattened metadata, so a field stays null when its key is missing.
 */
package au.com.brivozo.sdk;

import java.util.Date;

class EcsTaskInfoImpl implements EcsTaskInfo {

	private String taskArn;
	/**
	 * EcsTaskInfo does not expose this field, so callers reach it only through this class; it is
	 * null when StartedAt is missing or fails to parse.
	 */
	private Date startTime;
	private String ip;
	private String containerARN;

	private String logStream;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public String getTaskArn() {
		return taskArn;
	}

	public void setTaskArn(String taskArn) {
		this.taskArn = taskArn;
	}

	public String getContainerARN() {
		return containerARN;
	}

	public void setContainerARN(String containerARN) {
		this.containerARN = containerARN;
	}

	public String getLogStream() {
		return logStream;
	}

	public void setLogStream(String logStream) {
		this.logStream = logStream;
	}

	@Override
	public String toString() {
		return "EcsTaskInfoImpl{" +
				"taskArn='" + taskArn + '\'' +
				", startTime=" + startTime +
				", ip='" + ip + '\'' +
				", containerARN='" + containerARN + '\'' +
				", logStream='" + logStream + '\'' +
				'}';
	}
}
