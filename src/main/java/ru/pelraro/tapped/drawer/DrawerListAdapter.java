/*
 * Backs the navigation drawer's two-level category list, showing only the categories that
 * DrawerCategories currently reports as visible. Each row is inflated from a first-level or a
 * second-level layout, chosen by the item's type. Tapping a first-level row toggles it open or
 * closed, refreshes the list and then scrolls so its children come into view. Tapping a star
 * toggles the category's starred state and reports the change to analytics, then has
 * DrawerCategories update its roots and refreshes the list. The user can't unstar the last starred
 * category; a notice is shown instead.
 */
package ru.pelraro.tapped.drawer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.cocosw.undobar.UndoBarController;

import ru.pelraro.amigo.R;
import ru.pelraro.amigo.util.ThisApplication;
import unnamed.AnalyticsTracker;

public class DrawerListAdapter extends BaseAdapter {

    /**
     * Iterated as first-level categories, and also answers the visible-count and visible-item
     * queries that every list method depends on.
     */
    DrawerCategories mCategories;

    /**
     * These are the values of DrawerCategory.getType(). They also serve as view-type ids, which is
     * why getViewTypeCount returns 2.
     */
    public static final int FIRST_LEVEL = 0;
    public static final int SECOND_LEVEL = 1;

    Context mContext;
    /**
     * Kept so the adapter can scroll the list after a first-level row is expanded.
     */
    ListView mListView;

    public DrawerListAdapter(Context context, ListView listView, DrawerCategories categories) {
        super();
        mContext = context;
        mListView = listView;
        mCategories = categories;
    }

    @Override
    public int getCount() {
        return mCategories.getVisibleCount();
    }

    @Override
    public DrawerCategory getItem(int position) {
        return mCategories.getVisibleItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final DrawerCategory item = getItem(position);

        final ViewHolderCategory categoryViewHolder;

        // A recycled view always has the layout for this item's type, because getItemViewType
        // separates the two layouts, so its tagged holder can be reused.
        if (view == null) {
            if (item.getType() == FIRST_LEVEL) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_first_level_button, viewGroup, false);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_second_level_button, viewGroup, false);
            }

            categoryViewHolder = new ViewHolderCategory(view);
            view.setTag(categoryViewHolder);
        } else {
            categoryViewHolder = (ViewHolderCategory) view.getTag();
        }

        final DrawerCategory category = mCategories.getVisibleItemAt(position);

        Glide.with(mContext).load(category.getUrl()).into(categoryViewHolder.mImageView);
        categoryViewHolder.mTextView.setText(category.getTitle());

        // Listeners are attached again on every bind so they capture this row's position, and they
        // read the category again when clicked.
        categoryViewHolder.mClickableRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DrawerCategory category = mCategories.getVisibleItemAt(position);
                if (category.getType() == FIRST_LEVEL) {
                    DrawerFirstLevelCategory firstLevelCategory = (DrawerFirstLevelCategory) category;
                    if (firstLevelCategory.isOpened()) {
                        firstLevelCategory.setOpened(false);
                    } else {
                        firstLevelCategory.setOpened(true);
                    }
                    notifyDataSetChanged();
                    // size is the category's child count, so position + size is the index of its
                    // last child. For example, a category at position 3 with 4 children scrolls to
                    // 7 unless 7 is already visible.
                    final int size = firstLevelCategory.getSize();
                    // Posted so the visibility check runs after the list has laid out the rows
                    // that notifyDataSetChanged changed.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListView.getLastVisiblePosition() < position + size) {
                                mListView.smoothScrollToPosition(position + size);

                            }
                        }
                    });
                }
            }
        });

        if(category.isStarred()){
            categoryViewHolder.mStarImageView.setImageResource(R.drawable.ic_selected_category_green);
        } else {
            categoryViewHolder.mStarImageView.setImageResource(R.drawable.ic_select_category_gray);
        }

        categoryViewHolder.mClickableStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DrawerCategory category = mCategories.getVisibleItemAt(position);
                if(category.isStarred()) {
                    // A refused unstar shows the notice and leaves the category starred.
                    if (!isLast(category)) {
                        category.setStarred(false, new DrawerCategory.OnStared() {
                            @Override
                            public void onStared(int id) {
                                AnalyticsTracker.getInstance().sendFlurryRnewsCategoryUncheck(id);
                                AnalyticsTracker.getInstance().sendGaRnewsCategoryUncheck(id);
                            }
                        });
                    } else {
                        UndoBarController.show((Activity) mContext, ThisApplication.context.getResources().getString(R.string.at_least_one_category));
                    }
                } else {
                    category.setStarred(true, new DrawerCategory.OnStared() {
                        @Override
                        public void onStared(int id) {
                            AnalyticsTracker.getInstance().sendFlurryRnewsCategoryCheck(id);
                            AnalyticsTracker.getInstance().sendGaRnewsCategoryCheck(id);
                        }
                    });
                }
                // Runs after every star tap, including a refused one, before the list is redrawn.
                mCategories.updateRoots();
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * For a first-level category, returns true when no other first-level category is starred. For
     * a second-level category, it counts starred first-level categories and their starred
     * children, and returns true only when both counts are 1. Children stop being counted after
     * the first root holding the tested id, but roots are still counted. For example, two starred
     * roots give 2 and return false, while one starred root with one starred child returns true.
     */
    public boolean isLast(DrawerCategory category){
        if(category instanceof DrawerFirstLevelCategory){
            for (DrawerFirstLevelCategory drawerCategory: mCategories){
                if(drawerCategory.isStarred() && drawerCategory.getId() != category.getId()){
                    return false;
                }
            }
            return true;
        } else {
            int firstLevelStared = 0;
            int secondLevelStared = 0;
            boolean catExist = false;
            for (DrawerFirstLevelCategory drawerCategory: mCategories){
                if(drawerCategory.isStarred()){
                    firstLevelStared++;
                    if(!catExist) {
                        for (int i = 0; i < drawerCategory.getSize(); i++) {
                            if (drawerCategory.getItem(i).isStarred()) {
                                secondLevelStared++;
                                if (drawerCategory.getItem(i).getId() == category.getId()) {
                                    catExist = true;
                                }
                            }
                        }
                    }
                }
            }
            if(firstLevelStared == 1 && secondLevelStared == 1){
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the layout choice in getView, since the recycling there depends on it.
        DrawerCategory c = mCategories.getVisibleItemAt(position);
        return c.getType();
    }

    public static class ViewHolderCategory {
        @InjectView(R.id.clickable_star)
        ViewGroup mClickableStar;
        @InjectView(R.id.star_image_view)
        ImageView mStarImageView;
        @InjectView(R.id.clickable_root)
        ViewGroup mClickableRoot;
        @InjectView(R.id.image)
        ImageView mImageView;
        @InjectView(R.id.title)
        TextView mTextView;

        public ViewHolderCategory(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
