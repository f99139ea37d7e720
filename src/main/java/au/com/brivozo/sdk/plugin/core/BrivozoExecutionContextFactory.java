package au.com.brivozo.sdk.plugin.core;

import au.com.brivozo.sdk.plugin.core.drive.BrivozoDrive;
import au.com.brivozo.sdk.plugin.core.drive.BrivozoDriveManager;

import java.util.Optional;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

@Configuration
@Order(Ordered.HIGHEST_PRECEDENCE)
public class BrivozoExecutionContextFactory {

	private static Logger logger = LoggerFactory.getLogger(BrivozoExecutionContextFactory.class);

	private IBrivozoExecutionContext ctx;

	/**
	 * This should be the key of the object in the drive bucket; a key outside the namespace is put under it
	 * for example : parameter.context.path=hello/parameters.json (use Unix path separator)
	 */
	@Value("${parameter.context.path}")
	private String parameterContextKey;
	
	@Value("${drive.bucket}")
	private String bucket;
	
	private final BrivozoDriveManager driveManager;
	
	/**
	 * The drive manager is injected through the constructor, so it is ready by the time init runs.
	 */
	public BrivozoExecutionContextFactory(BrivozoDriveManager driveManager) {
		this.driveManager = driveManager;
	}
	
	@PostConstruct
	public void init() {
		// The key is qualified with the namespace and looked up in the manager's bucket.
		// The bucket field in this class is not read.
		BrivozoDrive drive = driveManager.driveInstance();
		Optional<BrivozoExecutionContext> oCtx = drive.downloadAsObject(parameterContextKey, BrivozoExecutionContext.class);
		
		// A missing or unparsable object yields an empty Optional. In that case ctx stays null and
		// the bean falls back to an empty context.
		if(oCtx.isPresent()) {
			oCtx.get().setLoaded(true);
			this.ctx = oCtx.get();
		}
	}
	
	@Bean
	public IBrivozoExecutionContext brivozoExecutionContext() {
		
		// A new context is always returned, with the parameters and the loaded flag set in init.
		BrivozoExecutionContext ctx = new BrivozoExecutionContext();
		
		if(this.ctx == null) {
			return ctx;
		}
		
		ctx.setParameters(this.ctx.getParameters());
		ctx.setLoaded(this.ctx.isLoaded());
		
		
		return ctx;
		
	}
		
}
