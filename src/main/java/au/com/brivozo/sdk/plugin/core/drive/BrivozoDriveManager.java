/*
 * Binds the bucket and namespace from properties, with test fallbacks; each driveInstance call
 * builds a new BrivozoDrive and with it a new S3 client.
 */
package au.com.brivozo.sdk.plugin.core.drive;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BrivozoDriveManager {

	@Value("${drive.bucket:drive.store.test.example}")
	private String bucket;
	
	@Value("${namespace:test}")
	private String namespace;
	
	public BrivozoDrive driveInstance() {
		
		return new BrivozoDrive(bucket, namespace);
	}
	
	
}
