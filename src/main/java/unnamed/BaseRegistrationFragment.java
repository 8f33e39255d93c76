/*
 * Abstract registration screen with first-name, last-name and email inputs plus an agreement
 * checkbox that gates the Next button. Each field is checked locally by a validator. When the
 * email input gains focus, a background command either checks that the email is available or asks
 * for alternative addresses built from the names. Results land in one ErrorView and in per-field
 * error marks, and each error is sent to the tracker. All view fields are assigned in
 * onCreateView, so listeners and checks depend on it having run. Subclasses supply the domain and
 * submitRegistration, and optionally a birthday, gender or password. The shared accountData is
 * rebuilt by the checks, reused by buildAccountData, and replaced by data returned from the screen
 * started with request code 211.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.amigo.R;
import ru.pelraro.util.log.Log;

public abstract class BaseRegistrationFragment extends Fragment
{
	private final static Log LOG = Log.getLog(BaseRegistrationFragment.class);
	private EditText usernameInput;
	private EditText lastNameInput;
	private AccountData accountData;
	private CheckBox agreementCheckbox;
	private Button nextButton;
	private AutoCompleteTextView emailInput;
	private ErrorView errorView;

	/**
	 * Set by onEmailExists and cleared on every email edit. While it is true, validateFields adds
	 * the "already exists" message again.
	 */
	private boolean emailAlreadyExists = false;
	private ProgressDialogHelper progressDialog;
	private ValidatableField usernameValidator;
	private ValidatableField lastNameValidator;
	private ValidatableField emailValidator;
	private ValidatedInputLayout emailLayout;
	private ValidatedInputLayout lastNameLayout;
	private ValidatedInputLayout usernameLayout;

	/**
	 * Any edit to the email drops the "already exists" flag and the shown errors, so an answer
	 * about an earlier address does not linger.
	 */
	private TextWatcher emailWatcher = new TextWatcher()
	{
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			setEmailAlreadyExists(false);
			clearErrors();
		}

		public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2)
		{
		}

		public void afterTextChanged(Editable editable)
		{
		}
	};
	private ScrollView scrollView;
	/**
	 * One watcher shared by both name inputs. Editing either one clears the error view.
	 */
	private TextWatcher nameWatcher = new TextWatcher()
	{
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			clearErrors();
		}

		public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2)
		{
		}

		public void afterTextChanged(Editable editable)
		{
		}
	};

	private View.OnClickListener nextClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			onNextClick();
		}
	};

	/**
	 * The Next button is enabled exactly while the box is checked. Its state before the first
	 * toggle comes from the layout.
	 */
	private CompoundButton.OnCheckedChangeListener agreementListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b)
		{
			nextButton.setEnabled(b);
		}
	};

	/**
	 * Submits only with the agreement checked. Otherwise it scrolls toward the bottom of the
	 * scroll view instead.
	 */
	public void onNextClick()
	{
		boolean checked = agreementCheckbox.isChecked();
		if (checked)
		{
			submitForm();
		}
		else
		{
			scrollView.scrollTo(0, scrollView.getBottom());
		}
	}

	protected void setEmailAlreadyExists(boolean emailAlreadyExists)
	{
		this.emailAlreadyExists = emailAlreadyExists;
	}

	/**
	 * Some ids are cast to several types. R.id.username and R.id.last_name must be both an
	 * EditText and a ValidatableField. R.id.email must be an AutoCompleteTextView, a
	 * ValidatedInputLayout and a ValidatableField at once, or a ClassCastException is thrown.
	 * bindWatchers runs last because it uses every view found above.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.reg_create_account, null);
		setPictureBackground(view);
		usernameLayout = findUsernameLayout(view);
		usernameInput = (EditText) view.findViewById(R.id.username);
		usernameValidator = (ValidatableField) view.findViewById(R.id.username);
		lastNameLayout = findLastNameLayout(view);
		lastNameInput = (EditText) view.findViewById(R.id.last_name);
		lastNameValidator = (ValidatableField) view.findViewById(R.id.last_name);
		emailInput = (AutoCompleteTextView) view.findViewById(R.id.email);
		emailLayout = (ValidatedInputLayout) view.findViewById(R.id.email);
		emailValidator = (ValidatableField) view.findViewById(R.id.email);
		errorView = (ErrorView) view.findViewById(R.id.reg_erros);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		agreementCheckbox = (CheckBox) view.findViewById(R.id.agreement_checkbox);
		TextView textView = (TextView) view.findViewById(R.id.agreement_text);
		// The agreement string is HTML with the user-agreement link inserted into it. The movement
		// method lets that link respond to taps.
		textView.setMovementMethod(SafeLinkMovementMethod.getInstance());
		textView.setText(Html.fromHtml(getResources().getString(R.string.
				signup_lisence_agreement_link, getString(R.string.user_agreement_link))));
		nextButton = (Button) view.findViewById(R.id.next);
		bindWatchers();
		return view;

	}

	private void setPictureBackground(View view)
	{
		((ImageView) view.findViewById(R.id.picture_background)).setImageDrawable(ResourceBitmapDrawable.create(getActivity()));
	}

	/**
	 * Protected hook so a subclass can locate the last-name layout differently. The username hook
	 * below works the same way.
	 */
	protected ValidatedInputLayout findLastNameLayout(View view)
	{
		return (ValidatedInputLayout) view.findViewById(R.id.reg_last_name);
	}

	protected ValidatedInputLayout findUsernameLayout(View view)
	{
		return (ValidatedInputLayout) view.findViewById(R.id.reg_username);
	}

	private void bindWatchers()
	{
		usernameInput.addTextChangedListener(nameWatcher);
		usernameValidator.setOnCheck(new ValidatingFieldHandler(new NameValidator(getActivity())));
		lastNameInput.addTextChangedListener(nameWatcher);
		lastNameValidator.setOnCheck(new ValidatingFieldHandler(new SurnameValidator(getActivity())));
		emailInput.addTextChangedListener(emailWatcher);
		emailInput.setOnFocusChangeListener(emailFocusListener);
		emailValidator.setOnCheck(new ValidatingFieldHandler(new EmailValidator(getActivity())));
		agreementCheckbox.setOnCheckedChangeListener(agreementListener);
		nextButton.setOnClickListener(nextClickListener);
		bindFocusListeners();
	}

	/**
	 * Only the two name inputs get a FieldFocusListener here. The email input gets
	 * emailFocusListener in bindWatchers.
	 */
	protected void bindFocusListeners()
	{
		FieldFocusListener usernameFocusListener = new FieldFocusListener(usernameLayout);
		FieldFocusListener lastNameFocusListener = new FieldFocusListener(lastNameLayout);
		usernameInput.setOnFocusChangeListener(usernameFocusListener);
		lastNameInput.setOnFocusChangeListener(lastNameFocusListener);
	}

	/**
	 * When its field gains focus, clears that field's error mark and the error view. Losing focus
	 * does nothing.
	 */
	class FieldFocusListener implements View.OnFocusChangeListener
	{
		private final ValidatedInputLayout inputLayout;

		public FieldFocusListener(ValidatedInputLayout inputLayout)
		{
			this.inputLayout = inputLayout;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (hasFocus)
			{
				getInputLayout().setError(false);
				clearErrors();
			}
		}

		protected ValidatedInputLayout getInputLayout()
		{
			return inputLayout;
		}
	}

	/**
	 * When the email field gains focus and is enabled, it first starts a server check through
	 * onFieldsChanged. It then clears the field mark and the error view. The check's answer
	 * arrives later, so this clearing does not erase it.
	 */
	private View.OnFocusChangeListener emailFocusListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			if (hasFocus && view.isEnabled())
			{
				onFieldsChanged();
			}
			if (hasFocus)
			{
				emailLayout.setError(false);
				clearErrors();
			}
		}
	};

	protected abstract void submitRegistration();

	/**
	 * Handles only request code 211. OK passes the returned Intent up as the activity's result and
	 * finishes the activity. Cancel with data restores accountData (and thus its later-step
	 * values) and shows any "errors_list". Cancel without data and any other code are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 211)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
			else if (resultCode == Activity.RESULT_CANCELED && data != null)
			{
				accountData = (AccountData) data.getSerializableExtra("account_data");
				List<ErrorValue> errors = (ArrayList<ErrorValue>) data.getSerializableExtra("errors_list");
				if (errors != null)
				{
					showErrors(errors);
				}
			}
		}
	}

	/**
	 * Starts from a clean state, then shows every error in order. It scrolls only when the list is
	 * non-empty, so an empty list just leaves everything cleared.
	 */
	public void showErrors(List<ErrorValue> errors)
	{
		clearErrors();
		resetFieldErrors();
		for (int i = 0; i < errors.size(); i++)
		{
			showError(errors.get(i));
		}
		if (!errors.isEmpty())
		{
			scrollToError();
		}
	}

	/**
	 * Chooses the message and field by the error's value. The "too many accounts" case needs both
	 * code REACHED_ACCOUNTS and value "auth_token". "domain" marks the email field without a
	 * message. "password" goes to onPasswordError, which does nothing here. Any other value shows
	 * the code's generic message. Every error is then tracked, but only while the fragment is
	 * attached; NoOpContext serves as the marker for "not attached".
	 */
	protected void showError(ErrorValue error)
	{
		if (error.getCode().equals(ErrorCode.REACHED_ACCOUNTS) && error.getValue().equals("auth_token"))
		{
			showErrorMessage(getString(R.string.reg_err_to_many_accounts));
		}
		else if (error.getValue().equals("login") || error.getValue().equals("email"))
		{
			showErrorMessage(formatError("e-mail", error));
			emailLayout.setError(true);
		}
		else if (error.getValue().equals("domain"))
		{
			emailLayout.setError(true);
		}
		else if (error.getValue().equals("name.first"))
		{
			showErrorMessage(formatError(usernameLayout.getTitleText(), error));
			usernameLayout.setError(true);
		}
		else if (error.getValue().equals("name.last"))
		{
			showErrorMessage(formatError(lastNameLayout.getTitleText(), error));
			lastNameLayout.setError(true);
		}
		else if (error.getValue().equals("password"))
		{
			onPasswordError(error);
		}
		else
		{
			showErrorMessage(getString(error.getCode().getMessageResId()));
		}
		ContextWrapper context = isAdded() ? getActivity() : new NoOpContext();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Error", String.valueOf(error));
		if (!(context instanceof NoOpContext))
		{
			TrackerProvider.get(context).track("Registration_Error", params);
		}
	}

	/**
	 * True for the same six values that showError maps to a field. "auth_token" and unknown values
	 * count as non-field errors. Static so other screens can use it without a fragment.
	 */
	public static boolean isFieldError(ErrorValue error)
	{
		return error.getValue().equals("login")
				|| error.getValue().equals("email")
				|| error.getValue().equals("domain")
				|| error.getValue().equals("name.first")
				|| error.getValue().equals("name.last")
				|| error.getValue().equals("password");
	}

	protected void onPasswordError(ErrorValue error)
	{
	}

	protected void clearErrors()
	{
		errorView.clearErrors();
	}

	protected void resetFieldErrors()
	{
		usernameLayout.setError(false);
		lastNameLayout.setError(false);
		emailLayout.setError(false);
	}

	/**
	 * Uses the current activity as the Context, so it needs the fragment to be attached.
	 */
	protected String formatError(String value, ErrorValue error)
	{
		return formatError(getActivity(), value, error);
	}

	/**
	 * The same message, for the other screens that show the registration host's field errors.
	 */
	public static String formatError(Context context, String value, ErrorValue error)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(context.getString(error.getCode().getMessageResId()));
		// Only INVALID gets the field name and a closing phrase. For example, value "e-mail" gives
		// "<INVALID message> e-mail <INVALID_END message>". Every other code yields its message
		// alone.
		if (error.getCode() == ErrorCode.INVALID)
		{
			sb.append(" ");
			sb.append(value);
			sb.append(" ").
					append(context.getString(ErrorCode.INVALID_END.getMessageResId()));
		}
		return sb.toString();
	}

	/**
	 * Checks all three fields even after one fails, so every bad field is marked and tracked in
	 * one pass. Messages are only added here; scrollToError is what shows them.
	 */
	protected boolean validateFields()
	{
		clearErrors();
		resetFieldErrors();
		boolean valid = true;
		if (usernameValidator.isValid())
		{
			usernameLayout.setError(false);
		}
		else
		{
			markFirstNameInvalid();
			valid = false;
		}

		if (lastNameValidator.isValid())
		{
			lastNameLayout.setError(false);
		}
		else
		{
			markLastNameInvalid();
			valid = false;
		}

		if (emailValidator.isValid())
		{
			emailLayout.setError(false);
		}
		else
		{
			markEmailInvalid();
			valid = false;
		}

		if (emailAlreadyExists)
		{
			errorView.addError(getString(R.string.reg_err_email_already_exists));
		}
		return valid;
	}

	/**
	 * Marks the first-name field and tracks a local-validation failure when attached. The two
	 * methods below do the same for last name and email, each with its own event value.
	 */
	private void markFirstNameInvalid()
	{
		usernameLayout.setError(true);
		ContextWrapper context = isAdded() ? getActivity() : new NoOpContext();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Error", "first_name_local_validator_failed");
		if (!(context instanceof NoOpContext))
		{
			TrackerProvider.get(context).track("Registration_Error", params);
		}
	}

	private void markLastNameInvalid()
	{
		lastNameLayout.setError(true);
		ContextWrapper context = isAdded() ? getActivity() : new NoOpContext();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Error", "second_name_local_validator_failed");
		if (!(context instanceof NoOpContext))
		{
			TrackerProvider.get(context).track("Registration_Error", params);
		}
	}

	private void markEmailInvalid()
	{
		emailLayout.setError(true);
		ContextWrapper context = isAdded() ? getActivity() : new NoOpContext();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Error", "email_local_validator_failed");
		if (!(context instanceof NoOpContext))
		{
			TrackerProvider.get(context).track("Registration_Error", params);
		}
	}

	/**
	 * Reuses the existing object through update so values stored by setters survive. The login
	 * argument is getEmail(), the lowercased text of the email input, alongside the subclass's
	 * domain.
	 */
	public AccountData buildAccountData()
	{
		if (accountData == null)
		{
			accountData = new AccountData(getUsername(), getLastName(), getBirthday(), getGender(), getEmail(), getDomain(), getPassword());
		}
		else
		{
			accountData.update(getUsername(), getLastName(), getBirthday(), getGender(), getEmail(), getDomain(), getPassword());
		}
		return accountData;
	}

	protected abstract String getDomain();

	/**
	 * Defaults return null for birthday, gender and password. Subclasses that collect them
	 * override these.
	 */
	protected Calendar getBirthday()
	{
		return null;
	}

	protected AccountData.Gender getGender()
	{
		return null;
	}

	protected String getPassword()
	{
		return null;
	}

	protected void putAccountData(Intent data)
	{
		data.putExtra("account_data", buildAccountData());
	}


	private String getUsername()
	{
		String username = usernameInput.getText().toString();
		return username;
	}

	private String getLastName()
	{
		String lastname = lastNameInput.getText().toString();
		return lastname;
	}

	/**
	 * Lowercases the raw input, so "Ann.Lee" becomes "ann.lee". It is final so every caller
	 * compares and sends the same form.
	 */
	protected final String getEmail()
	{
		return emailInput.getText().toString().toLowerCase();
	}

	/**
	 * Runs only with a valid email and both names non-empty. It replaces accountData with a fresh
	 * object, so values stored by setters on the previous one are dropped. The command's
	 * parameters are then built from this same object.
	 */
	private void checkEmailAvailable()
	{
		clearErrors();
		if (emailValidator.isValid() && !usernameInput.getText().toString().equals("") && !lastNameInput.getText().toString().equals(""))
		{
			accountData = new AccountData(getUsername(), getLastName(), getBirthday(), getGender(), getEmail(), getDomain(), getPassword());
			final CheckEmailCommand<CheckEmailCommand.CheckEmailParams> command = createRegistrationCommand();
			new AsyncCommand(command)
			{
				@Override
				protected void onAsyncCommandCompleted()
				{
					// The answer may arrive after the fragment is detached or the activity is
					// closing. In that case it is discarded.
					if (isAdded() && getActivity() != null && !getActivity().isFinishing())
					{
						final ApiResult result = (ApiResult) command.getResult();
						if (result instanceof ApiResult.NullableResult)
						{
							GetAltEmailByNameCommand.AltEmailResult altEmailResult = (GetAltEmailByNameCommand.AltEmailResult) result.getData();
							// Shows the exists error only when the server's email and domain match
							// the current input exactly. Suggestions are shown whenever the server
							// reports the address exists.
							if (altEmailResult.isExists())
							{
								if (altEmailResult.getEmail().equals(getEmail()) && getDomain().equals(altEmailResult.getDomain()))
								{
									onEmailExists(getString(R.string.reg_err_email_already_exists));
								}
								showEmailSuggestions(altEmailResult.getAlternatives());
							}
						}
						else if (result instanceof ApiResult.ValueHolderResult)
						{
							if (result.getData() != null)
							{
								List<ErrorValue> errors = (List<ErrorValue>) result.getData();
								handleEmailErrors(errors);
							}
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Protected factory so a subclass can substitute the command. Building its parameters calls
	 * buildAccountData, which updates the shared accountData.
	 */
	protected CheckEmailCommand<CheckEmailCommand.CheckEmailParams> createRegistrationCommand()
	{
		CheckEmailCommand.CheckEmailParams params = new CheckEmailCommand.CheckEmailParams(buildAccountData());
		return new CheckEmailCommand<>(getActivity(), params);
	}

	/**
	 * Adds the message and shows the error view at once, unlike showErrorMessage. It also sets the
	 * flag that validateFields reads, marks the email field, and tracks the event when attached.
	 */
	public void onEmailExists(String errorMassage)
	{
		errorView.addError(errorMassage);
		setEmailAlreadyExists(true);
		errorView.showErrors();
		emailLayout.setError(true);
		ContextWrapper context = isAdded() ? getActivity() : new NoOpContext();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("Error", "email_already_exists");
		if (!(context instanceof NoOpContext))
		{
			TrackerProvider.get(context).track("Registration_Error", params);
		}
	}

	/**
	 * Suggestions appear only while the email input has focus, so an answer that arrives after the
	 * user moved on opens no dropdown.
	 */
	protected void showEmailSuggestions(List<String> alternatives)
	{
		if (emailInput.isFocused())
		{
			showSuggestions(alternatives);
		}
	}

	/**
	 * More than three alternatives shows the first three plus a "show more" row, and the click
	 * listener keeps the full list. For example, 5 alternatives give 4 rows, and tapping row 3
	 * opens all 5. Three or fewer are shown as they are, with a plain click listener.
	 */
	private void showSuggestions(List<String> alternatives)
	{
		AdapterView.OnItemClickListener itemClickListener;
		if (alternatives.size() > 3)
		{
			final List<String> originalItems = new ArrayList<String>(alternatives.subList(0, 3));
			originalItems.add(getActivity().getString(R.string.show_more));
			itemClickListener = new SuggestionsItemClickListener(alternatives);
			alternatives = originalItems;
		}else {
			itemClickListener = new EmailSuggestionClickListener();
		}
		final ArrayAdapter<String> adapter = createSuggestionAdapter(alternatives);
		emailInput.setAdapter(adapter);
		emailInput.setOnItemClickListener(itemClickListener);
		emailInput.showDropDown();
	}

	protected void setEmailLocalPart(String em)
	{
		String tempEmail = em;
		String[] values = tempEmail.split("@");
		emailInput.setText(values[0]);
		emailInput.setSelection(values[0].length());
	}

	class EmailSuggestionClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long id)
		{
			String em = parent.getAdapter().getItem(i).toString();
			setEmailLocalPart(em);
		}
	}

	/**
	 * Clearing the text fires emailWatcher, which resets the exists flag and the errors. Showing
	 * the dropdown is posted to the view's handler so it runs after the current click has been
	 * handled.
	 */
	private void showAllSuggestions(List<String> alternatives)
	{
		final AdapterView.OnItemClickListener
				itemClickListener = new EmailSuggestionClickListener();
		final ArrayAdapter<String> adapter = createSuggestionAdapter(alternatives);
		emailInput.setText("");
		emailInput.setAdapter(adapter);
		emailInput.setOnItemClickListener(itemClickListener);
		Handler handler = emailInput.getHandler();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				emailInput.showDropDown();
			}
		});
	}

	private ArrayAdapter<String> createSuggestionAdapter(List<String> alternatives)
	{
		return new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item,
				android.R.id.text1,
				alternatives);
	}

	/**
	 * Used only for the truncated list. The last row is the "show more" entry, found by position
	 * equal to count minus one.
	 */
	class SuggestionsItemClickListener implements AdapterView.OnItemClickListener
	{
		private final List<String> suggestions;

		private SuggestionsItemClickListener(List<String> suggestions)
		{
			this.suggestions = suggestions;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long id)
		{
			boolean lastItemSelected = i == parent.getAdapter().getCount() - 1;
			if (lastItemSelected)
			{
				showAllSuggestions(suggestions);
			}
			else
			{
				String em = parent.getAdapter().getItem(i).toString();
				setEmailLocalPart(em);
			}
		}
	}

	/**
	 * Runs only when both names are non-empty. It rebuilds accountData the same way
	 * checkEmailAvailable does and asks for alternative addresses.
	 */
	private void checkNames()
	{
		clearErrors();
		String name = usernameInput.getText().toString();
		String lastname = lastNameInput.getText().toString();
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(lastname))
		{
			accountData = new AccountData(getUsername(), getLastName(), getBirthday(), getGender(), getEmail(), getDomain(), getPassword());
			final GetAltEmailByNameCommand<GetAltEmailByNameCommand.AltEmailParams> command = createCheckAccountCommand();
			new AsyncCommand(command)
			{
				@Override
				protected void onAsyncCommandCompleted()
				{
					if (isAdded())
					{
						final ApiResult result = (ApiResult) command.getResult();
						if (result instanceof ApiResult.NullableResult)
						{
							GetAltEmailByNameCommand.AltEmailResult altEmailResult = (GetAltEmailByNameCommand.AltEmailResult) result.getData();
							showEmailSuggestions(altEmailResult.getAlternatives());
						}
						else if (result instanceof ApiResult.ValueResult)
						{
							List<ErrorValue> errors = (List<ErrorValue>) result.getData();
							if (!getEmail().equals(""))
							{
								handleEmailErrors(errors);
							}
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * The second parameter is passed as null. The account data comes from buildAccountData.
	 */
	protected GetAltEmailByNameCommand<GetAltEmailByNameCommand.AltEmailParams> createCheckAccountCommand()
	{
		GetAltEmailByNameCommand.AltEmailParams params = new GetAltEmailByNameCommand.AltEmailParams(buildAccountData(), null);
		return new GetAltEmailByNameCommand<>(getActivity(), params);
	}

	/**
	 * Only entries whose value is "e-mail" count. Each such entry calls onEmailExists, so
	 * duplicate entries add the message more than once.
	 */
	private void handleEmailErrors(List<ErrorValue> errors)
	{
		for (ErrorValue error : errors)
		{
			if (error.getValue().equals("e-mail"))
			{
				onEmailExists(getString(R.string.reg_err_email_exist));
			}
		}
	}

	/**
	 * A valid, non-empty email gets an availability check. Otherwise the names are used to ask for
	 * suggestions.
	 */
	public void onFieldsChanged()
	{
		if (emailValidator.isValid() && !getEmail().equals(""))
		{
			checkEmailAvailable();
		}
		else
		{
			checkNames();
		}
	}

	/**
	 * Inner class so the validator can write its messages into this fragment's error view and use
	 * the current activity as its context.
	 */
	public class ValidatingFieldHandler extends AbstractTextValidator
	{
		private final Log LOG = Log.getLog(ValidatingFieldHandler.class);

		public ValidatingFieldHandler(Validator validator)
		{
			super(validator);
		}

		@Override
		protected void showError(String textMessage)
		{
			showErrorMessage(textMessage);
		}

		@Override
		protected Context getContext()
		{
			return getActivity();
		}
	}

	/**
	 * Only adds to the error view. The messages become visible through scrollToError or
	 * onEmailExists.
	 */
	protected void showErrorMessage(String message)
	{
		errorView.addError(message);
	}

	/**
	 * Shows the collected errors, then passes an empty Rect at the error view's origin so the
	 * scroll view brings that view's top into sight.
	 */
	protected void scrollToError()
	{
		errorView.showErrors();
		scrollView.requestChildRectangleOnScreen((View) errorView, new Rect(), false);
	}

	/**
	 * Creates the dialog once and reuses it on later calls. It can be cancelled by the user.
	 */
	protected void showCheckingProgress()
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialogHelper(getActivity());
		}
		progressDialog.setMessage2(getResources().getString(R.string.check_email_available));
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public void hideCheckingProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Invalid fields scroll to the errors. Valid fields with no network show a short toast. Only
	 * valid fields with a network reach submitRegistration.
	 */
	private void submitForm()
	{
		boolean valid = validateFields();
		if (valid)
		{
			clearErrors();
			if (NetworkUtils.isNetworkAvailable(getActivity()))
			{
				submitRegistration();
			}
			else
			{
				Toast.makeText(getActivity(),
						R.string.network_error_no_connection,
						Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			scrollToError();
		}
	}
}
