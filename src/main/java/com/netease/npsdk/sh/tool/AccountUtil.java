/*
 * Keeps the current account's state and the history of past accounts in two stores at once, an
 * in-app one and an sdcard one. Every setter writes the same value to both stores. Every getter
 * reads the in-app store first and falls back to the sdcard store when that value is empty or
 * carries a sentinel. loadHistoryAccount parses the stored JSON history into NPUserCenter's shared
 * accountList; updateHistoryAccount, deleteAccount and deleteByUserIdAndType edit such a list in
 * place and hand it to saveHistoryAccount, which rewrites the stores. clearAllAccount removes only
 * the sdcard directory, off the main thread.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;
import android.text.TextUtils;

import com.netease.npsdk.base.NPExecutor;
import com.netease.npsdk.sh.login.bean.User;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountUtil {

    static final String ACCOUNT_INFO_FILE_NAME = "neshhistoryaccounts.dat";
    private static String USER_INFO_DIR_NAME = "neshusers";
    /**
     * Key of the history array inside the stored JSON object; when the stored object lacks it,
     * loadHistoryAccount leaves accountList untouched.
     */
    static String HISTORY_ACCOUNT_KEY = "historyuser";

    public static void recordAccount(Context context, boolean isPhoneType) {
        // Phone logins are stored as 1 and all others as 0, in both stores.
        final int flag = isPhoneType ? 1 : 0;
        AccountInfoInApp.recordAccount(context, flag);
        AccountInfoInSdcard.recordAccount(context, flag);
    }

    /**
     * 记录登录过的account，作为历史记录
     */
    public static void setAccount(Context context, String account) {
        AccountInfoInApp.setAccount(context, account);
        AccountInfoInSdcard.setAccount(context, account);
    }

    public static void setLoginFlag(Context context, boolean flag) {
        // Stored as 1 or 0; getLoginFlag treats only the value 1 as logged in.
        int value = flag ? 1 : 0;
        AccountInfoInApp.setLoginFlag(context, value);
        AccountInfoInSdcard.setLoginFlag(context, value);
    }

    /**
     * 当前账号token
     */
    public static void setLoginToken(Context context, String token) {
        AccountInfoInApp.setLoginToken(context, token);
        AccountInfoInSdcard.setLoginToken(context, token);
    }

    public static void recordGuestAccount(Context context, String userId, String pwd) {
        AccountInfoInApp.recordGuestAccount(context, userId, pwd);
        AccountInfoInSdcard.recordGuestAccount(context, userId, pwd);
    }

    /**
     * 获取当前登录账号的account
     */
    public static String getAccount(Context context) {
        // The sdcard copy is read only when the in-app value is null or empty; the uid, token and
        // guest getters below use the same fallback.
        String account = AccountInfoInApp.getAccount(context);
        if (TextUtils.isEmpty(account)) {
            account = AccountInfoInSdcard.getAccount(context);
        }
        return account;
    }

    /**
     * 获取登录状态，当前账号是否有登录
     */
    public static boolean getLoginFlag(Context context) {
        int loginStateValue = AccountInfoInApp.getLoginFlag(context);
        // -1 表示应用内没有记录，改从sdcard读取
        if (loginStateValue == -1) {
            return AccountInfoInSdcard.getLoginFlag(context) == 1;
        }
        return loginStateValue == 1;
    }

    /**
     * 获取当前登录用户的登录类型
     */
    public static int getLoginType(Context context) {
        int loginTypeInt = AccountInfoInApp.getLoginType(context);
        // A value of -99 from the in-app store is treated as no value, and the sdcard result is
        // returned as is, whatever it holds.
        if (loginTypeInt == -99) {
            loginTypeInt = AccountInfoInSdcard.getLoginType(context);
        }
        return loginTypeInt;
    }

    /**
     * 获取当前用户的uid
     */
    public static String getLoginUid(Context context) {
        String uid = AccountInfoInApp.getLoginUid(context);
        if (TextUtils.isEmpty(uid)) {
            uid = AccountInfoInSdcard.getLoginUid(context);
        }
        return uid;
    }

    /**
     * 获取当前用户的token
     */
    public static String getLoginToken(Context context) {
        String token = AccountInfoInApp.getLoginToken(context);
        if (TextUtils.isEmpty(token)) {
            token = AccountInfoInSdcard.getLoginToken(context);
        }
        return token;
    }

    /**
     * 获取游客账号的username
     */
    public static String getGuestAccount(Context context) {
        String guestAccount = AccountInfoInApp.getGuestAccount(context);
        if (TextUtils.isEmpty(guestAccount)) {
            guestAccount = AccountInfoInSdcard.getGuestAccount(context);
        }
        return guestAccount;
    }

    /**
     * 获取游客账号的密码
     */
    public static String getGuestPwd(Context context) {
        String guestPwd = AccountInfoInApp.getGuestPwd(context);
        if (TextUtils.isEmpty(guestPwd)) {
            guestPwd = AccountInfoInSdcard.getGuestPwd(context);
        }
        return guestPwd;
    }

    /**
     * 清除重复账号，保留排在前面的account
     */
    private static JSONArray clearDuplicatedAccount(JSONArray array) {
        // Keeps the first occurrence of each account and removes later ones in place, so the
        // passed array itself changes. After a removal j steps back because the next entry shifts
        // into slot j: for accounts [a, b, a, a], i=0 removes index 2, rechecks index 2 and
        // removes the other a, leaving [a, b]. An entry without an account string throws, which
        // ends the pass and returns the array as far as it got.
        try {
            if ((array != null) && (array.length() != 0)) {
                String account1 = "";
                for (int i = 0; i < array.length(); ++i) {
                    account1 = array.getJSONObject(i).getString("account");
                    LogHelper.log("Check duplicated account #i:" + i + ", #account:" + account1);
                    for (int j = i + 1; j < array.length(); ++j) {
                        String account2 = array.getJSONObject(j).getString("account");
                        LogHelper.log("Check duplicated account #j:" + j + ", #account:" + account2);
                        if ((account2 != null) && (account1 != null) && (account2.equals(account1))) {
                            array.remove(j);
                            j--;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 初始化加载本地历史记录
     */
    public static void loadHistoryAccount(Context context) {
        LogHelper.log("Start load account record");
        // In-app data is preferred; the sdcard data is used only when the in-app data is empty,
        // and when both are empty nothing changes.
        String result = null;
        String appData = AccountInfoInApp.getAccountListData(context);
        if (TextUtils.isEmpty(appData)) {
            String sdcardData = AccountInfoInSdcard.getAccountListData(context);
            if (!TextUtils.isEmpty(sdcardData)) {
                result = sdcardData;
            } else {
                return;
            }
        } else {
            result = appData;
        }

        try {
            // A parse failure here, or any entry error below, lands in the catch and is dropped
            // silently.
            JSONObject jsonConfig = new JSONObject(result);
            LogHelper.log("Load #account info length:" + result.length());
            if (jsonConfig.has(HISTORY_ACCOUNT_KEY)) {
                JSONArray oriJsonArray = (JSONArray) jsonConfig.get(HISTORY_ACCOUNT_KEY);
                JSONArray jsonArray = clearDuplicatedAccount(oriJsonArray);
                LogHelper.log("after clearDuplicatedAccount size: " + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    LogHelper.log("after clearDuplicatedAccount account " + i + " : "
                            + jsonArray.getJSONObject(i).getString("account"));
                }

                // The shared list is cleared before it is refilled, so after a failure in the loop
                // below it holds only the entries added up to that point.
                clearAccountRecord(NPUserCenter.instance().accountList);
                LogHelper.log("after clear accountList size : " + NPUserCenter.instance().accountList.size());
                for (int i = 0; i < NPUserCenter.instance().accountList.size(); i++) {
                    LogHelper.log("after clear account " + i + " : "
                            + NPUserCenter.instance().accountList.get(i).getAccount());
                }

                if ((jsonArray != null) && (jsonArray.length() != 0)) {

                    // Entries are inserted at index i, keeping the stored order. username, type,
                    // uid, token, login_time, expireat and account are required and throw if
                    // absent; the opt fields default to an empty string or 0.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsoninfo = jsonArray.getJSONObject(i);
                        User user = new User();

                        user.setUserName(jsoninfo.getString("username"));
                        user.setType(jsoninfo.getInt("type"));
                        user.setUid(jsoninfo.getString("uid"));
                        user.setToken(jsoninfo.getString("token"));
                        user.setLastLoginTime(jsoninfo.getLong("login_time"));
                        user.setExpireAt(jsoninfo.getLong("expireat"));
                        user.setTicket(jsoninfo.optString("ticket"));
                        user.setAccount(jsoninfo.getString("account"));
                        user.setAvatarUrl(jsoninfo.optString("avatar"));
                        user.setAdult(jsoninfo.optInt("adult"));
                        user.setUserTag(jsoninfo.optString("userTag", ""));
                        user.setHasPswd(jsoninfo.optInt("hasPswd", 0));
                        user.setMaskAccount(jsoninfo.optString("maskAccount", ""));
                        LogHelper.log("Check #i:" + i + ", #account:" + jsoninfo.getString("account"));
                        NPUserCenter.instance().accountList.add(i,user);
                    }
                }
                LogHelper.log("after add accountList size : " + NPUserCenter.instance().accountList.size());
                for (int i = 0; i < NPUserCenter.instance().accountList.size(); i++) {
                    LogHelper.log("after add account " + i + " : "
                            + NPUserCenter.instance().accountList.get(i).getAccount());
                }
            }
        } catch (Throwable e) {
            // 解析失败时忽略本地记录
        }
    }

    /**
     * 更新登录过的账号信息
     */
    public static void updateHistoryAccount(Context context, List<User> userList) {
        // Nothing is recorded when the list is null or when UserInfo.getLoginType() returns -2.
        if (userList == null || UserInfo.getLoginType() == -2) {
            return;
        }

        // 检查账号列表是否已存在同登录类型下的用户ID
        int size = userList.size();
        // Looks for an entry with the current user id whose login type matches under
        // isSameLoginType. Only the first such entry is replaced, and the method returns after
        // saving.
        for (int i = 0; i < size; i++) {
            // 如果用户ID相同，且登录类型相同，移除原列表中数据。
            User curUser = userList.get(i);
            String userId = curUser.getUid();
            int curLoginType = curUser.getType();

            // 同一账号下不同登录类型分开显示
            if (!TextUtils.isEmpty(userId)
                    && UserInfo.getUserId() == Long.parseLong(userId)
                    && isSameLoginType(UserInfo.getLoginType(), curLoginType)) {
                // The old entry is removed before findInsertIndex runs, so its own time cannot
                // affect the new position.
                userList.remove(i);
                LogHelper.log("Check #i:" + i + ", #size:" + userList.size());

                // Fresh data from User.obtainCurrentUser() goes to the slot that keeps the list
                // sorted by last login time, newest first.
                int newIndex = findInsertIndex(userList, UserInfo.getLoginTime());

                User user = User.obtainCurrentUser();
                LogHelper.log("Update #userid:" + userId + ", #login time:" + UserInfo.getLoginTime());
                userList.add(newIndex, user);
                LogHelper.log("Check #index:" + newIndex + ", #size:" + userList.size());
                saveHistoryAccount(context, userList);
                return;
            }
        }

        // 根据登陆时间查找插入位置
        int index = findInsertIndex(userList, UserInfo.getLoginTime());

        // 更新当前用户信息
        User tmpUser = User.obtainCurrentUser();
        // With no matching entry, the current user is added as a new entry at its time-ordered
        // position, so the same uid can appear more than once under different login types.
        LogHelper.log("Add #account:" + tmpUser.getAccount() + ", #hasTicket:" + !TextUtils.isEmpty(tmpUser.getTicket()));
        userList.add(index, tmpUser);
        saveHistoryAccount(context, userList);
    }

    /**
     * 是否是手机登录
     *
     * @param type 登录方式
     * @return 是否是手机登录
     */
    private static boolean isPhoneLoginType(int type) {
        // Types 1 and 2 both count as phone logins.
        return type == 1 || type == 2;
    }

    public static boolean isSameLoginType(int type1, int type2) {
        // Phone types form one group, and other types must match exactly: (1, 2) and (3, 3) give
        // true, while (1, 3) gives false.
        return (isPhoneLoginType(type1) && isPhoneLoginType(type2)) || type1 == type2;
    }

    /**
     * Returns how many leading entries have a later last-login time than login_time, which is the
     * insert index for a list sorted newest first. With times [300, 200, 100] and login_time 250,
     * the loop passes 300 and stops at 200, giving 1. An equal time also stops the scan, so the
     * new entry goes before it, and an empty list gives 0.
     */
    private static int findInsertIndex(List<User> userList, long login_time) {
        int size = userList.size();
        int index = 0;
        for (int i = 0; i < size; i++) {
            // index equals i on every iteration that continues, so this reads the same entry as
            // get(i).
            if (login_time < userList.get(index).getLastLoginTime()) {
                index++;
            } else {
                break;
            }
        }
        return index;
    }

    private static void clearAccountRecord(List<User> list) {
        list.clear();
    }

    /**
     * 删除历史登录的用户名及密码
     */
    public static void deleteAccount(Context context, List<User> list, String username) {
        // Removes only the first entry whose account matches username, and the stores are
        // rewritten even when nothing matched.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                User account = list.get(i);
                if (username.equals(account.getAccount())) {
                    list.remove(i);
                    break;
                }
            }
            // 覆写文件
            saveHistoryAccount(context, list);
        }
    }

    public static void deleteByUserIdAndType(Context context, List<User> list, String userId, List<Integer> typeList, boolean removeFromFile) {
        if (list != null) {
            // Removes the first entry whose uid equals userId and whose type is in typeList. The
            // stores are rewritten only when removeFromFile is true; otherwise only the passed
            // list changes.
            for (int i = 0; i < list.size(); i++) {
                User account = list.get(i);
                boolean isIncludedType = typeList.contains(account.getType());
                if (userId.equals(account.getUid()) && isIncludedType) {
                    list.remove(i);
                    break;
                }
            }
            if (removeFromFile) {
                // 覆写文件
                saveHistoryAccount(context, list);
            }
        }
    }

    /**
     * 保存账号信息到本地(包括应用内目录和sdcard目录)
     *
     * @param context  应用上下文
     * @param userList 待保存的账号信息
     */
    public static void saveHistoryAccount(Context context, List<User> userList) {
        // Writes to both stores.
        saveHistoryAccount(context, userList, true);
    }

    /**
     * 保存账号信息到本地
     *
     * @param context  应用上下文
     * @param userList 待保存的账号信息
     */
    public static void saveHistoryAccount(Context context, List<User> userList, boolean needSaveSdcard) {
        // The in-app store is always written, and the sdcard store only when needSaveSdcard is
        // true; each one gets the absolute path of its own root directory.
        String appDir = AccountInfoInApp.getRootDir(context).getAbsolutePath();
        // 保存到应用内目录下
        AccountInfoInApp.saveHistoryAccountInner(context, userList, appDir);

        if (needSaveSdcard) {
            String sdcardDir = AccountInfoInSdcard.getRootDir(context).getAbsolutePath();
            // 保存到sdcard目录下
            AccountInfoInSdcard.saveHistoryAccountInner(context, userList, sdcardDir);
        }
    }

    /**
     * 清除所有历史账号
     *
     * @param context  应用上下文
     * @param callback 操作回调
     */
    public static void clearAllAccount(final Context context, final ResultCallback<String> callback) {
        // Runs on NPExecutor.disIO and posts the outcome to the main handler, so the callback runs
        // on the main thread. Only the sdcard root directory is deleted, not the in-app store.
        NPExecutor.disIO.execute(new Runnable() {
            @Override
            public void run() {
                File file = AccountInfoInSdcard.getRootDir(context);
                // A missing directory counts as success. On success the sdcard cache is reset
                // before onSuccess is called; a failed delete leaves the cache as it is and calls
                // onFailed. Both callbacks get an empty string.
                if (file.exists()) {
                    final boolean result = FileUtils.deleteContentsAndDir(file);
                    if (result) {
                        IUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AccountInfoInSdcard.setAccountInfoCacheNull();
                                callback.onSuccess("");
                            }
                        });
                    } else {
                        IUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed("");
                            }
                        });
                    }
                } else {
                    IUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AccountInfoInSdcard.setAccountInfoCacheNull();
                            callback.onSuccess("");
                        }
                    });
                }
            }
        });
    }

}
