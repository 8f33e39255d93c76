/*
 * Receives a login, account data and registration code together.
 */
package unnamed;

public interface RegistrationDataCallback
{
	void onRegistrationData(String login, AccountData accountData, String regCode);
}
