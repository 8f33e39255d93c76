package unnamed;

/**
 * A screen that hosts a step of the registration.
 */
public interface RegistrationListener {
}
