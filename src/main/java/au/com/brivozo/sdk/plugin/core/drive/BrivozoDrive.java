/*
 * Gives one bucket a file-like interface under a namespace. Every public method first rewrites its
 * path with qualifiedPath, then delegates to the drive's own AwsS3Client. Error handling follows
 * the client, except in asS3Object, which catches download failures, logs all but 404s and returns
 * null; asInputStream lets the same failures propagate.
 */
package au.com.brivozo.sdk.plugin.core.drive;

import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.io.InputStream;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrivozoDrive {

	private static Logger logger = LoggerFactory.getLogger(BrivozoDrive.class);

	private final String bucket;
	private final String namespace;

	private final AwsS3Client client;

	/**
	 * Each drive builds its own S3 client. The constructor is package-private, so drives are
	 * obtained through BrivozoDriveManager.
	 */
	BrivozoDrive(String bucket, String namespace) {
		this.bucket = bucket;
		this.namespace = namespace;
		this.client = new AwsS3Client();
	}

	public File saveToLocal(String drivePath, File file) {
		drivePath = qualifiedPath(drivePath);
		return client.saveAs(bucket, drivePath, file);
	}

	public boolean writeContent(String content, String drivePath) {
		drivePath = qualifiedPath(drivePath);
		return client.uploadObject(bucket, drivePath, content);
	}
	
	public boolean copyLocal(File f, String drivePath) {
		drivePath = qualifiedPath(drivePath);
		return client.uploadFile(bucket, drivePath, f);
	}

	public InputStream asInputStream(String drivePath) {
		drivePath = qualifiedPath(drivePath);
		S3Object s3Object = client.downloadObject(bucket, drivePath);

		if (s3Object == null)
			return null;
		
		// The caller owns the returned stream and must close it to release the underlying
		// connection.
		return s3Object.getObjectContent();
	}

	public S3Object asS3Object(String drivePath) {
		drivePath = qualifiedPath(drivePath);
		
		try {
			return client.downloadObject(bucket, drivePath);
		}
		catch (Throwable e) {
			if(e.getMessage() == null || !e.getMessage().contains("404")) {
				logger.error("{}", e.getMessage());
			}
			return null;
		}
	}

	/**
	 * Prefixes the path with the namespace, dropping a leading slash
	 */
	private String qualifiedPath(String drivePath) {

		// Only one leading slash is removed: "/a.json" becomes "a.json", while "//a" keeps one
		// slash and ends as "test//a" with namespace "test".
		if (drivePath.startsWith("/")) {
			drivePath = drivePath.replaceFirst("/", "");
		}

		// With namespace "test", "a.json" and "tests/x" become "test/a.json" and "test/tests/x".
		if (!drivePath.startsWith(namespace + "/")) {
			drivePath = namespace + "/" + drivePath;
		}
		return drivePath;
	}

	/**
	 * Parse failures and missing objects come back as Optional.empty rather than as exceptions.
	 */
	public <T> Optional<T> downloadAsObject(String drivePath, Class<T> tClass) {
		drivePath = qualifiedPath(drivePath);
		return client.downloadObject(bucket, drivePath, tClass);
	}

}
