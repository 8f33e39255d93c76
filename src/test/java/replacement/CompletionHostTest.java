package replacement;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import ru.pelraro.amigo.HostedTest;
import ru.pelraro.amigo.HttpTransport;

/**
 * The completion host of the server replacement, asked through the app's own HttpTransport at the URL
 * that SuggestController calls (https://completion.example/query?q=...): the hosts file and the
 * trusted certificate bring the request to the server, which answers the words of its list that start
 * with the typed text.
 */
public class CompletionHostTest extends HostedTest {

    @Test
    public void typedPrefixesGetTheirWords() throws Exception {
        ReplacementServer.start();
        assertEquals(Arrays.asList("погода", "почта", "поезд", "поиск", "покупки"), suggest("по"));
        assertEquals(Arrays.asList("wiki", "wikipedia", "window", "windows", "winter"), suggest("Wi"));
        assertEquals(Arrays.asList(), suggest("zz"));
    }

    /** What SuggestController reads from the answer: the "lite" items' texts, after terms.query echoes the text. */
    private static List<String> suggest(String typed) throws Exception {
        JSONObject json = new JSONObject(HttpTransport.readBody(HttpTransport.doGet(
                "https://completion.example/query?q=" + URLEncoder.encode(typed, "utf-8"), null, null)));
        assertEquals(typed, json.getJSONObject("terms").getString("query"));
        json.getString("qid");
        assertEquals(0, json.getJSONArray("sites").length());
        List<String> words = new ArrayList<>();
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            assertEquals("lite", items.getJSONObject(i).getString("type"));
            words.add(items.getJSONObject(i).getString("text"));
        }
        return words;
    }
}
