/*
 * Shows a list of stored accounts, one row per account, and forwards taps on a row or on its
 * buttons to a listener that the host sets. Rows are inflated only when Android has none to
 * recycle. The looked-up child views are kept in a ViewHolder stored as the row's tag, so a
 * recycled row skips the view searches. Each bind fills the row from the account at that position
 * and replaces all three click handlers. Each handler reads the item again when it is clicked.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.amigo.R;

import java.util.ArrayList;

public class AccountAdapter extends ArrayAdapter<AuthManager.AccountInfo> {
    /**
     * Caches the row's child views so that a recycled row needs no findViewById calls; one holder
     * is created for each inflated row.
     */
    static class ViewHolder {
        public ImageView avatar;
        public TextView email;
        public TextView subtitle;
        public RelativeLayout row;
        public ImageButton removeButton;
        public ImageButton loginButton;
    }

    /**
     * Receives row, remove and login taps; null means taps are ignored. It can be set or replaced
     * after rows are bound, because the handlers read the field only when clicked.
     */
    AuthManager.AccountActionListener listener;

    public AccountAdapter(Context context, ArrayList<AuthManager.AccountInfo> suggests) {
        // The resource id is 0 because getView inflates its own layout rather than relying on
        // ArrayAdapter's default text row.
        super(context, 0, suggests);
    }

    public void setListener(AuthManager.AccountActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With no items there is nothing to bind, so the incoming view is passed back as it is.
        if(getCount() == 0) {
            return convertView;
        }

        ViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the attach flag has no effect, so the row is returned detached and
            // the list adds it itself.
            convertView = inflater.inflate(R.layout.account_row, null, true);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.email = (TextView) convertView.findViewById(R.id.email);
            viewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            viewHolder.row = (RelativeLayout) convertView.findViewById(R.id.row);
            viewHolder.removeButton = (ImageButton) convertView.findViewById(R.id.removeButton);
            viewHolder.loginButton = (ImageButton) convertView.findViewById(R.id.loginButton);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row was built in the branch above, so its tag always holds a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(position < getCount()) {
            AuthManager.AccountInfo acc = getItem(position);

            viewHolder.email.setText(acc.getEmail());

            // Subtitle and avatar are set to GONE rather than left as they are, so a recycled row
            // never keeps another account's name or picture.
            if(acc.getDisplayName() != null) {
                viewHolder.subtitle.setText(acc.getDisplayName());
                viewHolder.subtitle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.subtitle.setVisibility(View.GONE);
            }

            if(acc.getAvatar() != null) {
                viewHolder.avatar.setImageBitmap(acc.getAvatar());
                viewHolder.avatar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.avatar.setVisibility(View.GONE);
            }

            // Only the selected account, the one matching the current login, shows the login
            // button.
            if(acc.isSelected()) {
                viewHolder.loginButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.loginButton.setVisibility(View.GONE);
            }

            viewHolder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        // getItem runs when the row is clicked, not when it is bound, so the
                        // listener gets whatever item sits at this position at that moment.
                        listener.onAccountClick(getItem(position));
                    }
                }
            });

            // The remove button is hidden on every bind, so its handler below only fires if other
            // code makes the button visible.
            viewHolder.removeButton.setVisibility(View.GONE);

            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onRemoveClick(getItem(position));
                    }
                }
            });

            viewHolder.loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onLoginClick(getItem(position));
                    }
                }
            });
        }

        return convertView;
    }
}
