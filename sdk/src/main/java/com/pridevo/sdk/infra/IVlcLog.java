/*
 * Logging with a settable level and one method per severity, each taking a tag and a message.
 */
package com.pridevo.sdk.infra;

public interface IVlcLog {
	void setLogLevel(int level);

	void e(String Tag, String message);

	void w(String Tag, String message);

	void i(String Tag, String message);

	void d(String Tag, String message);

	void v(String Tag, String message);
}
