/*
 * Registration form fragment that adds a domain spinner, a birth date editor, a password field
 * with a show/hide toggle and local validation, and a gender radio group to the base registration
 * fragment's fields. Typing a first name found in the male or female name resource lists checks
 * the matching gender button. Submitting runs an email-check command asynchronously. If the
 * address already exists, an error is shown; otherwise the confirmation activity is started with
 * request code 211 and the stored confirmation action. A cancelled return from that activity can
 * replace the stored action for the next submit, and tracking events are sent only while the
 * fragment is attached.
 */
package ru.pelraro.registration.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.uikit.view.FontEditText;
import ru.pelraro.widget.DateEditor;

import unnamed.AccountData;
import unnamed.ErrorValue;
import ru.pelraro.amigo.R;
import unnamed.AsyncCommand;
import unnamed.CheckEmailCommand;
import unnamed.CheckedArrayAdapter;
import unnamed.ApiResult;
import unnamed.DatePickerDialog;
import unnamed.BaseRegistrationFragment;
import unnamed.GetAltEmailByNameCommand;
import unnamed.NoOpContext;
import unnamed.PasswordValidator;
import unnamed.TrackerProvider;
import unnamed.ValidatableField;
import unnamed.ValidatedInputLayout;

public class RegistrationMailRuFragment extends  BaseRegistrationFragment
{
	private EditText passwordEdit;
	private Spinner domainSpinner;
	private CheckedArrayAdapter domainAdapter;
	private DateEditor birthDateEditor;
	private ValidatedInputLayout passwordLayout;
	/**
	 * Starts as the current moment and is replaced in onCreateView with the same moment one year
	 * back. The picker's maximum and the listener's check both use it.
	 */
	private GregorianCalendar maxBirthDate = new GregorianCalendar();
	private RadioGroup genderGroup;
	private String confirmationAction;

	private View.OnClickListener birthDateClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// Opens the picker at the date the editor currently shows.
			Calendar cal = birthDateEditor.getDate();
			showDatePicker(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		}
	};


	/**
	 * Accepts a picked date only if it is strictly before maxBirthDate; otherwise it shows a toast
	 * and leaves the editor unchanged. The picked date sits at midnight while maxBirthDate keeps
	 * the current time of day, so picking maxBirthDate's own calendar day still counts as before
	 * it and is accepted.
	 */
	DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			GregorianCalendar cal = new GregorianCalendar(year, month, day);
			if (cal.before(maxBirthDate)) {
				birthDateEditor.setDate(cal);
			} else {
				Toast.makeText(getActivity(), R.string.date_incorrect, Toast.LENGTH_SHORT).show();
			}
		}
	};


	private CompoundButton.OnCheckedChangeListener passwordVisibilityListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			FontEditText passwordField = (FontEditText)getView().findViewById(R.id.password);
			// The caret position is read before the transformation swap and restored after it, so
			// the cursor stays where the user left it. The font is then applied again.
			int selectionEndPos = passwordField.getSelectionStart();
			PasswordTransformationMethod transformationMethod = isChecked ? null : new PasswordTransformationMethod();
			passwordField.setTransformationMethod(transformationMethod);
			passwordField.setSelection(selectionEndPos);
			passwordField.applyFont();
			// When the fragment is detached, a NoOpContext is chosen, and the instanceof check
			// below skips tracking entirely.
			ContextWrapper context = isAdded() ? getActivity() : new NoOpContext();
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("Action", "View_Password");
			params.put("State", String.valueOf(isChecked));
			if (!(context instanceof NoOpContext)) {
				TrackerProvider.get(context).track("Registration_Action", params);
			}
		}
	};

	private View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus acts: it notifies the base of a field change, clears errors and
			// removes the password highlight.
			if (hasFocus) {
				onFieldsChanged();
				clearErrors();
				passwordLayout.setError(false);
			}
		}
	};


	/**
	 * Attached to the email field. On Enter key-down, it moves focus to the view's nextFocusDown
	 * target, posted so that it runs after the current key event is handled. Enter key-down is
	 * consumed even when there is no target; key-up and other keys return false and pass through.
	 */
	View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					int focusID = v.getNextFocusDownId();
					if (focusID != View.NO_ID) {
						final View receivingFocus = getView().findViewById(focusID);
						if (receivingFocus != null) {
							receivingFocus.post(new Runnable() {
								@Override
								public void run() {
									receivingFocus.requestFocus();
								}
							});
						}
					}
					return true;
				}
			}
			return false;
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isDefaultAction = (actionId == EditorInfo.IME_NULL);
			boolean isImeAction = (actionId == EditorInfo.IME_ACTION_DONE);
			boolean isNextImeAction = (actionId == EditorInfo.IME_ACTION_NEXT);
			// IME_NULL, Done and Next on the password field all go to onNextClick; any other
			// action is left unconsumed.
			if (isDefaultAction || isImeAction || isNextImeAction) {
				onNextClick();
				return true;
			}
			return false;
		}
	};

	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit to the password drops the shown errors, so stale messages disappear while
			// the user retypes.
			clearErrors();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextWatcher usernameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every change with the full current text, so the gender follows the name as
			// it is typed.
			updateGenderFromName(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class supplies the inflated view, and every lookup below runs on it.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Reset to the code flow each time the view is built; onActivityResult may overwrite it
		// after a cancelled confirmation.
		confirmationAction = "confirmation_code_action";
		domainSpinner = (Spinner) v.findViewById(R.id.domains);
		// getDomain strips the first character of an entry, and selectDomain compares entries with
		// "@" plus the domain, so entries are expected in the form "@domain".
		String[] domainValues = getResources().getStringArray(R.array.domain_values);
		domainAdapter = new CheckedArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1, domainValues);
		domainAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		domainSpinner.setAdapter(domainAdapter);
		domainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the adapter's selected position in step with the spinner so that the
				// adapter can mark the chosen row.
				domainAdapter.setSelectedPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		birthDateEditor = (DateEditor) v.findViewById(R.id.birth);
		// the latest selectable birth date lies one year back
		maxBirthDate = new GregorianCalendar();
		// roll changes only the year field and keeps month, day and time of day. If that day does
		// not exist in the earlier year, the day is adjusted.
		maxBirthDate.roll(Calendar.YEAR, -1);
		// The editor is optional in the layout; when it is present, it opens the picker on click
		// and starts at the maximum date.
		if (birthDateEditor != null) {
			birthDateEditor.setOnClickListener(birthDateClickListener);
			birthDateEditor.setDate(maxBirthDate);
		}
		CheckBox showPassword = (CheckBox) v.findViewById(R.id.password_show);
		if (showPassword != null) {
			showPassword.setOnCheckedChangeListener(passwordVisibilityListener);
		}
		passwordLayout = (ValidatedInputLayout) v.findViewById(R.id.reg_password);
		passwordEdit = (EditText) v.findViewById(R.id.password);
		passwordEdit.setOnFocusChangeListener(passwordFocusListener);
		passwordEdit.addTextChangedListener(passwordWatcher);
		passwordEdit.setOnEditorActionListener(editorActionListener);
		// The validator is given the email value as it is at this moment; later email edits are
		// not passed to it from here.
		PasswordValidator passwordValidator = new PasswordValidator(getActivity());
		passwordValidator.setUsername(getEmail());
		((ValidatableField) passwordEdit).setOnCheck(new ValidatingFieldHandler(passwordValidator));
		// Enter in the email field moves focus forward instead of inserting a line.
		v.findViewById(R.id.email).setOnKeyListener(enterKeyListener);
		EditText userNameEditText = (EditText) v.findViewById(R.id.username);
		userNameEditText.addTextChangedListener(usernameWatcher);
		genderGroup = (RadioGroup) v.findViewById(R.id.gender_radio_group);
		return v;
	}

	@Override
	protected void clearErrors() {
		super.clearErrors();
	}

	@Override
	protected void resetFieldErrors() {
		// Also clears the password layout highlight, which the base reset does not cover.
		super.resetFieldErrors();
		passwordLayout.setError(false);
	}

	protected void showDatePicker(int year, int month, int day) {
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), datePickerListener, year, month, day);
		// The picker's own maximum matches the listener's check, so later dates cannot normally be
		// chosen. Both buttons use the dialog itself as their click handler.
		datePickerDialog.getDatePicker().setMaxDate(maxBirthDate.getTimeInMillis());
		datePickerDialog.setButton2(
				DialogInterface.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok), datePickerDialog);
		datePickerDialog.setButton2(
				DialogInterface.BUTTON_NEGATIVE, getActivity().getString(android.R.string.cancel), datePickerDialog);
		datePickerDialog.show();
	}

	@Override
	protected String getDomain() {
		// Drops the leading character of the selected entry; for example, "@abc" gives "abc".
		String domain = domainAdapter.getItem(domainSpinner.getSelectedItemPosition());
		return domain.substring(1, domain.length());
	}


	@Override
	protected void setEmailLocalPart(String localPart) {
		super.setEmailLocalPart(localPart);
		// Expects a full address. For "user@abc", the entry "@abc" is selected. Input with no "@"
		// leaves a single part, and indexing [1] throws ArrayIndexOutOfBoundsException. Focus then
		// moves to the password field.
		String[] emailParts = localPart.split("@");
		selectDomain("@" + emailParts[1]);
		if (passwordEdit != null) {
			passwordEdit.requestFocus();
		}
	}


	protected void selectDomain(String domain) {
		// Exact, case-sensitive scan. With no match, the spinner keeps its selection; with
		// duplicate entries, the last match wins.
		for (int x = 0; x < domainAdapter.getCount(); x++) {
			if (domain.equals(domainAdapter.getItem(x))) {
				domainSpinner.setSelection(x);
			}
		}
	}

	@Override
	protected boolean validateFields() {
		// Base field checks run first, and the result is false if either the base check or the
		// password check fails. A failing password gets highlighted and tracked, and a passing one
		// has its highlight cleared.
		boolean valid = super.validateFields();
		if (!((ValidatableField) passwordEdit).isValid()) {
			bindWatchers();
			valid = false;
		} else {
			passwordLayout.setError(false);
		}
		return valid;
	}

	private void bindWatchers() {
		// Marks the password layout as in error and sends a "password_local_validator_failed"
		// event when attached.
		passwordLayout.setError(true);
		ContextWrapper context = isAdded() ? getActivity() : new NoOpContext();
		Map<String, String> trackEvent = new LinkedHashMap<String, String>();
		trackEvent.put("Error", "password_local_validator_failed");
		if (!(context instanceof NoOpContext)) {
			TrackerProvider.get(context).track("Registration_Error", trackEvent);

		}
	}

	@Override
	protected Calendar getBirthday() {
		return birthDateEditor.getDate();
	}

	@Override
	protected String getPassword() {
		return passwordEdit.getText().toString();
	}

	@Override
	protected AccountData.Gender getGender() {
		// Any state other than the male button being checked, including no button checked, yields
		// WOMAN.
		return genderGroup.getCheckedRadioButtonId() == R.id.gender_male ? AccountData.Gender.MAN : AccountData.Gender.WOMAN;
	}

	private void updateGenderFromName(String firstName) {
		// Names shorter than two characters are ignored. The male list is checked first, so a name
		// in both lists selects male, and a name in neither list leaves the current choice
		// unchanged.
		if (firstName.length() >= 2) {
			String[] male = getResources().getStringArray(R.array.male);
			String[] female = getResources().getStringArray(R.array.female);
			if (containsIgnoreCase(male, firstName)) {
				((RadioButton) genderGroup.findViewById(R.id.gender_male)).setChecked(true);
			} else if (containsIgnoreCase(female, firstName)) {
				((RadioButton) genderGroup.findViewById(R.id.gender_female)).setChecked(true);
			}
		}
	}


	private boolean containsIgnoreCase(String[] array, String searchedItem) {
		boolean result = false;
		// Both sides are lower-cased with the default locale, and the loop stops at the first
		// match.
		searchedItem = searchedItem.toLowerCase();
		for (String item : array) {
			if (item.toLowerCase().equals(searchedItem)) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	protected void onPasswordError(ErrorValue error) {
		// The message is formatted with the password layout's title, and the field stays
		// highlighted until cleared.
		showErrorMessage(formatError(passwordLayout.getTitleText(), error));
		passwordLayout.setError(true);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 211 is the request code used when starting confirmation. Only a cancelled return with
        // data updates the action. If the extra is missing, the action becomes null, and
        // ConfirmationActivity then shows the link fragment on the next submit.
        if(requestCode == 211 && resultCode == Activity.RESULT_CANCELED){
            if(data!=null){
                confirmationAction = data.getStringExtra("confirmation_action");
            }
        }
    }

    @Override
	protected void submitRegistration() {
		// Progress is shown before the check starts. Completion is ignored if the fragment has
		// been detached by then.
		showCheckingProgress();
		CheckEmailCommand.CheckEmailParams params = new CheckEmailCommand.CheckEmailParams(buildAccountData());
		final CheckEmailCommand checkEmailCommand = new CheckEmailCommand<>(getActivity(), params);
		new AsyncCommand(checkEmailCommand) {
			@Override
			protected void onAsyncCommandCompleted() {
				if (isAdded()) {
					hideCheckingProgress();
					ApiResult result = (ApiResult) checkEmailCommand.getResult();
					// Only a NullableResult whose data reports an existing address stops the flow.
					// Any other result type, null data, or a non-existing address continues to
					// confirmation.
					if (result instanceof ApiResult.NullableResult) {
						GetAltEmailByNameCommand.AltEmailResult altEmail = (GetAltEmailByNameCommand.AltEmailResult) result.getData();
						if (altEmail != null && altEmail.isExists()) {
							onEmailExists(getString(R.string.reg_err_email_already_exists));
							return;
						}
					}
					markFirstNameInvalid();
				}
			}
		}.execute();
	}

	private void markFirstNameInvalid() {
        // Starts the confirmation activity for result 211, so onActivityResult can see a
        // cancellation. The authenticator response from the host activity's intent and the account
        // data are forwarded.
        Intent intent = new Intent(getString(R.string.action_confirm_registration));
        // Limits resolution of the action to this app's own package.
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra("confirmation_action", confirmationAction);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                (Parcelable) getActivity().getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        putAccountData(intent);
        startActivityForResult(intent, 211);
		// Tracks the sign-up action only while attached, after the confirmation activity has been
		// launched.
		ContextWrapper context = isAdded() ? getActivity() : new NoOpContext();
		Map<String, String> trackEvent = new LinkedHashMap<String, String>();
		trackEvent.put("Action", "SignUp");
		if (!(context instanceof NoOpContext)) {
			TrackerProvider.get(context).track("Registration_Action", trackEvent);
		}
	}
}
