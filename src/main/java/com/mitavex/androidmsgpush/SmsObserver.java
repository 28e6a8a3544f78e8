/*
 * Watches the SMS content provider and reports each newly seen unread inbox message to
 * MsgPushService as a sender name and body. The constructor records the newest unread message id
 * as a baseline, so messages already waiting are not reported. onChange reports unread rows with a
 * larger id and raises that baseline. Sender numbers are resolved to contact names where possible.
 * Callbacks run on the main looper, and the owner must pair register with unregister, as
 * MsgPushService does in onCreate and onDestroy.
 */
package com.mitavex.androidmsgpush;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class SmsObserver extends ContentObserver {

    private Context mContext;

    /**
     * Highest unread id already reported. It stays -1 when no unread message existed at
     * construction, so every unread message then counts as new.
     */
    private long mLastSmsId;

    private final Uri SMS_URI = Uri.parse("content://sms");

    public SmsObserver(Context context) {
        super(new Handler(Looper.getMainLooper()));
        mLastSmsId = -1;
        mContext = context;
        queryLastSmsId();
    }

    public void register() {
        mContext.getContentResolver().registerContentObserver(SMS_URI, true, this);
    }

    public void unregister() {
        mContext.getContentResolver().unregisterContentObserver(this);
    }

    @Override public void onChange(boolean selfChange) {
        Cursor cursor = null;

        try {
            cursor = mContext.getContentResolver()
                    .query(Uri.parse("content://sms/inbox"), new String[] {"_id", "address", "body"},
                            "read=?", new String[] { "0" }, "date desc");
            if (cursor != null) {
                // Rows are compared against a snapshot of the baseline, so raising mLastSmsId
                // inside the loop doesn't skip new rows that come later in date-desc order.
                // Example: with baseline 10 and rows 13 then 12, both are reported and the
                // baseline ends at 13.
                long lastSeenId = mLastSmsId;
                while (cursor.moveToNext()) {
                    long curId = cursor.getLong(0);
                    if (curId > lastSeenId) {
                        String phoneNumber = cursor.getString(1);
                        String sms = cursor.getString(2);
                        String name = queryDisplayName(mContext, phoneNumber);

                        // 将信息发送到JS层
                        MsgPushService.pushSMSMsg(mContext, name, sms);

                        mLastSmsId = Math.max(mLastSmsId, curId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @param context context
     * @param phone 手机号
     * @return 联系人名字
     */
    private static String queryDisplayName(Context context, String phone) {
        // Falls back to the phone number when no row has a name.
        String contactName = phone;
        Cursor cursor = null;
        try {

            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
            // PHONE_NUMBERS_EQUAL compares the stored number column with phone as phone numbers
            // rather than as exact strings.
            String selection = "PHONE_NUMBERS_EQUAL(data1 ,?,0) ";
            cursor = context.getContentResolver().query(uri, projection, selection, new String[] { phone }, null);
            if (cursor != null) {
                // 取第一个非空的联系人名字
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (!TextUtils.isEmpty(name)) {
                        contactName = name;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactName;
    }

    /**
     * Reads the newest unread message's id, using a limit 1 appended to the sort order. With no
     * unread message, or on an exception, mLastSmsId keeps its earlier value.
     */
    private void queryLastSmsId() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(SMS_URI, new String[] { "_id" }, "read == ?", new String[] { "0" },
                            "date desc limit 1");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mLastSmsId = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
