/*
 * Keeps the current login snapshot as one JSON object in a per-app subdirectory of the app's files
 * directory, and caches its text in sAccountInfo. Every setter does a read-modify-write:
 * acquireAccountJson supplies the cached or file-parsed object, one key is changed, and writeData
 * rewrites the whole file and refreshes the cache. Getters read from the same object and fall back
 * to opt defaults. Guest credentials go to GuestAccountUtils as a single comma-joined string. The
 * account history is a separate JSON file in the same directory that getRootDir returns.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;
import android.text.TextUtils;

import com.netease.npsdk.sh.login.bean.User;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.GuestAccountUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地缓存方案：在应用files目录的.Android/data/npsdk目录下存放账号信息（不放在其他应用可读写的外部存储）
 */
public class AccountInfoInSdcard {

    /**
     * Suffix of the snapshot file name; getAccountFile puts the middle app id in front of it.
     */
    private static final String DEVICES_FILE_NAME = "account.dat";

    /**
     * Path relative to getFilesDir; the middle app id is appended to it to form a per-app
     * subdirectory.
     */
    private static final String CACHE_FILE_DIR = ".Android/data/npsdk/";

    /**
     * 账号信息的缓存
     */
    private static String sAccountInfo;

    /**
     * Sets the cache to "" rather than null, so acquireAccountJson does not go back to the file.
     * It parses "", the parse throws, and it returns an empty object until writeData stores new
     * text.
     */
    public static void setAccountInfoCacheNull() {
        sAccountInfo = "";
    }

    /**
     * Starts from the existing stored object, so keys this method does not set are kept. An
     * exception during the puts is swallowed, and the keys put before it are still written.
     */
    public static void recordAccount(Context context, int flag) {

        JSONObject jsonObject = acquireAccountJson(context);
        try {
            jsonObject.put("username", String.valueOf(UserInfo.getUserName()));
            jsonObject.put("type", UserInfo.getLoginType());
            jsonObject.put("uid", String.valueOf(UserInfo.getUserId()));
            jsonObject.put("token", UserInfo.getSessionId());
            jsonObject.put("lastLoginFlag", flag);
            jsonObject.put("expireat", UserInfo.getExpireAt());
            jsonObject.put("ticket", UserInfo.getTicket());
            jsonObject.put("account", UserInfo.getAccount());
            jsonObject.put("avatar", UserInfo.getAvatarUrl());
            jsonObject.put("adult", UserInfo.getAdult());
            jsonObject.put("userTag", UserInfo.getUserTag());
            jsonObject.put("hasPswd", UserInfo.getHasPswd());
        } catch (Exception e) {
        }
        // writeData also replaces the cache, so the next acquireAccountJson sees these values
        // without reading the disk.
        writeData(context, jsonObject.toString());

    }

    /**
     * 设置登录方式标记
     *
     * @param context
     * @param flag
     */
    public static void setLoginFlag(Context context, int flag) {
        // acquireAccountJson never returns null, so the put always has an object to work on even
        // when nothing has been stored yet.
        JSONObject jsonObject = acquireAccountJson(context);
        try {
            jsonObject.put("lastLoginFlag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeData(context, jsonObject.toString());
    }

    /**
     * 设置上次登录的帐号
     *
     * @param context
     * @param account
     */
    public static void setAccount(Context context, String account) {
        JSONObject jsonObject = acquireAccountJson(context);
        try {
            jsonObject.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeData(context, jsonObject.toString());
    }

    /**
     * 设置登录session
     */
    public static void setLoginToken(Context context, String token) {
        JSONObject jsonObject = acquireAccountJson(context);
        try {
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeData(context, jsonObject.toString());
    }

    /**
     * 获得登录方式标记
     *
     * @param context
     * @return
     */
    public static int getLoginFlag(Context context) {
        // A missing flag reads as 0 here, while AccountInfoInApp.getLoginFlag returns -1 for the
        // same case.
        int flag = 0;
        JSONObject jsonObject = acquireAccountJson(context);
        flag = jsonObject.optInt("lastLoginFlag", 0);
        return flag;
    }

    /**
     * 获得上次登录的Type
     *
     * @param context
     * @return
     */
    public static int getLoginType(Context context) {
        // A missing type reads as -1 here, while the preferences store returns -99.
        int type = -1;
        JSONObject jsonObject = acquireAccountJson(context);
        type = jsonObject.optInt("type", -1);
        return type;
    }


    /**
     * 获取uid
     *
     * @param context
     * @return
     */
    public static String getLoginUid(Context context) {
        String uid = "";
        JSONObject jsonObject = acquireAccountJson(context);
        uid = jsonObject.optString("uid", "");
        return uid;
    }


    /**
     * 获得Session
     *
     * @param context
     */
    public static String getLoginToken(Context context) {
        String token = "";
        JSONObject jsonObject = acquireAccountJson(context);
        token = jsonObject.optString("token", "");
        return token;
    }


    /**
     * 获得上次登录的帐号
     *
     * @param context
     * @return
     */
    public static String getAccount(Context context) {
        String account = "";
        JSONObject jsonObject = acquireAccountJson(context);
        account = jsonObject.optString("account", "");
        return account;
    }


    /**
     * 读取缓存或sdcard文件，得到jsonObject。
     *
     * @param context
     * @return
     */
    public static JSONObject acquireAccountJson(Context context) {
        // Returns a freshly parsed object on every call, so callers may change it without
        // affecting the cache; changes persist only through writeData. When the cache is null the
        // file is read, and sAccountInfo is assigned only after the parse succeeds. If the file is
        // missing (null) or empty, the JSONObject constructor throws and an empty object is
        // returned. The cache then stays null, so the next call tries the file again.
        JSONObject accountJson = null;
        try {
            if (sAccountInfo == null) {
                String temp = readCurAccountInfo(context);
                if (!TextUtils.isEmpty(temp)) {
                    LogHelper.log("EncryptTest", "acquireAccountJson ---->" + temp.length());
                    accountJson = new JSONObject(temp);
                    sAccountInfo = temp;
                } else {
                    // temp is null or empty on this branch, so the constructor throws before
                    // sAccountInfo is assigned and control goes to the catch.
                    accountJson = new JSONObject(temp);
                    sAccountInfo = temp;
                }
            } else {
                // A non-null cache is trusted even when it is "", as left by
                // setAccountInfoCacheNull or a failed write; parsing "" throws and yields an empty
                // object without any disk read.
                accountJson = new JSONObject(sAccountInfo);
            }
        } catch (Exception e) {
            accountJson = new JSONObject();
        }
        return accountJson;
    }


    /**
     * Decodes the file as UTF-8 one character at a time. It returns null, never "", when the file
     * is missing or any read error occurs, which acquireAccountJson treats as "no stored
     * snapshot".
     */
    public static String readCurAccountInfo(Context context) {
        File accountFile = getAccountFile(context);
        StringBuffer sb = new StringBuffer();
        try (FileInputStream fis = new FileInputStream(accountFile)) {
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            Reader in = new BufferedReader(isr);
            int i;
            while ((i = in.read()) > -1) {
                sb.append((char) i);
            }
            in.close();
            return sb.toString();
        } catch (Exception e) {
            LogHelper.log("read external accountInfo failed");
            return null;
        }
    }


    /**
     * FileOutputStream without the append flag truncates the file, so the file always holds
     * exactly str. On success the cache becomes str. On IOException the cache becomes "", and
     * acquireAccountJson then returns empty objects until a later write succeeds.
     */
    public static void writeData(Context context, String str) {
        File accountFile = getAccountFile(context);
        LogHelper.log("setAccount+++++++++" + accountFile.getPath());
        try (FileOutputStream fos = new FileOutputStream(accountFile)) {
            Writer out = new OutputStreamWriter(fos, "UTF-8");
            out.write(str);
            out.close();
            sAccountInfo = str;
        } catch (IOException e) {
            e.printStackTrace();
            sAccountInfo = "";
        }
    }


    /**
     * Builds files/.Android/data/npsdk/<appid>/<appid>account.dat and creates the directory if
     * needed; for app id "42" the file is files/.Android/data/npsdk/42/42account.dat.
     */
    private static File getAccountFile(Context context) {
        File accountDir = new File(context.getFilesDir(), CACHE_FILE_DIR + IUtils.getMiddleAppid());
        if (!accountDir.exists()) {
            accountDir.mkdirs();
        }
        return new File(accountDir, IUtils.getMiddleAppid() + DEVICES_FILE_NAME);
    }


    /**
     * The same file-name suffix as the history file in AccountInfoInApp, but here it is resolved
     * under getRootDir of this class, so the two stores never share a file.
     */
    private static final String HISTORY_ACCOUNT_FILE_NAME = "neshhistoryaccounts.dat";




    /**
     * Resolves to the same directory as getAccountFile, so the snapshot and the history file sit
     * side by side.
     */
    public static File getRootDir(Context context) {
        File file = new File(context.getFilesDir(), CACHE_FILE_DIR + IUtils.getMiddleAppid());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * The stored string is "name,pwd"; the name is the part before the first comma, so
     * "guest1,abc" yields "guest1". It returns "" when nothing is stored.
     */
    public static String getGuestAccount(Context context) {
        String name = "";
        String data = GuestAccountUtils.readGuestToken(context);
        if (!TextUtils.isEmpty(data)) {
            String[] dataArray = data.split(",");
            name = dataArray[0];
        }
        return name;
    }

    /**
     * Takes the second comma-separated part, so "guest1,abc" yields "abc"; when nothing is stored
     * it returns "".
     */
    public static String getGuestPwd(Context context) {
        String pwd = "";
        String data = GuestAccountUtils.readGuestToken(context);
        if (!TextUtils.isEmpty(data)) {
            String[] dataArray = data.split(",");
            pwd = dataArray[1];
        }
        return pwd;
    }

    /**
     * Joins with a comma, the separator that getGuestAccount and getGuestPwd split on.
     */
    public static void recordGuestAccount(Context context, String account, String pwd) {
        GuestAccountUtils.saveGuestToken(context, account + "," + pwd);
    }

    /**
     * Produces the same JSON layout as AccountInfoInApp.saveHistoryAccountInner, and a User that
     * fails to serialize is skipped the same way. The text is written through a UTF-8 writer into
     * the directory the caller passes.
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

        String account = jo.toString();

        LogHelper.log("Save #account count=" + array.length());
        File dir = new File(dirPath);
        File fp = new File(dirPath, IUtils.getMiddleAppid() + HISTORY_ACCOUNT_FILE_NAME);
        FileOutputStream outputStream = null;
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!fp.exists()) {
                fp.createNewFile();
            }
            // append=false truncates the file, so earlier contents are fully replaced.
            outputStream = new FileOutputStream(fp, false);
            Writer out = new OutputStreamWriter(outputStream, "UTF-8");
            out.write(account);
            // Closing the writer flushes it and closes outputStream; the close in finally then
            // runs on a stream that is already closed.
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" when the file is missing or reading fails; the file is looked up under this
     * class's getRootDir, matching where callers save with that directory.
     */
    static String getAccountListData(Context context) {
        String val = "";
        String dirPath = getRootDir(context).getAbsolutePath();

        File fp = new File(dirPath, IUtils.getMiddleAppid() + HISTORY_ACCOUNT_FILE_NAME);
        if (!fp.exists()) {
            LogHelper.log("sdcAccInfo File not exist");
            return val;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fp);
            byte[] bytes = new byte[(int) fp.length()];
            fis.read(bytes);
            // Decodes with the platform default charset, which on Android is UTF-8, matching the
            // writer above.
            val = new String(bytes);

            if (TextUtils.isEmpty(val)) {
                return val;
            }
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
