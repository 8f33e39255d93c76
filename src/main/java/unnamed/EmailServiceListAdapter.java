/*
 * Wraps an adapter that must be an EmailServiceAdapter, passing list calls through the wrapper and
 * exposing that adapter's chooser callback.
 */
package unnamed;

import android.widget.ListAdapter;

import ru.pelraro.auth.EmailServiceChooserCallback;

class EmailServiceListAdapter extends ListAdapterWrapper {
    private final EmailServiceAdapter serviceAdapter;

    public EmailServiceListAdapter(ListAdapter serviceAdapter) {
        super(serviceAdapter);
        this.serviceAdapter = (EmailServiceAdapter) serviceAdapter;
    }

    EmailServiceChooserCallback getServiceCallback() {
        return serviceAdapter.getCallback();
    }

}
