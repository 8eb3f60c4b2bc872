package app.listener.items;

import java.util.ArrayList;
import java.util.HashMap;

import media.MediaItem;

/**
 * Receives lists of items grouped by a string key
 */
public interface GroupedItemsListener extends ItemsSource, ItemsObserver {
    /**
     * Set grouped item data
     */
    void setGroupedItems(HashMap<String, ArrayList<MediaItem>> menuDataList);
}
