/*
 * Posts a fixed set of credentials as the body to a login endpoint on localhost, using a new
 * RestTemplate per call, and maps the JSON reply to LoginToken.
 */
package au.com.brivozo.sdk.auth;

import org.springframework.http.HttpEntity;
import org.springframework.web.client.RestTemplate;

public class Login {

	public LoginToken login() {
		RestTemplate template = new RestTemplate();

		String url = "http://localhost:8080/auth/login";

		HttpEntity<LoginCredentials> creds = new HttpEntity<>(new LoginCredentials("demo.user@demo.example", "<password>", "org"));

		return template.postForObject(url, creds, LoginToken.class);
	}

}
