package unnamed;

/**
 * Marks a base class of the command framework; nothing reads it.
 */
public @interface CommandMarker {
}
