package unnamed;

/**
 * Told whether the phone number being typed is complete.
 */
public interface PhoneChangedListener {

    void onPhoneChanged(boolean valid);
}
