/*
 * Persists the current login snapshot and the guest credentials in private SharedPreferences, and
 * keeps the account history list as a JSON file in an app-private directory. recordAccount copies
 * every UserInfo field into the auto-login preferences in one editor. The single-key setters and
 * getters read or overwrite one entry in that same store, and each getter returns its own default
 * when the key is absent. Guest name and password live in a separate preferences file.
 * saveHistoryAccountInner writes the history to whatever dirPath it is given, but
 * getAccountListData only reads under getRootDir, so a caller must pass that directory for the
 * saved list to be found.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.npsdk.sh.login.bean.User;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoInApp {

    /**
     * Name of the SharedPreferences file that holds the last login snapshot; every non-guest
     * accessor here opens this same file.
     */
    private static final String AUTO_LOGIN_ACCOUNT = "sp_nesh_auto_account";

    /**
     * Separate preferences file for guest credentials, so overwriting the login snapshot never
     * touches the stored guest name or password.
     */
    private static final String GUEST_LOGIN_ACCOUNT = "sp_nesh_guest_account";

    /**
     * Directory name passed to Context.getDir by getRootDir; the history file lives inside it.
     */
    private static String USER_INFO_DIR_NAME = "neshusers";


    /**
     * Writes all snapshot keys through one editor and one apply, so readers see a complete set
     * from a single login rather than a mix of old and new fields; flag is stored as
     * lastLoginFlag, the same key that setLoginFlag and getLoginFlag use.
     */
    public static void recordAccount(Context context, int flag) {
        SharedPreferences prefs = context.getSharedPreferences(AUTO_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", String.valueOf(UserInfo.getUserName()));
        editor.putInt("type", UserInfo.getLoginType());
        editor.putString("uid", String.valueOf(UserInfo.getUserId()));
        editor.putString("token", UserInfo.getSessionId());
        editor.putInt("lastLoginFlag", flag);
        editor.putLong("expireat", UserInfo.getExpireAt());
        editor.putString("ticket", UserInfo.getTicket());
        editor.putString("account", UserInfo.getAccount());
        editor.putString("avatar", UserInfo.getAvatarUrl());
        editor.putInt("adult", UserInfo.getAdult());
        editor.putString("userTag", UserInfo.getUserTag());
        editor.putInt("hasPswd", UserInfo.getHasPswd());
        // apply updates the in-memory preferences at once and writes the disk copy asynchronously,
        // so a getter called right afterwards in the same process already sees the new values.
        editor.apply();
    }

    public static void setAccount(Context context, String account) {
        SharedPreferences prefs = context.getSharedPreferences(AUTO_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("account", account);
        editor.apply();
    }

    /**
     * 从本地存储中读取上次登陆的账号
     * @param context
     * @return
     */
    public static String getAccount(Context context) {
        String account = "";
        SharedPreferences prefs = context.getSharedPreferences(AUTO_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        account = prefs.getString("account", "");
        return account;
    }

    public static void setLoginFlag(Context context, int flag) {
        SharedPreferences prefs = context.getSharedPreferences(AUTO_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lastLoginFlag", flag);
        editor.apply();
    }

    public static int getLoginFlag(Context context) {
        // -1 is returned when no flag was ever stored, which lets callers tell "never recorded"
        // apart from any flag value that was saved.
        int lastLoginWay = -1;
        SharedPreferences prefs = context.getSharedPreferences(AUTO_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        lastLoginWay = prefs.getInt("lastLoginFlag", lastLoginWay);
        return lastLoginWay;
    }


    /**
     * 从本地存储中读取已登陆账号的type
     * @param context
     * @return
     */
    public static int getLoginType(Context context) {
        // -99 marks a missing type here, while AccountInfoInSdcard.getLoginType returns -1 for the
        // same case, so callers that switch between the two stores must check both sentinels.
        int type = -99;
        SharedPreferences prefs = context.getSharedPreferences(AUTO_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        type = prefs.getInt("type", type);
        return type;
    }

    public static String getLoginUid(Context context) {
        String uid = "";
        SharedPreferences prefs = context.getSharedPreferences(AUTO_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        uid = prefs.getString("uid", "");
        return uid;
    }

    /**
     * 将登陆的帐号信息Token保存到本地存储
     * @param context
     */
    public static void setLoginToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences(AUTO_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", token);
        editor.apply();
    }

    public static String getLoginToken(Context context) {
        String token = "";
        SharedPreferences prefs = context.getSharedPreferences(AUTO_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        token = prefs.getString("token", "");
        return token;
    }

    public static void setTokenValid(Context context, boolean valid) {
        SharedPreferences prefs = context.getSharedPreferences(AUTO_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("valid", valid);
        editor.apply();
    }

    public static boolean getTokenValid(Context context) {
        // An absent key reads as false, so a token counts as valid only after
        // setTokenValid(context, true) has been called.
        boolean valid = false;
        SharedPreferences prefs = context.getSharedPreferences(AUTO_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        valid = prefs.getBoolean("valid", valid);
        return valid;
    }

    /**
     * A guest counts as registered only when a non-empty name was stored; if recordGuestAccount
     * saved "" as the account, this still returns false.
     */
    public static boolean isGuestRegistered(Context context) {
        String name = "";
        SharedPreferences prefs = context.getSharedPreferences(GUEST_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        name = prefs.getString("name", name);
        return !name.equals("");
    }

    public static void recordGuestAccount(Context context, String account, String pwd) {
        SharedPreferences prefs = context.getSharedPreferences(GUEST_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("name", account);
        editor.putString("pwd", pwd);
        editor.apply();
    }

    public static String getGuestAccount(Context context) {
        String name = "";
        SharedPreferences prefs = context.getSharedPreferences(GUEST_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        name = prefs.getString("name", name);
        return name;
    }

    public static String getGuestPwd(Context context) {
        String pwd = "";
        SharedPreferences prefs = context.getSharedPreferences(GUEST_LOGIN_ACCOUNT,
                context.MODE_PRIVATE);
        pwd = prefs.getString("pwd", pwd);
        return pwd;
    }

    public static void loadHistoryAccount(Context context) {

    }


    /**
     * The directory comes from getDir, so it sits in the app's private storage; getAccountListData
     * builds the history file path from it.
     */
    public static File getRootDir(Context context) {
        File file = context.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Each User becomes one JSON object, and a User whose fields throw JSONException is logged and
     * skipped, so the file can hold fewer entries than the list. The array is wrapped under
     * AccountUtil.HISTORY_ACCOUNT_KEY.
     */
    public static void saveHistoryAccountInner(Context context, List<User> historyAccounts,
                                               String dirPath) {
        JSONArray array = new JSONArray();
        for (User item : historyAccounts) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", item.getUserName());
                jsonObject.put("type", item.getType());
                jsonObject.put("uid", item.getUid());
                jsonObject.put("token", item.getToken());
                jsonObject.put("login_time", item.getLastLoginTime());
                jsonObject.put("expireat", item.getExpireAt());
                jsonObject.put("ticket", item.getTicket());
                jsonObject.put("account", item.getAccount());
                jsonObject.put("avatar", item.getAvatarUrl());
                jsonObject.put("adult", item.getAdult());
                jsonObject.put("userTag", item.getUserTag());
                jsonObject.put("hasPswd", item.getHasPswd());
                jsonObject.put("maskAccount", item.getMaskAccount());
                array.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put(AccountUtil.HISTORY_ACCOUNT_KEY, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogHelper.log("Save #account count=" + array.length());
        File dir = new File(dirPath);
        // The file name is the middle app id followed by a fixed suffix, so each app id gets its
        // own history file; for an app id of "123" the name is "123neshhistoryaccounts.dat".
        File fp = new File(dirPath, IUtils.getMiddleAppid() + "neshhistoryaccounts.dat");
        FileOutputStream fos = null;
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!fp.exists()) {
                fp.createNewFile();
            }
            // append=false truncates the file, so it always holds only the latest list and never a
            // concatenation of earlier saves.
            fos = new FileOutputStream(fp, false);
            // Encoded as UTF-8 to match the decoding in getAccountListData.
            byte[] byteS = jo.toString().getBytes("utf-8");
            fos.write(byteS);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the raw JSON text of the history file, or "" when the file does not exist or reading
     * fails; callers parse it themselves.
     */
    static String getAccountListData(Context context) {
        String val = "";
        String dirPath = getRootDir(context).getAbsolutePath();

        File fp = new File(dirPath, IUtils.getMiddleAppid() + "neshhistoryaccounts.dat");
        if (!fp.exists()) {
            LogHelper.log("appAccInfo File not exist");
            return val;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fp);
            // The buffer is sized to the current file length cast to int, and a single read call
            // fills it.
            byte[] bytes = new byte[(int) fp.length()];
            fis.read(bytes);
            // Decodes as UTF-8, the same charset saveHistoryAccountInner uses to write.
            val = new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return val;
    }
}
