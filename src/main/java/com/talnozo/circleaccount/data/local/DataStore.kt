/*
 * The delegate gives one Preferences DataStore, stored under the name circle_prefs, reachable from
 * any Context.
 */
package com.talnozo.circleaccount.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "circle_prefs")
