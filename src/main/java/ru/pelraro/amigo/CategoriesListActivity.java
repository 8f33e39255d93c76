/*
 * Lets the user choose which categories are starred and whether the category view is the home
 * screen. A DrawerCategories tree built from CategoriesStorage supplies the inventory that a
 * CollectionView shows through the adapter field: first-level categories appear as headers with a
 * check icon, and child categories as rows whose image toggles them. Every toggle goes through
 * toggleStarred, which refuses to clear the last starred category, sends analytics and refreshes
 * the list; after it the checked set is saved to storage. Leaving by back returns RESULT_OK with a
 * flag telling whether the home-view checkbox ended up different from its starting value.
 */
package ru.pelraro.amigo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cocosw.undobar.UndoBarController;

import ru.pelraro.amigo.base.ActionBarActivity;
import ru.pelraro.amigo.customviews.CollectionView;
import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.tapped.drawer.DrawerCategories;
import ru.pelraro.tapped.drawer.DrawerCategory;
import ru.pelraro.tapped.drawer.DrawerFirstLevelCategory;
import ru.pelraro.tapped.prefs.CategoriesStorage;
import ru.pelraro.tapped.prefs.MainPreferences;
import ru.pelraro.tapped.retrofit.model.Category;

import unnamed.AnalyticsTracker;
import unnamed.CollectionAdapter;

public class CategoriesListActivity extends ActionBarActivity {
    /**
     * Intent extra key under which finishWithResult returns resultChanged.
     */
    public static String needUpdateExtra = "NEED_UPDATE";

    CollectionView collectionView;
    DrawerCategories categories;
    CheckBox checkBox;
    /**
     * Home-view setting read at creation; resultChanged is computed by comparing the checkbox
     * against it.
     */
    boolean categoryHomeView;
    /**
     * True only while the checkbox differs from categoryHomeView, so toggling on and then off
     * returns it to false.
     */
    boolean resultChanged;

    CollectionAdapter adapter = new CollectionAdapter() {
        @Override
        public View newHeaderView(Context context, int index, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.view_category_header, null);
        }

        @Override
        public void bindHeaderView(Context context, View v, int groupIndex, String item, Object holder) {
            // The group index serves as the category id for both the storage lookup and the drawer
            // lookup; the title falls back to an empty string when the category or its name is
            // missing.
            final int categoryId = groupIndex;
            // A new holder is bound on each call.
            ViewHeaderHolder viewHeaderHolder = new ViewHeaderHolder(v);
            Category category = CategoriesStorage.getInstance().getCategoryById(groupIndex);
            DrawerCategory drawerCategory = categories.getItemWithId(categoryId);
            viewHeaderHolder.mTitleView.setText(category != null && category.getName() != null ? category.getName().toUpperCase() : "");

            viewHeaderHolder.mCheckCategoryImageView.setImageResource(drawerCategory.isStarred() ? R.drawable.ic_button_check_checked : R.drawable.ic_button_check);
            viewHeaderHolder.mCheckCategoryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleStarred(categoryId);
                    // The checked set is saved and the edit flag updated only while at least one
                    // category is visible, after toggleStarred has already changed and redrawn the
                    // tree.
                    if (categories.getVisibleCount() > 0) {
                        CategoriesStorage.getInstance().saveAddRemoveData(categories.getCheckedArray());
                        CategoriesStorage.getInstance().updateEdited(null);
                    }
                }
            });
        }

        @Override
        public View newItemView(Context context, int groupIndex, ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_category_item, parent, false);
        }

        @Override
        public void bindItemView(Context context, View v, int groupPosition, int childPosition, int index, Object holder) {
            // The flat index is used as the category id for both lookups.
            final int categoryId = index;

            ViewItemHolder viewItemHolder = new ViewItemHolder(v);
            Category category = CategoriesStorage.getInstance().getCategoryById(index);
            DrawerCategory drawerCategory = categories.getItemWithId(categoryId);

            // The placeholder is recoloured on each bind, and Glide is given null as the source
            // when the category is missing.
            viewItemHolder.mCategorySourceImageViewPlaceholder.setImageDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
            Glide.with(context).load(category != null ? category.getImage() : null).into(viewItemHolder.mCategorySourceImageView);
            viewItemHolder.mTitleView.setText(category != null && category.getName() != null ? category.getName().toUpperCase() : "");
            // INVISIBLE instead of GONE keeps the marker's space, so rows keep their layout when a
            // category is starred or cleared.
            viewItemHolder.mCheckerViewGroup.setVisibility(drawerCategory.isStarred() ? View.VISIBLE : View.INVISIBLE);

            viewItemHolder.mCategorySourceImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleStarred(categoryId);
                    if (categories.getVisibleCount() > 0) {
                        CategoriesStorage.getInstance().saveAddRemoveData(categories.getCheckedArray());
                        CategoriesStorage.getInstance().updateEdited(null);
                    }
                }
            });
        }
    };

    /**
     * Flips the starred state of the category with this id. Starring sends check events for it,
     * and for each id passed to the OnStared callback. Clearing sends uncheck events the same way,
     * but it is refused with an undo-bar message when isOnlyStarred reports this as the last
     * starred choice. In every case the roots are recomputed and the view refreshed, which redraws
     * the check icons and markers.
     */
    public void toggleStarred(final int id) {
        DrawerCategory drawerCategory = categories.getItemWithId(id);

        if (!drawerCategory.isStarred()) {
            AnalyticsTracker.getInstance().sendFlurryRnewsCategoryCheck(drawerCategory.getId());
            AnalyticsTracker.getInstance().sendGaRnewsCategoryCheck(drawerCategory.getId());
            drawerCategory.setStarred(true,
                    new DrawerCategory.OnStared() {
                        @Override
                        public void onStared(int catId) {
                            AnalyticsTracker.getInstance().sendFlurryRnewsCategoryCheck(catId);
                            AnalyticsTracker.getInstance().sendGaRnewsCategoryCheck(catId);
                        }
                    });
        } else {
            if (!isOnlyStarred(drawerCategory)) {
                AnalyticsTracker.getInstance().sendFlurryRnewsCategoryUncheck(drawerCategory.getId());
                AnalyticsTracker.getInstance().sendGaRnewsCategoryUncheck(drawerCategory.getId());
                drawerCategory.setStarred(false,
                        new DrawerCategory.OnStared() {
                            @Override
                            public void onStared(int catId) {
                                AnalyticsTracker.getInstance().sendFlurryRnewsCategoryUncheck(catId);
                                AnalyticsTracker.getInstance().sendGaRnewsCategoryUncheck(catId);
                            }
                        });
            } else {
                UndoBarController.show(this, ThisApplication.context.getResources().getString(R.string.category_must_be_at_least_1));
            }
        }
        categories.updateRoots();
        collectionView.refresh();
    }

    public CategoriesListActivity() {
        super(R.layout.activity_category);
    }

    /**
     * Receives the result of the storage update started in onCreate: new data rebuilds the tree
     * and the shown inventory, while an error only redraws the current inventory.
     */
    CategoriesStorage.UpdateListener updateListener = new CategoriesStorage.UpdateListener() {
        @Override
        public void onUpdated(boolean isNotNull) {
            categories.init(CategoriesStorage.getInstance().getCategories());
            collectionView.updateInventory(categories.getInventory());
        }

        @Override
        public void onError() {
            collectionView.refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.category));
        // Captured once so that later checkbox changes can be compared against the value at entry.
        categoryHomeView = MainPreferences.getInstance().isCategoryHomeView();
        resultChanged = false;

        collectionView = (CollectionView) findViewById(R.id.collection_view);
        View categoryHeader = LayoutInflater.from(this).inflate(R.layout.view_category_custom_header, null);
        collectionView.addHeaderView(categoryHeader);
        collectionView.collapseGroups(); //Группы свёрнуты
        collectionView.setCollectionAdapter(adapter);

        // The tree is filled from the stored categories before the update is requested, because
        // the update listener reads categories.
        categories = new DrawerCategories();
        categories.init(CategoriesStorage.getInstance().getCategories());
        CategoriesStorage.getInstance().update(updateListener);

        collectionView.updateInventory(categories.getInventory());
        // The checkbox belongs to the custom header added to the list, so it is looked up in that
        // header and not in the activity layout.
        checkBox = (CheckBox) categoryHeader.findViewById(R.id.checkbox);
        checkBox.setChecked(MainPreferences.getInstance().isCategoryHomeView());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is written to preferences at once, the caller's flag is derived by
                // comparing with the entry value, and an enable or disable event is sent.
                MainPreferences.getInstance().putCategoryHomeView(isChecked);
                resultChanged = isChecked != categoryHomeView;

                if (isChecked) {
                    AnalyticsTracker.getInstance().sendFlurryRnewsStartEnable();
                    AnalyticsTracker.getInstance().sendGaRnewsStartEnable();
                } else {
                    AnalyticsTracker.getInstance().sendFlurryRnewsStartDisable();
                    AnalyticsTracker.getInstance().sendGaRnewsStartDisable();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        getTracker().sendScreenCategories();
    }

    /**
     * Tells whether clearing this category would leave nothing starred. For a first-level category
     * it is true when no other first-level category is starred. For a child it counts the starred
     * first-level parents and, until the parent holding this child has been scanned, their starred
     * children; the result is true only when each count is exactly 1. Example: one starred parent
     * whose child A is starred and child B is not gives counts 1 and 1 for A, so A cannot be
     * cleared. A second starred parent raises the first count to 2 and gives false.
     */
    public boolean isOnlyStarred(DrawerCategory drawerCategory) {
        if (drawerCategory instanceof DrawerFirstLevelCategory) {
            for (DrawerFirstLevelCategory firstLevelCategory : categories) {
                if (firstLevelCategory.isStarred() && firstLevelCategory.getId() != drawerCategory.getId())
                    return false;
            }

            return true;
        }

        int starredCatCount = 0;
        int starredDrawerCatCount = 0;
        boolean current = false;
        for (DrawerFirstLevelCategory firstLevelCategory : categories) {
            if (firstLevelCategory.isStarred()) {
                starredCatCount++;
                // Once the child is found, later parents still add to starredCatCount, but their
                // children are no longer counted.
                if (!current) {
                    for (int i = 0; i < firstLevelCategory.getSize(); i++) {
                        if (firstLevelCategory.getItem(i).isStarred()) {
                            starredDrawerCatCount++;
                            if (firstLevelCategory.getItem(i).getId() == drawerCategory.getId())
                                current = true;
                        }
                    }
                }
            }
        }

        return starredCatCount == 1 && starredDrawerCatCount == 1;
    }

    @Override
    public void onBackPressed() {
        // Back always goes through finishWithResult, so the caller receives the NEED_UPDATE extra.
        finishWithResult(new Intent());
    }

    /**
     * Attaches resultChanged to the given intent, sets it as an OK result, then lets the default
     * back handling close the screen.
     */
    public void finishWithResult(Intent intent) {
        intent.putExtra(needUpdateExtra, resultChanged);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Holder for one category row; ButterKnife fills its fields from the annotated ids when it is
     * constructed.
     */
    public class ViewItemHolder {
        @Bind(R.id.category_source_check_viewgroup)
        ViewGroup mCheckerViewGroup;
        @Bind(R.id.title)
        TextView mTitleView;
        @Bind(R.id.categorySourceImageView)
        ImageView mCategorySourceImageView;
        @Bind(R.id.source_category_image_for_placeholder)
        ImageView mCategorySourceImageViewPlaceholder;

        public ViewItemHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Holder for one first-level header, filled by ButterKnife from the annotated ids on
     * construction.
     */
    public class ViewHeaderHolder {
        @Bind(R.id.title)
        TextView mTitleView;
        @Bind(R.id.category_check_imageview)
        ImageView mCheckCategoryImageView;

        public ViewHeaderHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
