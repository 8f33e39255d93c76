/*
 * Wraps a single immutable value returned by an API call. Each subclass only chooses which
 * constructor to expose, so the class of a result tells callers what kind of outcome it is.
 * Subclasses built with no value, or with null, hold null. For those, getData throws instead of
 * returning null, while toString still prints them.
 */
package unnamed;

public class ApiResult<V> {

    private final V data;

    private ApiResult() {
        this.data = null;
    }

    private ApiResult(V data) {
        this.data = data;
    }

    /**
     * Throws IllegalStateException when no value was stored, for example on an EmptyResult or an
     * EmptyStringResult, so callers must know from the result's type that it carries data before
     * reading it.
     */
    public V getData() {
        if (data == null) {
            throw new IllegalStateException("requested data == null !");
        }
        return data;
    }

    @Override
    public String toString() {
        return "class= " + getClass().getSimpleName() + " data= " + data;
    }

    /**
     * Autoboxes the int code, so getData on an IntResult never throws: new
     * IntResult(404).getData() returns 404.
     */
    public static class IntResult extends ValueHolderResult<Integer> {
        public IntResult(int code) {
            super(code);
        }
    }

    public static class EmptyResult<V> extends ApiResult<V> {
        public EmptyResult() {
            super();
        }
    }

    public static class ProtectedDataResult<V> extends ApiResult<V> {
        protected ProtectedDataResult() {
            super();
        }

        protected ProtectedDataResult(V data) {
            super(data);
        }
    }

    public static class ValueHolderResult<V> extends ApiResult<V> {
        public ValueHolderResult() {
            super();
        }

        public ValueHolderResult(V data) {
            super(data);
        }
    }

    public static class ErrorResult<V> extends ApiResult<V> {
        protected ErrorResult() {
            super();
        }
    }

    public static class NullableResult<V> extends ApiResult<V> {
        public NullableResult() {
            super();
        }

        public NullableResult(V data) {
            super(data);
        }
    }

    /**
     * Has only the implicit no-argument constructor, so its data is always null and getData always
     * throws.
     */
    public static class OptionalResult<V> extends NullableResult<V> {
    }

    public static class EmptyStringResult extends ApiResult<String> {
        public EmptyStringResult() {
            super(null);
        }
    }

    static class ParserResult<T> extends ApiResult<T> {
        private final NoAuthInfo parser;

        public ParserResult(NoAuthInfo agent) {
            // Keeps the given parser but passes null as data, so getData on this class and both of
            // its subclasses throws.
            super(null);
            this.parser = agent;
        }
    }

    public static class ParsedJsonResult<T> extends ParserResult<T> {
        public ParsedJsonResult(NoAuthInfo jsonParser) {
            super(jsonParser);
        }
    }

    public static class ParsedResult<T> extends ParserResult<T> {
        public ParsedResult(NoAuthInfo parser) {
            super(parser);
        }
    }

    /**
     * Result, that contains some value
     */
    public static class ValueResult<V> extends ValueHolderResult<V> {
        public ValueResult(V data) {
            super(data);
        }

        public ValueResult() {
            super();
        }
    }
}
