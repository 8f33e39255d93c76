package unnamed;

/**
 * Turns one response into an ApiResult using the delegate given at construction. Subclasses
 * decide how.
 */
public abstract class ResponseProcessor {
    private final NetworkCommand.Response response;
    private final NetworkCommand.ResponseDelegate delegate;

    public ResponseProcessor(NetworkCommand.Response response, NetworkCommand.ResponseDelegate delegate) {
        this.response = response;
        this.delegate = delegate;
    }

    protected NetworkCommand.Response getResponse() {
        return response;
    }

    protected NetworkCommand.ResponseDelegate getDelegate() {
        return delegate;
    }

    public abstract ApiResult<?> process();

}
