/*
 * Each test boots a minimal Spring Boot application with options passed on the command line and
 * checks one part of the SDK. The parts are task metadata parsed from a local JSON file, the
 * context read from the drive at startup, drive keys under a namespace, the startup failure
 * report, and login. Each application context is closed by try-with-resources.
 */
package au.com.brivozo.sdk;

import static org.junit.jupiter.api.Assertions.*;

import au.com.brivozo.sdk.auth.Login;
import au.com.brivozo.sdk.plugin.core.BrivozoExecutionContext;
import au.com.brivozo.sdk.plugin.core.IBrivozoExecutionContext;
import au.com.brivozo.sdk.plugin.core.drive.BrivozoDrive;
import au.com.brivozo.sdk.plugin.core.drive.BrivozoDriveManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;

/**
 * Runs each job through the SDK as a Spring Boot application loads it, against the stand-ins
 */
@ExtendWith(OutputCaptureExtension.class)
class BrivozoSdkTest {

	/**
	 * With no beans of its own, everything the tests fetch must come from the SDK's
	 * auto-configuration, the same way the host application receives them.
	 */
	@Configuration
	@EnableAutoConfiguration
	static class App {
	}

	@TempDir
	Path tmp;

	/**
	 * Puts the bucket and context path first and appends the caller's options after them, so
	 * start("k.json", "--x=1") runs with three arguments.
	 */
	private static ConfigurableApplicationContext start(String contextPath, String... args) {
		String[] all = new String[args.length + 2];
		all[0] = "--drive.bucket=drive.store.test.example";
		all[1] = "--parameter.context.path=" + contextPath;
		System.arraycopy(args, 0, all, 2, args.length);
		return SpringApplication.run(App.class, all);
	}

	/**
	 * The context closes before the bean is returned, so callers read only fields set during
	 * startup.
	 */
	private static EcsTaskInfoImpl taskInfo(String... args) {
		try (ConfigurableApplicationContext app = start("test/none.json", args)) {
			return (EcsTaskInfoImpl) app.getBean(EcsTaskInfo.class);
		}
	}

	@Test
	void taskMetadataIsReadFromTheLocalFile() throws Exception {
		Path file = Files.writeString(tmp.resolve("task.json"), """
				{"Labels": {"com.amazonaws.ecs.task-arn": "arn:task"}, "StartedAt": "2020-01-02T03:04:05.123456Z",
				"Networks": [{"IPv4Addresses": ["127.0.0.1"]}], "LogOptions": {"awslogs-stream": "stream"},
				"ContainerARN": "arn:container"}""");
		// The default zone is JVM-wide, so it is set to a non-UTC zone to show the start time
		// ignores it, then restored in finally for later tests.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
		try {
			EcsTaskInfoImpl info = taskInfo("--LOCAL_METADATA_PATH=" + file);
			assertEquals("arn:task", info.getTaskArn());
			assertEquals("127.0.0.1", info.getIp());
			assertEquals("stream", info.getLogStream());
			assertEquals("arn:container", info.getContainerARN());
			// The expected value has no fraction, so the .123456 in the file must be dropped for
			// this to pass.
			assertEquals(Date.from(Instant.parse("2020-01-02T03:04:05Z")), info.getStartTime());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void absentOrMalformedMetadataLeavesEveryFieldNull() throws Exception {
		Path malformed = Files.writeString(tmp.resolve("bad.json"), "{\"ContainerARN\": ");
		// Covers both no metadata path and a truncated JSON file; matching a fresh instance's
		// toString checks that every printed field is still unset.
		for (EcsTaskInfoImpl info : new EcsTaskInfoImpl[] { taskInfo(), taskInfo("--LOCAL_METADATA_PATH=" + malformed) }) {
			assertEquals(new EcsTaskInfoImpl().toString(), info.toString());
		}
	}

	@Test
	void contextIsLoadedFromTheDriveAndEmptyWhenAbsent() {
		// A random key means no object exists yet, so the first start sees an empty context.
		String key = "test/context-" + UUID.randomUUID() + ".json";
		try (ConfigurableApplicationContext app = start(key)) {
			IBrivozoExecutionContext ctx = app.getBean(IBrivozoExecutionContext.class);
			assertFalse(ctx.isLoaded());
			assertTrue(ctx.getParameters().isEmpty());
			// The context is read only while the application starts, so this write shows up only
			// in the second start below.
			assertTrue(app.getBean(BrivozoDriveManager.class).driveInstance()
					.writeContent("{\"parameters\": {\"greeting\": \"hello\"}}", key));
		}
		try (ConfigurableApplicationContext app = start(key)) {
			IBrivozoExecutionContext ctx = app.getBean(IBrivozoExecutionContext.class);
			assertTrue(ctx.isLoaded());
			assertEquals("hello", ctx.getParameters().get("greeting"));
		}
	}

	@Test
	void driveWritesAndReadsBackUnderTheNamespace() throws Exception {
		try (ConfigurableApplicationContext app = start("test/none.json")) {
			BrivozoDrive drive = app.getBean(BrivozoDriveManager.class).driveInstance();
			File local = Files.writeString(tmp.resolve("in.txt"), "uploaded").toFile();
			// Stored with a leading slash but read back below without it, so both spellings name
			// the same object.
			assertTrue(drive.copyLocal(local, "/drive/in.txt"));
			assertTrue(drive.writeContent("{\"parameters\": {\"a\": \"b\"}}", "drive/ctx.json"));

			assertEquals("uploaded", IOUtils.toString(drive.asInputStream("drive/in.txt"), StandardCharsets.UTF_8));
			// This key already carries the test/ prefix and still finds the same file, so an
			// existing prefix is not added twice.
			File out = drive.saveToLocal("test/drive/in.txt", tmp.resolve("out.txt").toFile());
			assertEquals("uploaded", Files.readString(out.toPath()));
			assertEquals("test/drive/ctx.json", drive.asS3Object("drive/ctx.json").getKey());
			assertEquals("b", drive.downloadAsObject("test/drive/ctx.json", BrivozoExecutionContext.class).get()
					.getParameters().get("a"));
			assertTrue(drive.downloadAsObject("drive/ctx.json", BrivozoExecutionContext.class).isPresent());
		}
	}

	@Test
	void driveKeepsPathsInsideTheNamespaceAndReportsFailures() {
		try (ConfigurableApplicationContext app = start("test/none.json")) {
			BrivozoDrive drive = app.getBean(BrivozoDriveManager.class).driveInstance();
			assertTrue(drive.writeContent("x", "tests/x"));
			// The key tests/ begins with the letters test but not with test/, so it still gets the
			// prefix.
			assertEquals("test/tests/x", drive.asS3Object("tests/x").getKey());
			assertNull(drive.asS3Object("drive/missing-" + UUID.randomUUID()));
		}
		// With a second bucket option appended, the write is expected to answer false instead of
		// throwing.
		try (ConfigurableApplicationContext app = start("test/none.json", "--drive.bucket=missing.bucket.example")) {
			assertFalse(app.getBean(BrivozoDriveManager.class).driveInstance().writeContent("x", "x"));
		}
	}

	@Test
	void startupFailureIsReportedWithItsCause(CapturedOutput output) {
		// With parameter.context.path left out, its placeholder can't be resolved and startup
		// fails.
		assertThrows(Exception.class, () -> SpringApplication.run(App.class, "--drive.bucket=drive.store.test.example"));
		// If the output has no Description: section, indexOf gives -1 and substring throws,
		// failing the test.
		String report = output.getAll().substring(output.getAll().indexOf("Description:"));
		assertTrue(report.contains("Caused by: java.lang.IllegalArgumentException: Could not resolve placeholder"));
		assertTrue(report.contains("ERROR OCCURRED"));
	}

	@Test
	void loginAnswersAToken() {
		assertFalse(new Login().login().getToken().isBlank());
	}

}
