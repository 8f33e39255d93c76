package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to append path segments to API requests.
 * Inherited by subclasses of an annotated request.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiPath {
    /**
     * Segments are used in array order. For example, {"api", "v1", "user", "signup"} gives the
     * path api/v1/user/signup.
     */
    String[] segments();
}
