/*
 * Defines a runtime annotation for fields and the ParamType enum, whose constants turn one field
 * value into a list of HTTP name/value pairs. STRING makes a single pair. COLLECTION makes one
 * pair per array or collection element, all under the field name and numbered by index.
 * COMPLEX_OBJECT makes one pair per Map entry, keyed by the entry's key, or takes the pairs a
 * QueryParamsSource supplies. The other attributes give the parameter's location (GET by default),
 * type (STRING by default), name, encoded flag and value getter.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface HttpParam {

    public enum ParamType {
        STRING {
            @Override
            public List<NameValuePair> buildParams(String fieldName, Object fieldValue) {
                List<NameValuePair> result = new ArrayList<NameValuePair>();
                // String.valueOf maps a null field value to the text "null", so a null value still
                // yields exactly one pair.
                result.add(new OrderedNameValuePair(fieldName, String.valueOf(fieldValue)));
                return result;
            }
        },
        COLLECTION {
            @Override
            public List<NameValuePair> buildParams(String fieldName, Object fieldValue) {
                // fieldValue must be non-null, since getClass() is called on it; any value that is
                // neither an array nor a Collection fails the cast below with ClassCastException.
                if (fieldValue.getClass().isArray()) {
                    return buildArrayParams(fieldName, fieldValue);
                } else {
                    return buildCollectionParams(fieldName, (Collection<?>) fieldValue);
                }
            }

            private List<NameValuePair> buildArrayParams(String fieldName, Object fieldValue) {
                List<NameValuePair> result = new ArrayList<NameValuePair>();
                // Array.getLength and Array.get let primitive arrays such as int[] work as well as
                // object arrays.
                final int pos = Array.getLength(fieldValue);
                for (int i = 0; i < pos; i++) {
                    String value = String.valueOf(Array.get(fieldValue, i));
                    // The index becomes the pair's position, which keeps repeated names distinct;
                    // for example, {"a","b"} under "ids" gives ids=a at 0 and ids=b at 1.
                    result.add(new OrderedNameValuePair(fieldName, value, i));
                }
                return result;
            }

            private List<NameValuePair> buildCollectionParams(String fieldName, Collection<?> fieldValue) {
                List<NameValuePair> result = new ArrayList<NameValuePair>();
                int i = 0;
                for (Object item : fieldValue) {
                    // Positions follow the collection's iteration order, so an unordered Set gives
                    // no fixed numbering.
                    result.add(new OrderedNameValuePair(fieldName, String.valueOf(item), i++));
                }
                return result;
            }

        },
        COMPLEX_OBJECT {
            @Override
            List<NameValuePair> buildParams(String fieldName, Object fieldValue) {
                List<NameValuePair> result = new ArrayList<NameValuePair>();
                // fieldName is not used by this constant, and a null value or any other type falls
                // through both checks to an empty list.
                if (fieldValue instanceof Map<?, ?>) {
                    Set<? extends Map.Entry<?, ?>> entrySet = ((Map<?, ?>) fieldValue).entrySet();
                    for (Map.Entry<?, ?> entry : entrySet) {
                        // Map entries get no position, so every entry has position 0 and they
                        // differ only by key.
                        result.add(new OrderedNameValuePair(String.valueOf(entry.getKey()),
                                String.valueOf(entry.getValue())));
                    }
                } else if (fieldValue instanceof QueryParamsSource) {
                    result.addAll(((QueryParamsSource) fieldValue).getParams());
                }
                return result;
            }

        },;

        /**
         * Package-private, so only code in this package can call it; each constant supplies its
         * own body.
         */
        abstract List<NameValuePair> buildParams(String fieldName, Object fieldValue);

    };

    public ParamLocation method() default ParamLocation.GET;

    public ParamType type() default ParamType.STRING;

    public String name() default "";

    public boolean encoded() default false;

    public String valueGetter() default "";
}
