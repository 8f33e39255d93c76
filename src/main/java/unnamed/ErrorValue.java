/*
 * Serializable pair of an error code and the string value it refers to.
 */
package unnamed;

import java.io.Serializable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ErrorValues")
public class ErrorValue implements Serializable {
    private static final Log log = Log.getLog(ErrorValue.class);

    private ErrorCode code;
    private String value;

    public ErrorValue(ErrorCode code, String value) {
        this.code = code;
        this.value = value;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * Joins value and code id with an underscore, e.g. value "email" and id 3 give "email_3"; a
     * null code throws here.
     */
    @Override
    public String toString() {
        return value + "_" + code.getId();
    }
}
