/*
 * Generic publish-subscribe contract: observers are registered, then each notified value is passed
 * to them.
 */
package unnamed;

public interface Observable<T> {
    void addObserver(Observer<T> observer);

    void notifyObservers(T value);
}
