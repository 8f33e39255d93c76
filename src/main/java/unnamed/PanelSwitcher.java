/*
 * Switches an activity's bottom area between two bar panels, where at most one is visible. Each
 * bar is inflated into its own container and its action button is wired to one of the listener's
 * two methods. The constructor inflates both bars and hides them. Later calls pick which one to
 * show, and reset re-inflates the bars without changing visibility.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import ru.pelraro.amigo.R;

public class PanelSwitcher {
    private RelativeLayout firstPanel;
    private RelativeLayout secondPanel;

    private PanelListener listener;

    private Context context;

    private RelativeLayout firstPanelButton;
    private RelativeLayout secondPanelButton;

    public PanelSwitcher(final Activity activity, final PanelListener listener) {
        this.context = activity;
        this.listener = listener;
        // Both containers must exist in the activity's current layout, since every later method
        // uses them without null checks.
        firstPanel =  (RelativeLayout) activity.findViewById(R.id.bottomPanel);
        secondPanel = (RelativeLayout) activity.findViewById(R.id.bottomPanel2);

        inflatePanels();
        hideAll();
    }

    public void reset() {
        inflatePanels();
    }

    private void inflatePanels() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Clearing first keeps reset from stacking a second bar over the old one.
        firstPanel.removeAllViews();
        View fv = inflater.inflate(R.layout.bottom_bar ,null);
        firstPanel.addView(fv, params);

        secondPanel.removeAllViews();
        View sv = inflater.inflate(R.layout.bottom_bar_number ,null);
        secondPanel.addView(sv, params);

        secondPanelButton = (RelativeLayout) secondPanel.findViewById(R.id.bottomAction);
        secondPanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called directly, so it must be non-null.
                listener.onPrimaryAction();
            }
        });

        firstPanelButton = (RelativeLayout) firstPanel.findViewById(R.id.bottomActionList);
        firstPanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSecondaryAction();
            }
        });
    }

    public void showPanel(int id) {
        // Only ids 0 and 1 are handled; any other id leaves visibility unchanged.
        switch(id){
            case 0:
                showFirstPanel();
                break;
            case 1:
                showSecondPanel();
                break;
        }
    }

    public void showFirstPanel() {
        firstPanel.setVisibility(View.VISIBLE);
        secondPanel.setVisibility(View.GONE);
    }

    public void showSecondPanel() {
        firstPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.VISIBLE);
    }

    public void hideAll() {
        firstPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);
    }

    public boolean isPanelVisible() {
        return firstPanel.getVisibility() == View.VISIBLE || secondPanel.getVisibility() == View.VISIBLE;
    }

    public interface PanelListener {
        public void onPrimaryAction();
        public void onSecondaryAction();
    }
}
