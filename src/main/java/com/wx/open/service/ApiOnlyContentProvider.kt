/*
 * Gives ContentProvider subclasses do-nothing defaults for every table operation. Queries, inserts
 * and type lookups return null, and updates and deletes report zero affected rows, so subclasses
 * need not implement the table interface.
 */
package com.wx.open.service

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

abstract class ApiOnlyContentProvider : ContentProvider() {
    /**
     * Returning true tells Android the provider loaded successfully; no setup runs here.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }
}
