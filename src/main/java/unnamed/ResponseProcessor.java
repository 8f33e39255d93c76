package unnamed;

/**
 * Turns one response into a CommandResult using the delegate given at construction. Subclasses
 * decide how.
 */
public abstract class ResponseProcessor {
    private final Request.Response response;
    private final Request.ResponseDelegate delegate;

    public ResponseProcessor(Request.Response response, Request.ResponseDelegate delegate) {
        this.response = response;
        this.delegate = delegate;
    }

    protected Request.Response getResponse() {
        return response;
    }

    protected Request.ResponseDelegate getDelegate() {
        return delegate;
    }

    public abstract CommandResult<?> process();

}
