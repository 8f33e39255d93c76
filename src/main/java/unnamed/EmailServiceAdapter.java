package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.auth.EmailServiceChooserCallback;
import ru.pelraro.auth.EmailServiceResources;

/**
 * The chooser's providers, each row its logo (or its name, for one without) and a tap told to the
 * callback.
 */
public class EmailServiceAdapter extends BaseAdapter {
    private final List<EmailServiceResources.MailServiceResources> mServices;
    private final EmailServiceChooserCallback mCallback;

    public EmailServiceAdapter(List<EmailServiceResources.MailServiceResources> services, EmailServiceChooserCallback callback) {
        mServices = services;
        mCallback = callback;
    }

    public EmailServiceChooserCallback getCallback() {
        return mCallback;
    }

    @Override
    public int getCount() {
        return mServices.size();
    }

    @Override
    public EmailServiceResources.MailServiceResources getItem(int position) {
        return mServices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).showLogo() ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EmailServiceResources.MailServiceResources service = getItem(position);
        final View view;
        if (service.showLogo()) {
            ImageView logo = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            logo.setImageResource(service.getLogoResourceId());
            logo.setContentDescription(service.name());
            view = logo;
        } else {
            TextView name = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            name.setText(service.name());
            view = name;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onServiceClick(service, position);
            }
        });
        return view;
    }
}
