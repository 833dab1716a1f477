/*
 * Reads the phone's address book into a list of name and number pairs. It walks every contact,
 * queries that contact's phone rows by its id, reduces each number to its last 11 digits, and
 * drops any number already collected, so each number appears once with the first contact name
 * found for it. Numbers that are not all digits after stripping, or are shorter than 11 digits,
 * are skipped.
 */
package com.gartenix.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取手机通讯录的联系人
 */
@SuppressWarnings("ALL")
public class ContactUtil {

    /**
     * One result entry: the contact's display name and the normalized 11-digit number.
     */
    public static class ContactData {
        public String name;
        public String number;
    }

    private final static String TAG = "ContactUtil";

    /**
     * 读取手机上的联系人
     *
     * @return List<ContactData>
     */
    public static List<ContactData> getPhoneContact(Context context) {
        List<ContactData> contactList = new ArrayList<ContactData>();
        ContentResolver cr = context.getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                null, null, null);
        // Each contact row opens its own phone cursor, which is closed before the next contact is
        // read.
        while (cursor.moveToNext()) {
            // 取得联系人姓名
            int nameFieldColumnIndex = cursor
                    .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            String name = cursor.getString(nameFieldColumnIndex);
            // 取得联系人ID
            int id = cursor
                    .getInt(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            // 根据联系人的ID，操作对应的电话表
            Cursor phone = cr
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "=?", new String[]{Integer.toString(id)},
                            null);
            // 取得电话号码
            while (phone.moveToNext()) {
                String strPhoneNumber = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Null here means the number failed normalization, so it is skipped.
                String number = getNumber(strPhoneNumber);
                if (number != null) {
                    // Linear scan over everything collected so far; a second contact sharing a
                    // number is dropped, keeping the first name.
                    if (!ContactUtil.isContain(contactList, number)) {
                        ContactData cci = new ContactData();
                        cci.name = name;
                        cci.number = number;
                        Log.d(TAG, "姓名：" + name + "  电话号码：" + number);
                        contactList.add(cci);
                    }
                }
            }
            phone.close();
        }
        cursor.close();
        return contactList;
    }

    /**
     * 格式化号码 去掉这些“+-”符号、空格和括号
     *
     * @param srcNum
     * @return
     */
    private static String getNumber(String srcNum) {
        // Example: "+86 (138) 1234-5678" strips to "8613812345678", 13 digits, and the last 11
        // give "13812345678"; "123-456" strips to 6 digits and returns null. Any other character,
        // such as a dot, makes the result null.
        String num = null;
        if (srcNum != null) {
            String reSult = srcNum;
            reSult = reSult.replace("-", "");
            reSult = reSult.replace("+", "");
            reSult = reSult.replace(" ", "");
            reSult = reSult.replace("(", "");
            reSult = reSult.replace(")", "");

            // 纯数字且不少于11位时取后11位，否则返回null
            if (ContactUtil.isNumeric(reSult) && reSult.length() >= 11) {
                num = reSult.substring(reSult.length() - 11);
            }

        }
        return num;
    }

    /**
     * 判断是否包含电话号码
     *
     * @param list
     * @param num
     * @return
     */
    private static boolean isContain(List<ContactData> list, String num) {
        // Callers in this class only pass results of getNumber that were already checked for null.
        if (num == null) {
            throw new IllegalArgumentException("Arg num cannot be null");
        }

        boolean isContain = false;
        // A null list counts as empty, so the result is false.
        int size = list == null ? 0 : list.size();

        for (int i = 0; i < size; i++) {
            if (num.equals(list.get(i).number)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    // 判断一个字符串是否都为数字
    private static boolean isNumeric(String value) {
        if (value == null) {
            return false;
        }
        // Requires at least one ASCII digit, so an empty string is not numeric; the pattern is
        // compiled again on every call.
        String patten = "^([0-9]+)$";
        Pattern p = Pattern.compile(patten);
        Matcher m = p.matcher(value);
        return m.matches();
    }
}
