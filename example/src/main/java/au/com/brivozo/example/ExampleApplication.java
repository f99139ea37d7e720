/*
 * A Spring Boot command-line program that prints the task info and execution context the SDK
 * provides. It then copies each argument's file into the drive, reads it back and prints it as
 * UTF-8, and finally logs in and prints the token.
 */
package au.com.brivozo.example;

import au.com.brivozo.sdk.EcsTaskInfo;
import au.com.brivozo.sdk.auth.Login;
import au.com.brivozo.sdk.plugin.core.IBrivozoExecutionContext;
import au.com.brivozo.sdk.plugin.core.drive.BrivozoDrive;
import au.com.brivozo.sdk.plugin.core.drive.BrivozoDriveManager;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * A host application: the SDK's beans come in through its auto-configuration
 */
@SpringBootApplication
public class ExampleApplication implements CommandLineRunner {

	@Autowired
	private EcsTaskInfo ecsTaskInfo;

	@Autowired
	private IBrivozoExecutionContext executionContext;

	@Autowired
	private BrivozoDriveManager driveManager;

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@Override
	public void run(String... args) throws Exception {
		System.out.println("task info: " + ecsTaskInfo);
		// When no context was found in the drive at startup, isLoaded is false and the parameters
		// print as an empty map.
		System.out.println("context loaded: " + executionContext.isLoaded() + ", parameters: " + executionContext.getParameters());

		BrivozoDrive drive = driveManager.driveInstance();
		for (String arg : args) {
			File file = new File(arg);
			// Files are stored under their bare name only, so /a/x.txt and /b/x.txt both use the
			// drive key x.txt.
			drive.copyLocal(file, file.getName());
			byte[] content = drive.asInputStream(file.getName()).readAllBytes();
			System.out.println(file.getName() + " in the drive: " + new String(content, StandardCharsets.UTF_8));
		}

		System.out.println("login token: " + new Login().login().getToken());
	}

}
