package unnamed;

/**
 * Base of the payloads a command returns when its auth token or session is missing.
 */
public class AuthInfo {
}
