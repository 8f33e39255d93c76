package example;

import android.os.Bundle;
import android.widget.ImageView;

import java.util.List;

import ru.pelraro.amigo.R;
import ru.pelraro.auth.EmailServiceChooserActivity;
import ru.pelraro.auth.LoginSuggestFragment;

/**
 * A caller of the auth library: its login service chooser, started with the login suggestions'
 * settings in the extra "settings" (none: no suggestions). It shows the suggestions in its
 * fragment above the services, and plain avatars.
 */
public class ExampleServiceChooserActivity extends EmailServiceChooserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSettings() != null) {
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.login_suggestions_container, new Suggestions(),
                        getString(R.string.login_suggestions_fragment_tag)).commitNow();
            }
            addLoginSuggestFragment(getSettings());
        }
    }

    @Override
    public LoginSuggestFragment.LoginSuggestSettings getSettings() {
        return (LoginSuggestFragment.LoginSuggestSettings) getIntent().getSerializableExtra(LoginSuggestFragment.EXTRA_SETTINGS);
    }

    @Override
    public void loadMultipleAccountAvatar(ImageView avatarView, int dimension) {
        avatarView.setImageResource(android.R.drawable.ic_menu_myplaces);
    }

    @Override
    public void loadSuggestAvatar(ImageView avatarView, String accountName, int dimension) {
        avatarView.setImageResource(android.R.drawable.ic_menu_myplaces);
    }

    /** The suggestions, with the chooser's settings. */
    public static class Suggestions extends LoginSuggestFragment {
        @Override
        public LoginSuggestSettings getSettings() {
            return ((LoginSuggestSettingsSelector) getActivity()).getSettings();
        }
    }

    /** Which sources the suggestions use, and the domains and account types they offer. */
    public static class Settings implements LoginSuggestFragment.LoginSuggestSettings {
        private final boolean smartLock;
        private final boolean accountManager;
        private final List<String> domains;
        private final List<String> types;

        public Settings(boolean smartLock, boolean accountManager, List<String> domains, List<String> types) {
            this.smartLock = smartLock;
            this.accountManager = accountManager;
            this.domains = domains;
            this.types = types;
        }

        @Override
        public boolean isSmartLockEnabled() {
            return smartLock;
        }

        @Override
        public boolean isAccountManagerEnabled() {
            return accountManager;
        }

        @Override
        public List<String> getDomains() {
            return domains;
        }

        @Override
        public List<String> getAccountManagerTypes() {
            return types;
        }
    }
}
