package au.com.brivozo.sdk.auth;

/**
 * The token answered by the login endpoint
 */
public class LoginToken {

	/**
	 * Null until setToken is called; nothing here checks it.
	 */
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
