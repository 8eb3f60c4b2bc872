/*
 * Declares a Room database for AuthenticationEntity, at schema version 1, with schema export
 * turned off.
 */
package com.oplus.shield.authcode.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import auth.AuthenticationEntity;

@Database(entities = {AuthenticationEntity.class}, version = 1, exportSchema = false)
public abstract class AuthenticationDb extends RoomDatabase {
}
