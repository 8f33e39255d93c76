/*
 * Renders at most maxCount rows of SuggestController's shared results list. The icon, favicon
 * badge and second line depend on the suggestion type: 0 site, 2 favorited, 3 history, and
 * anything else a search query, shown as music or plain. Row views are reused through a ViewHolder
 * kept in the view tag. Tapping a row's container calls onSuggestionSelected with the link for
 * site, favorited and history rows and with the title for query rows; AddressBar copies that value
 * into the field.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.amigo.R;

import java.util.ArrayList;

public class SuggestAdapter extends ArrayAdapter<SuggestController.Suggestion> {

  /**
   * Static, so changing it affects every adapter. getCount caps the row count at this value, so 10
   * results with maxCount 6 show 6 rows.
   */
  public static int maxCount = 6;

  SuggestController.SuggestListener listener;

  public SuggestAdapter(Context context, ArrayList<SuggestController.Suggestion> objects) {
    // Resource id 0 is never inflated, because getView builds its own rows. The list is the
    // controller's results object, so the controller's changes appear after notifyDataSetChanged.
    super(context, 0, objects);
  }

  public void setListener(SuggestController.SuggestListener listener) {
    this.listener = listener;
  }

  @Override
  public int getCount() {
    return (super.getCount() > maxCount) ? maxCount : super.getCount();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (getCount() == 0)
      return convertView;
    ViewHolder holder;
    if (convertView == null) {
      LayoutInflater inflater;
      inflater =
          (LayoutInflater) getContext().getSystemService(
              Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.suggest_item, null, true);

      holder = new ViewHolder();

      holder.icon = (ImageView) convertView.findViewById(R.id.icon);
      holder.badge = (ImageView) convertView.findViewById(R.id.suggest_favicon);

      holder.titleView = (TextView) convertView.findViewById(R.id.title);
      holder.urlView = (TextView) convertView.findViewById(R.id.url);
      holder.container = (RelativeLayout) convertView.findViewById(R.id.suggest_container);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    if (position < getCount()) {
      SuggestController.Suggestion s = getItem(position);
      holder.titleView.setText(s.getTitle());
      // Site rows show the decoded favicon badge and the link without its scheme, converted to
      // Unicode. With no title, that link becomes the title and the second line is hidden.
      if (s.getType() == 0) {
        holder.urlView.setText(UrlUtils.toUnicodeUrl(UrlUtils.stripScheme(s.getLink())));
        holder.icon.setImageResource(R.drawable.ic_suggest_site);
        holder.badge.setImageBitmap(s.getFaviconBitmap());
        holder.badge.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.GONE);
        holder.urlView.setVisibility(View.VISIBLE);
        if (s.getTitle() == null || s.getTitle().equals("")) {
          holder.titleView.setText(UrlUtils.toUnicodeUrl(UrlUtils.stripScheme(s.getLink())));
          holder.urlView.setVisibility(View.GONE);
        }
      } else if (s.getType() == 2) {
        holder.icon.setImageResource(R.drawable.ic_suggest_favorite);
        holder.urlView.setText(UrlUtils.stripScheme(s.getLink()));
        holder.badge.setVisibility(View.GONE);
        holder.icon.setVisibility(View.VISIBLE);
        // The second line is hidden when the link equals the title. With an empty title, the raw
        // link becomes the title instead.
        if (s.getLink().equals(s.getTitle())) {
          holder.urlView.setVisibility(View.GONE);
        } else {
          holder.urlView.setVisibility(View.VISIBLE);
        }
        if (s.getTitle() == null || s.getTitle().equals("")) {
          holder.titleView.setText(s.getLink());
          holder.urlView.setVisibility(View.GONE);
        }
      } else if (s.getType() == 3) {
        holder.icon.setImageResource(R.drawable.ic_suggest_history);
        holder.urlView.setText(UrlUtils.stripScheme(s.getLink()));
        holder.badge.setVisibility(View.GONE);
        holder.icon.setVisibility(View.VISIBLE);
        if (s.getLink().equals(s.getTitle())) {
          holder.urlView.setVisibility(View.GONE);
        } else {
          holder.urlView.setVisibility(View.VISIBLE);
        }
        // History rows differ from favorited rows only in using the link without its scheme when
        // they stand in for an empty title.
        if (s.getTitle() == null || s.getTitle().equals("")) {
          holder.titleView.setText(UrlUtils.stripScheme(s.getLink()));
          holder.urlView.setVisibility(View.GONE);
        }
      } else {
        // Query rows show only the title, with a music or search icon, and no second line or
        // badge.
        if (s.isMusic()) {
          holder.icon.setImageResource(R.drawable.ic_suggest_music);
          holder.icon.setVisibility(View.VISIBLE);
          holder.urlView.setVisibility(View.GONE);
          holder.badge.setVisibility(View.GONE);
        } else {
          holder.icon.setImageResource(R.drawable.ic_suggest_search);
          holder.icon.setVisibility(View.VISIBLE);
          holder.urlView.setVisibility(View.GONE);
          holder.badge.setVisibility(View.GONE);
        }
      }
      // The click listener is set again on every bind because a reused view now shows a different
      // position. It reads getItem(position) when the tap happens.
      holder.container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            String titleToDeliver = "";
            // Query rows deliver their title as the text to search for. Site, favorited and
            // history rows deliver the link.
            if (getItem(position).getType() != 0
                && getItem(position).getType() != 2
                && getItem(position).getType() != 3) {
              titleToDeliver = getItem(position).getTitle();
            } else {
              titleToDeliver = getItem(position).getLink();
            }
            listener.onSuggestionSelected(titleToDeliver);
          }
        }
      });
    }
    return convertView;
  }

  static class ViewHolder {

    public ImageView icon;
    public ImageView badge;
    public TextView titleView;
    public TextView urlView;
    public RelativeLayout container;
  }
}
