package app.listener.items;

import java.util.HashMap;

import media.MediaItem;

/**
 * Receives items keyed by two nested string keys
 */
public interface NestedItemsListener extends ItemsSource, ItemsObserver {
    /**
     * Set nested item data
     */
    void setNestedItems(HashMap<String, HashMap<String, MediaItem>> menuDataList);
}
