/*
 * An immutable holder of username, password and org: each field is final, set once by the
 * constructor and read back only through its getter.
 */
package au.com.brivozo.sdk.auth;

/**
 * The credentials posted to the login endpoint
 */
public class LoginCredentials {

	private final String username;
	private final String password;
	private final String org;

	public LoginCredentials(String username, String password, String org) {
		this.username = username;
		this.password = password;
		this.org = org;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getOrg() {
		return org;
	}

}
