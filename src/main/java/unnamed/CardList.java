/*
 * Keeps an in-memory grid of quick-access cells, each one empty, text or card, loaded from a local
 * database when first requested. Each stored row's type decides which Item subclass it becomes.
 * The replace methods swap an entry in place, so list positions stay stable. The reset and text
 * replacements also write the new state back through the same DAO.
 */
package unnamed;

import java.util.ArrayList;

import ru.pelraro.amigo.util.ThisApplication;

import unnamed.QuickAccessDao.QuickAccessItem;

public class CardList {
    private static CardList instance = null;
    private ArrayList<Item> items = null;
    private ItemChangedListener changeListener = null;

    /**
     * The type codes 0, 1 and 2 match the stored QuickAccessItem types read in the constructor.
     */
    public static class Item {
        private int type;
        public Item(int type) {
            this.type = type;
        }
        public int getType(){
            return type;
        }
    }

    public static class TextItem extends Item {
        private String text;
        private int value;

        public TextItem(QuickAccessItem item) {
            // A text cell takes the stored url as its text and the stored color as its value.
            this(item.getUrl(), item.getColor());
        }

        public TextItem(String text, int value) {
            super(1);
            this.text = text;
            this.value = value;
        }

        public String getText() {
            return text;
        }

        public int getValue() {
            return value;
        }
    }

    public static class EmptyItem extends Item {
        public EmptyItem(){
            super(0);
        }
    }

    public static class CardItem extends Item {
        private String title;
        private String subtitle;
        private int count;
        private boolean enabled;
        private String thumbnail;
        private int sortOrder;

        public CardItem(){
            super(2);
            this.enabled = true;
        }

        public CardItem(String title, String subtitle, int count) {
            super(2);
            this.title = title;
            this.subtitle = subtitle;
            this.count = count;
            this.enabled = true;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getCount() {
            return count;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public CardItem setEnabled(boolean flag) {
            enabled = flag;
            return this;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public CardItem setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public CardItem setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }
    }

    public CardList(){
        items = new ArrayList<CardList.Item>();

        QuickAccessDao dao = new QuickAccessDao(ThisApplication.context);
        dao.open();

        ArrayList<QuickAccessItem> quickItems = dao.getAllItems();

        // Closed straight after the read, because the later saves open their own DAO each time.
        dao.close();

        for(QuickAccessItem quickItem: quickItems) {
            switch(quickItem.getType()){
                case 0:
                    items.add(new EmptyItem());
                    break;
                case 1:
                    items.add(new TextItem(quickItem));
                    break;
                case 2:
                    // A card keeps the stored url as its thumbnail and reuses the stored color
                    // value as its sort order; rows with an unknown type are skipped, so the list
                    // can be shorter than the table.
                    items.add((new CardItem()).setThumbnail(quickItem.getUrl()).setSortOrder(quickItem.getColor()));
                    break;
            }
        }
    }

    public static CardList getInstance(){
        if(instance == null)
            instance = new CardList();

        return instance;
    }

    public ArrayList<Item> getItems() {
        // This is the live list, so changes made by callers affect the shared instance.
        return items;
    }

    public void resetItem(int index) {
        // Removing and inserting at the same index keeps the list size and every other position
        // unchanged; the index must already exist.
        items.remove(index);
        items.add(index, new EmptyItem());

        // Saves an empty record for this position; no change listener is notified on reset.
        QuickAccessItem quickItem = new QuickAccessItem(0, null, 0, index);

        saveItem(quickItem);
    }

    public void setChangeListener(ItemChangedListener listener) {
        this.changeListener = listener;
    }

    private void saveItem(QuickAccessItem quickItem) {
        QuickAccessDao dao = new QuickAccessDao(ThisApplication.context);
        dao.open();

        dao.updateItem(quickItem);

        dao.close();
    }

    public void replaceWithText(int index, String text, int color) {
        items.remove(index);
        items.add(index, new TextItem(text, color));

        QuickAccessItem quickItem = new QuickAccessItem(1, text, color, index);

        saveItem(quickItem);

        // Notified only after the database write has finished.
        if(changeListener != null) {
            changeListener.onItemChanged(index);
        }
    }

    public void replaceWithCard(int index, String title, String subtitle, int count) {
        // The entry at index must be a CardItem, otherwise the cast throws; its sort order and
        // thumbnail carry over to the new card, which starts disabled. Nothing is saved and no
        // listener is notified.
        CardItem item = (CardItem) items.remove(index);
        items.add(index, new CardItem(title, subtitle, count).setEnabled(false).setSortOrder(item.getSortOrder()).setThumbnail(item.getThumbnail()));
    }

    public static interface ItemChangedListener {
        public void onItemChanged(int index);
    }
}
