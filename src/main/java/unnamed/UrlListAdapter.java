/*
 * Lists Permission entries by origin, each with a delete button. A tap on the button is passed to
 * the listener with the row view and the item's position; the listener does the removal.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.pelraro.amigo.R;

import java.util.ArrayList;

public class UrlListAdapter extends ArrayAdapter<PermissionTable.Permission> {

    /**
     * Called without a null check, so it must be non-null.
     */
    OnItemButtonClickListener itemClickListener;

   public UrlListAdapter(Context context,  ArrayList<PermissionTable.Permission> objects, OnItemButtonClickListener listener) {
       // Resource 0 is passed because getView inflates its own row layout.
       super(context, 0, objects);
       itemClickListener=listener;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder holder;
       if(convertView==null) {
           holder = new ViewHolder();
           convertView = LayoutInflater.from(getContext()).inflate(R.layout.listrow_url, parent, false);
           holder.urlText = (TextView) convertView.findViewById(R.id.url);
           holder.closeButton=(ImageButton) convertView.findViewById(R.id.delete_button);
           convertView.setTag(holder);
       }
       else holder = (ViewHolder)convertView.getTag();
       holder.urlText.setText(getItem(position).getOrigin());
       // The position is stored on the button because a recycled row moves between positions. It
       // is rewritten on every bind.
       holder.closeButton.setTag(position);
       holder.closeButton.setClickable(true);
       final View row=convertView;
       holder.closeButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The button disables itself on the first tap, so a double tap is reported only
               // once. The next bind makes it clickable again and sets a fresh listener.
               v.setOnClickListener(null);
               v.setClickable(false);
               itemClickListener.onItemButtonClick(row, (Integer)v.getTag());

           }
       });

       return convertView;
   }
    static class ViewHolder
    {
        TextView urlText;
        ImageButton closeButton;

        private ViewHolder() {}
    };

    public interface OnItemButtonClickListener {
        void onItemButtonClick(View item, int position);
    }
}
