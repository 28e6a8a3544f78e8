/*
 * Fakes the phone around the app for Robolectric tests: which app's task is in front, and two
 * content providers for SMS and contacts. Tests call setUpProviders first, which registers
 * Providers under both authorities and clears the static list and map that addContact and
 * receiveSms then fill. The app's queries read that state through Providers.query. receiveSms also
 * sends a change notice on the inbox URI, so observers of it react as they would to a new message.
 */
package com.lanriren.yshealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone around the app: its task list, and its SMS inbox and contacts as content providers.
 */
public class Phone {

  /**
   * Replaces the whole task list with one task whose top activity is packageName + ".Main", so
   * code that reads the running tasks sees that package in front.
   */
  public static void showOnTop(String packageName) {
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    task.topActivity = new ComponentName(packageName, packageName + ".Main");
    shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
  }

  /** Sets up the SMS and contacts providers, empty. */
  public static void setUpProviders() {
    Robolectric.setupContentProvider(Providers.class, "sms");
    Robolectric.setupContentProvider(Providers.class, "com.android.contacts");
    // The list and map are static and outlive each test, so they are cleared here; otherwise rows
    // from an earlier test would show up.
    Providers.unreadSms.clear();
    Providers.contacts.clear();
  }

  public static void addContact(String number, String name) {
    Providers.contacts.put(number, name);
  }

  /** A new unread SMS in the inbox, and the provider's change notice. */
  public static void receiveSms(String address, String body) {
    // Inserting at index 0 keeps the list newest first. The id is the count after adding, so ids
    // run 1, 2, 3 in arrival order and the newest has the highest. Rows are {id, address, body}.
    Providers.unreadSms.add(0, new Object[] {Providers.unreadSms.size() + 1L, address, body});
    RuntimeEnvironment.getApplication().getContentResolver()
        .notifyChange(Uri.parse("content://sms/inbox"), null);
  }

  /** Answers the app's queries: unread SMS newest first, and a contact's name by number. */
  public static class Providers extends ContentProvider {

    static final List<Object[]> unreadSms = new ArrayList<>();
    static final Map<String, String> contacts = new HashMap<>();

    @Override public Cursor query(Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) {
      MatrixCursor cursor = new MatrixCursor(projection);
      if (uri.getAuthority().equals("sms")) {
        for (Object[] sms : unreadSms) {
          // A one-column projection gets only the id. Any other projection must have exactly three
          // columns, id, address and body in that order, or MatrixCursor rejects the row.
          cursor.addRow(projection.length == 1 ? new Object[] {sms[0]} : sms);
        }
      } else {
        // A phone_lookup URI carries the number as its last path segment; any other contacts query
        // must pass it as the first selection argument.
        String number = uri.getPath().startsWith("/phone_lookup")
            ? uri.getLastPathSegment() : selectionArgs[0];
        if (contacts.containsKey(number)) {
          // One value, the name, so the projection must have exactly one column. An unknown number
          // gives an empty cursor.
          cursor.addRow(new Object[] {contacts.get(number)});
        }
      }
      return cursor;
    }

    @Override public boolean onCreate() {
      return true;
    }

    @Override public String getType(Uri uri) {
      return null;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection,
        String[] selectionArgs) {
      return 0;
    }
  }
}
