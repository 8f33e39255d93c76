package unnamed;

/**
 * Told each value an Observable reports, such as the steps of a login in progress.
 */
public interface Observer<T> {
    void update(T value);
}
