/*
 * Holds the ordered media items and a current-item pointer that PlayerManager threads share,
 * guarded by this object's monitor. Reads clamp the pointer as they go, so it may briefly point
 * past the end. Mutations adjust the pointer so it keeps following the same item. They then call
 * notifyChanged outside the lock, which logs the list and invokes PlayerManager's onPlayStart
 * callback. Removing the current item during playback is handed to PlayerManager.stop.
 */
package com.quamerel.video.playback

import app.media.crypto.MediaUri
import logging.Diagnostics

/**
 * 播放列表：媒体项和当前指针。PlayerManager 的各线程都会读写，所有方法都加锁。
 * 每次列表变化后回调 PlayerManager 的 onPlayStart（列表已更新）。
 */
class Playlist(val playerManager: PlayerManager) {

    val items: MutableList<PlaylistItem> = ArrayList()

    /**
     * 到列表末尾后是否回到第一项
     */
    @Volatile
    var isLoopAll: Boolean = false

    /**
     * The index can go past the last item, for example after the last item is removed or on an
     * empty list; getCurrentIndex clamps it when it is read.
     */
    private var index: Int = 0

    /** 当前项下标；列表为空时为 -1。指针越过末尾时按列表循环回到 0，否则停在最后一项。 */
    @Synchronized
    fun getCurrentIndex(): Int {
        if (items.isEmpty()) return -1
        // Example: with 3 items and index 5, the index becomes 0 when looping all, otherwise 2.
        // The clamp writes back, so this getter can change state.
        if (index >= items.size) index = if (isLoopAll) 0 else items.size - 1
        if (index < 0) index = 0
        return index
    }

    @Synchronized
    fun isEmpty(): Boolean = items.isEmpty()

    @Synchronized
    fun getCurrentOrNull(): PlaylistItem? {
        val i = getCurrentIndex()
        return if (i < 0) null else items[i]
    }

    @Synchronized
    fun getCurrent(): PlaylistItem =
        getCurrentOrNull() ?: throw IllegalStateException("playlist is empty")

    @Synchronized
    fun indexOf(item: PlaylistItem): Int = items.indexOf(item)

    /**
     * True on the last item, and also on an empty list, since -1 >= -1.
     */
    @Synchronized
    fun isEndOfPlayList(): Boolean = getCurrentIndex() >= items.size - 1

    /**
     * Callers already hold the lock. Example: 3 items at index 2 gives 0 with isLoopAll set,
     * otherwise -1; an empty list gives -1.
     */
    private fun nextIndex(): Int {
        val i = getCurrentIndex()
        if (i < 0) return -1
        return when {
            i + 1 < items.size -> i + 1
            isLoopAll -> 0
            else -> -1
        }
    }

    /** 下一项（不移动指针） */
    @Synchronized
    fun getNextOrNull(): PlaylistItem? {
        val next = nextIndex()
        return if (next < 0) null else items[next]
    }

    /** 指针移到下一项并返回它；没有下一项时不动，返回 null */
    @Synchronized
    fun switchToNextOrNull(): PlaylistItem? {
        val next = nextIndex()
        if (next < 0) return null
        index = next
        return items[next]
    }

    @Synchronized
    fun setCurrent(position: Int): Boolean {
        // Out-of-range positions leave the pointer unchanged and return false; setCurrent never
        // calls notifyChanged, even on success.
        if (position < 0 || position >= items.size) return false
        index = position
        return true
    }

    @Synchronized
    fun setCurrentItem(item: PlaylistItem) {
        val i = items.indexOf(item)
        if (i >= 0) index = i
    }

    @Synchronized
    fun getMediaUris(): List<MediaUri?> = items.map { it.mediaUri }

    /**
     * The lock is released before notifyChanged, so the callback runs without holding this
     * monitor.
     */
    fun replacePlaylist(mediaUris: List<MediaUri>) {
        synchronized(this) {
            items.clear()
            mediaUris.mapTo(items) { PlaylistItem(it) }
            index = 0
        }
        notifyChanged()
    }

    fun addMedia(media: MediaUri) {
        synchronized(this) { items.add(PlaylistItem(media)) }
        notifyChanged()
    }

    fun insertMedia(position: Int, item: PlaylistItem) {
        synchronized(this) {
            // Out-of-range positions are clamped: -3 becomes 0, and 10 on a 4-item list becomes 4
            // (append). Inserting at or before the index moves the pointer up by one, so it stays
            // on the same item.
            val pos = position.coerceIn(0, items.size)
            // 插到当前项之前时指针跟着当前项走
            if (items.isNotEmpty() && pos <= index) index++
            items.add(pos, item)
        }
        notifyChanged()
    }

    fun addItemsAtPosition(position: Int, mediaUris: List<MediaUri>) {
        if (mediaUris.isEmpty()) return
        synchronized(this) {
            val pos = position.coerceIn(0, items.size)
            // Example: with the index at 2, inserting 3 items at position 1 moves the pointer to
            // 5, still on the same item.
            if (items.isNotEmpty() && pos <= index) index += mediaUris.size
            items.addAll(pos, mediaUris.map { PlaylistItem(it) })
        }
        notifyChanged()
    }

    fun moveItemPosition(from: Int, to: Int) {
        synchronized(this) {
            // Invalid or equal positions return from the whole method, so no notification is sent.
            if (from !in items.indices || to !in items.indices || from == to) return
            val current = getCurrentOrNull()
            items.add(to, items.removeAt(from))
            // The pointer is found again with indexOf after the move, so it follows the item that
            // was current.
            if (current != null) index = items.indexOf(current)
        }
        notifyChanged()
    }

    /**
     * 删除指定位置的媒体。正在播放的当前项先停止播放，停稳后再删除并播放下一项（PlaylistRemoveAction）。
     */
    fun removeMediaAt(position: Int) {
        val target: PlaylistItem
        synchronized(this) {
            if (position !in items.indices) {
                Diagnostics.logger.w("VP:Playlist", "removeMediaAt: invalid position $position")
                return
            }
            target = items[position]
            // Removing the current item during playback is deferred: stop receives a
            // PlaylistRemoveAction for the item, and this method returns without removing it or
            // notifying.
            if (position == getCurrentIndex() && playerManager.isPlaying()) {
                playerManager.stop("remove current item", PlaylistRemoveAction(this, target))
                return
            }
            items.removeAt(position)
            // Removing an item before the pointer moves the pointer back one. Removing the current
            // item leaves the index in place, so the following item becomes current, or
            // getCurrentIndex clamps the index if the removed item was last.
            if (position < index) index--
        }
        notifyChanged()
    }

    private fun notifyChanged() {
        // Takes the lock only to build the list text, then invokes onPlayStart outside it; nothing
        // is invoked when that callback is null.
        Diagnostics.logger.i("VP:Playlist", "[PlayListChanged] ${synchronized(this) { items.toString() }}")
        playerManager.getOnPlayStart()?.invoke()
    }
}
