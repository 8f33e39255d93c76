/*
 * Base for rules that report which characters of a value match a regex. findChars collects those
 * characters and names spaces with a localized word. CharsListMessage turns the list into one
 * readable error sentence.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.amigo.R;
import ru.pelraro.util.log.Log;

public abstract class CharacterSetRule extends Validator<String> {

    protected final String spaceName;

    protected CharacterSetRule(Context context) {
        this.spaceName = context.getString(R.string.space);
    }

    public String getSpaceName() {
        return spaceName;
    }

    /**
     * Walks every match and every char in it, keeping each distinct symbol once in first-seen
     * order; e.g. pattern "[^a-z]" on "a b!!" gives [space name, "!"].
     */
    protected List<String> findChars(String pattern, String value) {
        Matcher m = Pattern.compile(pattern).matcher(value);
        List<String> result = new ArrayList<String>();
        while (m.find()) {
            for (char ch : m.group(0).toCharArray()) {
                String symbol;
                if (ch == ' ') {
                    symbol = getSpaceName();
                } else {
                    symbol = String.valueOf(ch);
                }
                if (!result.contains(symbol)) {
                    result.add(symbol);
                }
            }
        }
        return result;
    }

    public static class CharsListMessage extends MessageErrorResult {

        private final Log log = Log.getLog(CharsListMessage.class);

        List<String> chars;

        CharsListMessage(int messageResId, List<String> charsList) {
            super(messageResId);
            // An empty list would make getMessage fail on subList(0, -1), so it is refused up
            // front.
            if (charsList.isEmpty()) {
                throw new IllegalArgumentException("charsList must be not empty");
            }
            this.chars = charsList;
        }

        @Override
        public String getMessage(Context context) {
            // One char gives "message x"; three give "message a, b and c", with the last char
            // joined by the localized "and" string.
            if (chars.size() == 1) {
                return super.getMessage(context) + " " + chars.get(0);
            } else {
                return super.getMessage(context) + " " +
                        TextUtils.join(", ", chars.subList(0, chars.size() - 1)) + " " +
                        context.getString(R.string.and) + " " + chars.get(chars.size() - 1);
            }
        }
    }
}
