/*
 * Declares how a collection view creates and binds item views by type, with a container variant
 * that also builds group containers. bindView receives both the position and a dataIndex, so the
 * two can differ.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.amigo.customviews.CollectionView;

public interface ViewFactory {
    public View createView(Context context, int type, ViewGroup parent);

    public void bindView(Context context, View view, int type, int position, int dataIndex, Object data);

    public void bindWithText(Context context, View view, int position, String text, Object data);

    public View createEmptyView(Context context, int type, ViewGroup parent);

    public interface ContainerViewFactory extends ViewFactory {
        public ViewGroup createContainer(Context context, int type, CollectionView.InventoryGroup container, ViewGroup parent);
    }
}
