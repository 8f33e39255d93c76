/*
 * Builds full address suggestions by joining a fixed prefix with domain names and serves them to
 * an autocomplete dropdown. The constructor gathers the domains once, in this order: enabled
 * mutable domains, stable domains, the service's default domain, then domain entries from an XML
 * resource, with duplicates dropped. The full list stays in allSuggestions, and suggestions holds
 * what is shown now. The filter matches typed text against the full list, trims the matches to a
 * limit and swaps them into suggestions, which getCount, getItem and getView read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.pelraro.amigo.R;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DomainSuggestionsAdapter")
public class DomainSuggestionsAdapter extends ArrayAdapter {
    private static final Log log = Log.getLog(DomainSuggestionsAdapter.class);
    private final Context context;
    private final String prefix;
    private final EmailServiceResources.MailServiceResources serviceResources;
    private final ContextThemeWrapper themedContext;
    /**
     * Full deduplicated list built in the constructor. The filter always starts from it, so an
     * earlier search never narrows a later one.
     */
    private final List<String> allSuggestions;
    private final StringBuilder builder;
    /**
     * Largest number of suggestions the filter publishes: the count of enabled mutable domains
     * plus five, so two enabled domains give 7.
     */
    private final int suggestionLimit;
    private String tag;
    private Filter filter;
    private List<String> suggestions;

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    public DomainSuggestionsAdapter(Context context, String prefix, EmailServiceResources.MailServiceResources serviceResources) {
        // The superclass gets no items; getCount and getItem are overridden to read suggestions
        // instead.
        super(context, android.R.layout.simple_spinner_dropdown_item);
        this.context = context;
        this.prefix = prefix;
        this.serviceResources = serviceResources;
        themedContext = new ContextThemeWrapper(this.context, R.style.LoginTheme);
        builder = new StringBuilder();
        final Pair<Integer, List<String>> loaded = loadSuggestions();
        suggestions = loaded.second;
        suggestionLimit = loaded.first;
        allSuggestions = Collections.unmodifiableList(suggestions);
        tag = this.context.getResources().getString(R.string.test_domain_suggestions_tag);
    }

    /**
     * Adds the name attribute of each start tag named domain to the set begun by
     * collectDefaultDomains. Reading stops at the end of the document or once the set holds 100
     * entries, so XML domains only fill the room left by earlier sources. A parse or read error is
     * logged, and the domains gathered so far are still returned.
     */
    private Pair<Integer, List<String>> loadSuggestions() {
        final Pair<Integer, Set<String>> collected = collectDefaultDomains();
        final Set<String> defaultDomains = collected.second;
        final XmlResourceParser xml = context.getResources().getXml(R.xml.domain_suggests);
        try {
            while (xml.getEventType() != XmlPullParser.END_DOCUMENT &&
                    defaultDomains.size() < 100) {
                if (xml.getEventType() == XmlResourceParser.START_TAG) {
                    final String domainValue = xml.getName();
                    log.d("tag value = " + domainValue);
                    String tag = xml.getAttributeValue(null, "name");
                    if (domainValue.equals("domain")) {
                        addDomain(tag, defaultDomains);
                    }
                }
                xml.next();
            }
        } catch (XmlPullParserException | IOException e) {
            log.d("error", e);
        } finally {
            if (xml != null) {
                xml.close();
            }
        }
        // The list keeps the set's insertion order, which is the order shown when nothing is
        // filtered.
        final ArrayList<String> list = new ArrayList<>(defaultDomains);
        return new Pair<>(collected.first, list);
    }

    private Pair<Integer, Set<String>> collectDefaultDomains() {
        final Pair<Integer, Set<String>> collected = collectStableDomains();
        // Added after the stable domains. If the default domain is already there, it keeps its
        // earlier position and is not repeated.
        addDomain(serviceResources.getDefaultDomain(), collected.second);
        return collected;
    }

    @SuppressWarnings("unchecked")
    private Pair<Integer, Set<String>> collectStableDomains() {
        final List stableDomains = Arrays.asList(context.getResources().getStringArray(serviceResources.getAdditionalStableDomains()));
        final LinkedHashSet<String> set = new LinkedHashSet<>();
        final List<String> enabledMutableDomains = getEnabledMutableDomains();
        for (String domain : enabledMutableDomains) {
            addDomain(domain, set);
        }
        for (String domain : (List<String>) stableDomains) {
            addDomain(domain, set);
        }
        // The limit counts only enabled mutable domains plus five extra slots, so three enabled
        // domains give a limit of 8.
        return new Pair<>(enabledMutableDomains.size() + 5, set);
    }

    /**
     * Keeps only the mutable domains whose boolean preference of the same name is true. A missing
     * preference counts as false.
     */
    private List<String> getEnabledMutableDomains() {
        final String[] mutableDomains = context.getResources().getStringArray(serviceResources.getAdditionalMutableDomains());
        final List<String> result = new ArrayList<>(mutableDomains.length);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (String mutableDomain : mutableDomains) {
            if (prefs.getBoolean(mutableDomain, false)) {
                result.add(mutableDomain);
            }
        }
        return result;
    }

    private void addDomain(String domain, Set<String> set) {
        set.add(builder.append(prefix).append(domain).toString());
        builder.setLength(0);
    }

    public String getSuggestion(int index) {
        return suggestions.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given. Otherwise it inflates the platform dropdown row
        // through the LoginTheme wrapper so the row takes that theme.
        final View tmp = (convertView == null) ? LayoutInflater.from(themedContext).inflate(android.R.layout.simple_spinner_dropdown_item, null)
                : convertView;
        // Each row is tagged with a string resource. The root view is cast to TextView, so the row
        // layout's root must be one.
        tmp.setTag(tag);
        ((TextView) tmp).setText(getSuggestion(position));
        ((TextView) tmp).setEllipsize(TextUtils.TruncateAt.MIDDLE);
        return tmp;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SuggestionFilter();
        }
        return filter;
    }

    class SuggestionFilter extends Filter {
        private SuggestionFilter() {
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new FilterResults();
            final ArrayList<String> modelData = new ArrayList<>(allSuggestions);

            // Null or empty input publishes the first suggestionLimit entries of the full list.
            if (constraint == null || constraint.length() == 0) {
                final List<String> list = new ArrayList<>(modelData);
                trimToLimit(list);
                results.values = list;
                results.count = list.size();
            } else {
                final String fuzzyConstraint = constraint.toString().toLowerCase();
                final ArrayList<String> tmpModelData = new ArrayList<>(modelData);
                final int count = tmpModelData.size();
                final List<String> domainList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    final String value = tmpModelData.get(i);
                    final String valueLowCase = value.toLowerCase();
                    if (!valueLowCase.startsWith(fuzzyConstraint)) {
                        for (String word : valueLowCase.split(" ")) {
                            if (word.startsWith(fuzzyConstraint)) {
                                domainList.add(value);
                                break;
                            }
                        }
                    } else {
                        domainList.add(value);
                    }
                }
                trimToLimit(domainList);
                results.values = domainList;
                results.count = domainList.size();
            }
            return results;
        }

        /**
         * Keeps the first suggestionLimit items in list order, so 12 matches with a limit of 7
         * leave the first seven. The sublist comes from a copy, because clearing list would
         * otherwise empty the view that backs values.
         */
        private void trimToLimit(List<String> list) {
            if (list.size() > suggestionLimit) {
                final List<String> values = new ArrayList<>(list).subList(0, suggestionLimit);
                list.clear();
                list.addAll(values);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The published list becomes the shown list. An empty result invalidates the data set
            // instead of reporting a change.
            suggestions = (List<String>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
