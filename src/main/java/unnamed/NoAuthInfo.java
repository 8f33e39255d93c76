/*
 * Marker subtype of AuthInfo that NetworkCommand wraps in results when authorisation is missing or
 * rejected.
 */
package unnamed;

public class NoAuthInfo extends AuthInfo {
}
