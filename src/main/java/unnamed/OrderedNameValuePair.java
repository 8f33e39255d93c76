/*
 * A name/value pair that also carries a position, so repeated names such as list elements stay
 * distinct and sort by name and then by position. Equality and hashing use only the name and the
 * position, never the value. The two-argument constructor leaves the position at 0.
 */
package unnamed;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderedNameValuePair extends BasicNameValuePair implements Comparable<NameValuePair> {

    private int position;

    @Override
    public int compareTo(NameValuePair another) {
        return compareByPosition(another);
    }

    public OrderedNameValuePair(String name, String value, int position) {
        this(name, value);
        this.position = position;
    }

    public OrderedNameValuePair(String name, String value) {
        super(name, value);
    }

    /**
     * The value is ignored: ("a","x",0) equals ("a","y",0). A plain NameValuePair that is not an
     * OrderedNameValuePair is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else if (!(o instanceof NameValuePair)) {
            return false;
        }
        NameValuePair that = (NameValuePair) o;
        if (!getName().equals(that.getName())
                || !(that instanceof OrderedNameValuePair)) {
            return false;
        }
        return position == ((OrderedNameValuePair) that).getPosition();
    }

    @Override
    public int hashCode() {
        int result = getName().hashCode();
        result = 31 * result + position;
        return result;
    }

    @Override
    public String toString() {
        return getName() + "=" + getValue();
    }

    /**
     * Names are compared first; for equal names of two ordered pairs the difference of positions
     * decides, for example position 2 against position 0 gives 2.
     */
    public int compareByPosition(NameValuePair another) {
        int result = getName().compareTo(another.getName());
        if (result == 0 && another instanceof OrderedNameValuePair) {
            result = position - ((OrderedNameValuePair) another).getPosition();
        }
        return result;
    }

    public int getPosition() {
        return position;
    }
}
