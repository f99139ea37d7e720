/*
 * Reads container metadata JSON once at startup from the file named by LOCAL_METADATA_PATH,
 * flattens it into a map keyed by JSON paths, and exposes selected values as an EcsTaskInfo bean.
 * init builds the UTC formatter and fills the map, and ecsTaskInfo only reads them, so it relies
 * on init having run first. When no path is set or loading fails, the map stays empty and the bean
 * carries only nulls.
 */
package au.com.brivozo.sdk;

import com.github.wnameless.json.flattener.JsonFlattener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * Metadata config 
 */
@Configuration
@ComponentScan(basePackages = { "au.com.brivozo.sdk.plugin" })
@Order(Ordered.HIGHEST_PRECEDENCE)
public class BrivozoSdkRuntimePluginConfig {

	private static Logger logger = LoggerFactory.getLogger("brivozo-sdk");

	private SimpleDateFormat dateFormat;

	@Value("${LOCAL_METADATA_PATH:}")
	private String localMetaDataPath;
	private Map<String, Object> flattenJson = new HashMap<>();

	/**
	 * Load the metadata json from the local file, if one is configured
	 */
	@PostConstruct
	public void init() {

		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		if (StringUtils.isEmpty(localMetaDataPath))
			return;

		try {
			logger.info("loading metadata:{}", localMetaDataPath);
			String json = FileUtils.readFileToString(new File(localMetaDataPath), "utf-8");
			// Flattening joins nested keys with dots and array items with [n], and quotes keys
			// that contain dots, which is why the lookups below use forms like
			// Networks[0].IPv4Addresses[0] and Labels["..."].
			flattenJson = JsonFlattener.flattenAsMap(json);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Metadata stored to taskinfo bean
	 */
	@Bean
	public EcsTaskInfo ecsTaskInfo() {

		EcsTaskInfoImpl ecsTaskInfo = new EcsTaskInfoImpl();

		if (flattenJson.isEmpty()) {
			return ecsTaskInfo;
		}
		
		try {
			
			String startedAt = (String) flattenJson.get("StartedAt");
			// Only the text before the first dot is parsed, which drops fractional seconds, and
			// the formatter from init reads it as UTC.
			String[] parts = startedAt.split("\\.");
			// If StartedAt is absent, startedAt is null and the split throws. The catch below then leaves
			// startTime null.
			Date date = dateFormat.parse(parts[0]);
			ecsTaskInfo.setStartTime(date);
		} catch (Throwable e) {
			// it's fine, ignore
		}
		ecsTaskInfo.setTaskArn((String) flattenJson.get("Labels[\"com.amazonaws.ecs.task-arn\"]"));
		ecsTaskInfo.setIp((String) flattenJson.get("Networks[0].IPv4Addresses[0]"));
		ecsTaskInfo.setLogStream((String) flattenJson.get("LogOptions.awslogs-stream"));
		ecsTaskInfo.setContainerARN((String) flattenJson.get("ContainerARN"));

		return ecsTaskInfo;
	}

}
