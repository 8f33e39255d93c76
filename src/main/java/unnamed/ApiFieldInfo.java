package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read through reflection at runtime. Placed on types, and inherited by subclasses of an annotated
 * class.
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiFieldInfo {

    /**
     * Name of API field
     */
    String name();

    /**
     * Field minimum length
     */
    int minLength();

    /**
     * Field maximum length
     */
    int maxLength();
}
