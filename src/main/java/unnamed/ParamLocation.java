/*
 * Uses reflection to turn the HttpParam-annotated fields of a request object into name-value
 * pairs, grouped by destination: GET or POST parameters, the URL, or headers to add or set. Each
 * public helper calls collectParams with one location. collectParams walks the request's class
 * hierarchy, keeps the fields whose annotation names that location, and lets the annotation's type
 * build pairs from the field's name and value.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public enum ParamLocation {
    GET, POST, URL, HEADER_ADD, HEADER_SET;

    public static <T> List<NameValuePair> urlParams(T request) {
        return ParamLocation.collectParams(request, ParamLocation.URL);
    }

    public static <T> List<NameValuePair> getParams(T request) {
        return ParamLocation.collectParams(request, ParamLocation.GET);
    }

    public static <T> List<NameValuePair> postParams(T request) {
        return ParamLocation.collectParams(request, ParamLocation.POST);
    }

    public static <T> List<NameValuePair> headerAddParams(T request) {
        return ParamLocation.collectParams(request, ParamLocation.HEADER_ADD);
    }

    public static <T> List<NameValuePair> headerSetParams(T request) {
        return ParamLocation.collectParams(request, ParamLocation.HEADER_SET);
    }

    private static <T> List<NameValuePair> collectParams(T request, ParamLocation locationFilter) {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        // A null request yields an empty list, not an exception.
        if (request != null) {
            final List<Field> fields = getAnnotatedFields(request);
            for (Field field : fields) {
                HttpParam annotation = field.getAnnotation(HttpParam.class);
                if (annotation.method() == locationFilter) {
                    result.addAll(buildParams(field, annotation, request, result.size()));
                }
            }
        }
        return result;
    }

    private static <T> List<Field> getAnnotatedFields(T request) {
        List<Field> fields = new ArrayList<Field>();
        Class<?> clazz = request.getClass();
        // Stops before Object, whose superclass is null, so fields from every declared class up
        // the chain are included, subclass fields first.
        while (clazz.getSuperclass() != null) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(HttpParam.class)) {
                    fields.add(field);
                }
            }
            clazz = clazz.getSuperclass();
        }
        return fields;
    }

    private static <T> List<NameValuePair> buildParams(Field field, HttpParam annotation, T request, int position) {
        // Lets field.get read private fields without an IllegalAccessException.
        field.setAccessible(true);
        final String name = getParamName(field, annotation);
        Object value = getFieldValue(field, annotation, request);
        final List<NameValuePair> valueParams = new ArrayList<NameValuePair>();
        // A null field value produces no pairs, so unset fields are left out of the request.
        if (value != null) {
            valueParams.addAll(annotation.type().buildParams(name, value));
        }
        return valueParams;
    }

    private static String getParamName(Field field, HttpParam annotation) {
        final String name = annotation.name();
        // An empty or null annotation name falls back to the Java field name.
        return TextUtils.isEmpty(name) ? field.getName() : name;
    }

    private static <T> Object getFieldValue(Field field, HttpParam annotation, T request) {
        try {
            // Encoded fields are read by invoking their getter; for a field named token, the
            // default getter is getToken. Plain fields are read directly. Reflection failures are
            // printed and turned into null, so the field is then skipped.
            return annotation.encoded() ? getGetterMethod(field, annotation.valueGetter(), true).invoke(request) : field.get(request);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Method getGetterMethod(final Field field, final String valueGetter, final boolean methodForEncodedRequired) {
        Method getterMethod = null;
        try {
            // getMethod finds only public methods, inherited ones included, and looks on the class
            // that declares the field, not on the request's runtime class.
            getterMethod = field.getDeclaringClass().getMethod(getGetterName(field, valueGetter));
        } catch (Exception e) {
            // When a getter is required, a missing one raises IllegalArgumentException; otherwise
            // this returns null.
            if (methodForEncodedRequired) {
                throw new IllegalArgumentException("Could not find appropriate get method for " + field);
            }
        }
        return getterMethod;
    }

    private static String getGetterName(final Field field, final String valueGetter) {
        return TextUtils.isEmpty(valueGetter) ? prefixName(field, "get") : valueGetter;
    }

    private static String prefixName(Field field, String p) {
        // Capitalises only the first letter: field userId with prefix get gives getUserId.
        return p + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
    }
}
