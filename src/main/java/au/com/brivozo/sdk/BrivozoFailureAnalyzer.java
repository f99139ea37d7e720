/*
 * Typed on Throwable, the analyzer matches every startup failure with the outermost throwable as
 * its cause, so the description's stack trace lists each nested cause, and the fixed string fills
 * the action slot.
 */
package au.com.brivozo.sdk;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.boot.diagnostics.AbstractFailureAnalyzer;
import org.springframework.boot.diagnostics.FailureAnalysis;

/**
 * Reports any startup failure together with its full stack trace.
 */
public class BrivozoFailureAnalyzer extends AbstractFailureAnalyzer<Throwable> {

	@Override
	protected FailureAnalysis analyze(final Throwable rootFailure, final Throwable cause) {

		final String description = "Application Terminated because of the following error:::\n"
				+ ExceptionUtils.getStackTrace(cause);
		final String message = "ERROR OCCURRED";

		return new FailureAnalysis(description, message, cause);
	}
}
