/*
 * Serializable holder for the data of one account being registered. Seven user-entered fields are
 * set together by the constructor or by update. The phone, captcha key, registration code and
 * token are filled in later through setters. It travels between screens as an Intent extra under
 * "account_data".
 */
package unnamed;

import java.io.Serializable;
import java.util.Calendar;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AccountData", logLevel = Level.V)
public class AccountData implements Serializable
{
	private final static Log LOG = Log.getLog(AccountData.class);

	private String firstName;
	private String lastName;
	private String domain;
	private String login;
	private Gender gender;
	private Calendar birthday;
	private String password;
	private String phone;
	private String captchaKey;
	private String regCode;
	private String token;

	/**
	 * Only the seven form fields are set here. The phone, captcha key, regCode and token stay null
	 * until their setters are called.
	 */
	public AccountData(String firstName, String lastName, Calendar birthday, Gender gender,
					   String login, String domain, String password)
	{
		this.firstName = firstName;
		this.lastName = lastName;
		this.birthday = birthday;
		this.gender = gender;
		this.login = login;
		this.domain = domain;
		this.password = password;
	}

	/**
	 * Overwrites the same seven fields as the constructor and leaves phone, captcha key, regCode
	 * and token untouched. This lets a caller reuse one object without losing values that earlier
	 * steps stored.
	 */
	public void update(String firstName, String lastName, Calendar birthday, Gender gender,
					   String login, String domain, String password)
	{
		this.firstName = firstName;
		this.lastName = lastName;
		this.birthday = birthday;
		this.gender = gender;
		this.login = login;
		this.domain = domain;
		this.password = password;
	}

	public String getCaptchaKey()
	{
		return captchaKey;
	}

	public void setCaptchaKey(String captchaKey)
	{
		this.captchaKey = captchaKey;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getEmail()
	{
		return login + "@" + domain;
	}

	public String getRegCode()
	{
		return regCode;
	}

	public void setRegCode(String regCode)
	{
		this.regCode = regCode;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	/**
	 * Each constant carries the lowercase word returned by getValue: "male" or "female".
	 */
	public enum Gender
	{
		MAN("male"),
		WOMAN("female");

		private final String value;

		Gender(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}

	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public Calendar getBirthday()
	{
		return birthday;
	}

	/**
	 * Returns the enum constant itself. The string form comes from Gender.getValue.
	 */
	public AccountData.Gender getGenderValue()
	{
		return gender;
	}

	public String getLogin()
	{
		return login;
	}

	public String getDomain()
	{
		return domain;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPassword()
	{
		return password;
	}
}
