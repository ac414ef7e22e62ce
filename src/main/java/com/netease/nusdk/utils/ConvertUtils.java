package com.netease.nusdk.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Static helpers for parsing number literals, splitting lists, and converting between bytes,
 * strings, hex and the braced 16-hex-digit id format. The number parsers throw
 * NumberFormatException on bad input, while the file and address helpers return null.
 */
public final class ConvertUtils
{
    static
    {
        Charset.forName("UTF-8");
    }

    /**
     * 读取16进制数字串的数值部分, 比如解析0x1234中的"1234", 会按不区分大小写的方式转换其中的16进制表达
     * @param str 不能为空
     * @param start 解析字串的起始位置
     * @return 如果其中有16进制数字以外的字符, 抛出NumberFormatException异常
     */
    public static int parseHexBody(String str, int start)
    {
        // A start equal to the length means nothing follows the prefix, as in "0x". A start past
        // the length skips the loop and returns 0.
        int len = str.length();
        if (len == start)
            throw new NumberFormatException("empty hex body");

        int result = 0;
        for (int i = start; i < len; ++i)
        {
            char c = str.charAt(i);
            // Each digit shifts four bits in, so only the last 8 digits survive: "FFFFFFFF" gives
            // -1 and "123456789" gives 0x23456789.
            result <<= 4;
            if (c >= '0' && c <= '9')
                result |= (c - '0');
            else if (c >= 'a' && c <= 'f')
                result |= (c - 'a' + 10);
            else if (c >= 'A' && c <= 'F')
                result |= (c - 'A' + 10);
            else
                throw new NumberFormatException("bad hex number '" + c + "'");
        }

        return result;
    }

    /**
     * 读取10进制数字串的数值部分, 其中如果有10进制数字以外的字符, 抛出NumberFormatException异常.
     * @param str 不能为空
     * @param start 解析字串的起始位置
     */
    public static int parseDecBody(String str, int start)
    {
        int len = str.length();
        if (len == start)
            throw new NumberFormatException("empty dec body");

        int result = 0;
        for (int i = start; i < len; ++i)
        {
            char c = str.charAt(i);
            // Values past Integer.MAX_VALUE wrap without error, so "2147483648" gives
            // Integer.MIN_VALUE.
            result *= 10;
            if (c >= '0' && c <= '9')
                result += (c - '0');
            else
                throw new NumberFormatException("bad hex number '" + c + "'");
        }

        return result;
    }

    /**
     * 转换<code>int</code>字面量(literal)数字字符串到<code>int</code>.</br>
     * 具体就是实现{@link Integer#parseInt(String)}的功能, 另外支持解析0x1234这样的16进制字串.
     * @see Integer#parseInt(String)
     * @see #parseHexBody(String, int)
     */
    public static int parseIntLiteral(String str)
    {
        if (str == null)
            throw new NumberFormatException("null");
        if (str.length() == 0)
            throw new NumberFormatException("empty");

        boolean plus = true;
        int start = 0;
        // A leading sign only moves start; the sign is applied at the end by multiplying the
        // unsigned body, so "-12" gives -12.
        char c = str.charAt(0);
        if (c == '-')
        {
            plus = false;
            start = 1;
        }
        else if (c == '+')
        {
            plus = true;
            start = 1;
        }

        if (str.startsWith("0x", start) || str.startsWith("0X", start)) // 解析16进制数字串
        {
            // The body starts after the two prefix characters, so "0x1F" parses "1F" to 31.
            return (plus ? 1 : -1) * parseHexBody(str, start + 2);
        }
        else
        // 解析10进制数字串
        {
            return (plus ? 1 : -1) * parseDecBody(str, start);
        }
    }

    /**
     * 读取16进制数字串的数值部分, 比如解析0x1234中的"1234", 会按不区分大小写的方式转换其中的16进制表达
     * @param str 不能为空
     * @param start 解析字串的起始位置
     * @return 如果其中有16进制数字以外的字符, 抛出NumberFormatException异常
     */
    public static long parseHexBodyLong(String str, int start)
    {
        int len = str.length();
        if (len == start)
            throw new NumberFormatException("empty hex body");

        long result = 0;
        for (int i = start; i < len; ++i)
        {
            char c = str.charAt(i);
            // Same shifting as parseHexBody, but 16 digits fit before the high bits drop out.
            result <<= 4;
            if (c >= '0' && c <= '9')
                result |= (c - '0');
            else if (c >= 'a' && c <= 'f')
                result |= (c - 'a' + 10);
            else if (c >= 'A' && c <= 'F')
                result |= (c - 'A' + 10);
            else
                throw new NumberFormatException("bad hex number '" + c + "'");
        }

        return result;
    }

    /**
     * 读取10进制数字串的数值部分, 其中如果有10进制数字以外的字符, 抛出NumberFormatException异常.
     * @param str 不能为空
     * @param start 解析字串的起始位置
     */
    public static long parseDecBodyLong(String str, int start)
    {
        int len = str.length();
        if (len == start)
            throw new NumberFormatException("empty dec body");

        long result = 0;
        for (int i = start; i < len; ++i)
        {
            char c = str.charAt(i);
            // Values past Long.MAX_VALUE wrap without error.
            result *= 10;
            if (c >= '0' && c <= '9')
                result += (c - '0');
            else
                throw new NumberFormatException("bad hex number '" + c + "'");
        }

        return result;
    }

    /**
     * 转换<code>long</code>字面量(literal)数字字符串到<code>long</code>.</br>
     * 具体就是实现{@link Long#parseLong(String)}的功能, 另外支持解析0x1234这样的16进制字串.
     * @see Long#parseLong(String)
     * @see #parseHexBodyLong(String, int)
     */
    public static long parseLongLiteral(String str)
    {
        if (str == null)
            throw new NumberFormatException("null");
        if (str.length() == 0)
            throw new NumberFormatException("empty");

        boolean plus = true;
        int start = 0;
        char c = str.charAt(0);
        if (c == '-')
        {
            plus = false;
            start = 1;
        }
        else if (c == '+')
        {
            plus = true;
            start = 1;
        }

        if (str.startsWith("0x", start) || str.startsWith("0X", start)) // 解析16进制数字串
        {
            return (plus ? 1 : -1) * parseHexBodyLong(str, start + 2);
        }
        else
        // 解析10进制数字串
        {
            return (plus ? 1 : -1) * parseDecBodyLong(str, start);
        }
    }

    /**
     * 读取字符文本文件, 具体实现上构建了一个{@link java.io.BufferedInputStream}缓存, 其大小取文件大小与preferedBufferSize中的较小值.
     * @param file 不能为空
     * @param charSet 指定读取文件时的解码字符集
     * @param preferedBufferSize 首选的缓存大小值
     * @return 读取失败(如文件不存在, 字符集不存在或解码错误)时返回null; 否则返回同读取文件同值的String.
     */
    public static String readFileText(File file, String charSet, int preferedBufferSize)
    {
        InputStream in = null;
        InputStreamReader reader = null;
        // The buffer size is the smaller of the file length and preferedBufferSize, at least 1, so
        // an empty file reads as an empty string. A missing file fails in FileInputStream.
        try
        {
            in = new BufferedInputStream(new FileInputStream(file), (int) Math.max(1, Math.min(file.length(), preferedBufferSize)));
            // An unknown charset name throws here and also ends in the catch returning null.
            reader = new InputStreamReader(in, charSet);
            StringBuffer buffer = new StringBuffer();
            int ch = -1;
            while ((ch = reader.read()) != -1)
                buffer.append((char) ch);

            return buffer.toString();
        }
        catch (Exception ioe)
        {
            return null;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                    // ignored return
                }
            }

            // Closing the reader already closes in. This second close covers the case where the
            // reader constructor threw and reader stayed null.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e2)
                {
                    // ignored return
                }
            }
        }
    }

    /**
     * 字符串数组是否包含给定的字符串(扫描匹配, 区分大小写)
     * @param toScan 可以为null, 返回false
     * @param contain 可以为null
     */
    public static boolean containsString(String[] toScan, String contain)
    {
        if (toScan == null)
            return false;

        for (String s : toScan)
        {
            // The == test lets a null element match a null contain, which equals alone never
            // would.
            if (s == contain || (s != null && s.equals(contain)))
                return true;
        }

        return false;
    }

    /**
     * 字符串数组是否包含给定的字符串(扫描匹配, 不考虑大小写)
     * @param toScan 可以为null, 返回false
     * @param contain 可以为null
     */
    public static boolean containsStringIgnoreCase(String[] toScan, String contain)
    {
        if (toScan == null)
            return false;

        for (String s : toScan)
        {
            if (s == contain || (s != null && s.equalsIgnoreCase(contain)))
                return true;
        }

        return false;
    }

    /**
     * 分割字串
     * @param str 可以为null
     * @param regex
     * @throws NullPointerException regex为null时抛出此异常
     * @return 如果str为null, 返回null; 否则返回分割结果, 各子串已进行trim()处理.
     */
    public static String[] splitTrim(String str, String regex)
    {
        if (str == null)
            return null;

        // split takes a regular expression, so separators such as "|" or "." must be escaped.
        // Trailing empty pieces are dropped: "1,2,," gives two parts, while "" gives one empty
        // part.
        String[] result = str.split(regex);
        for (int i = 0; i < result.length; ++i)
        {
            if (result[i] != null)
                result[i] = result[i].trim();
        }

        return result;
    }

    /**
     * 解析有分隔符的数字串
     * @param str 可以为null
     * @param separator 不能为null
     * @param skipFormatError true: 如果其中有格式错误, 将用<code>defaultValue</code>代替; false: 有格式错误会抛出{@link NumberFormatException}异常.
     * @param defaultValue 配合<code>skipFormatError = true</code>使用
     * @throws NullPointerException 如果<code>separator</code>为null, 会抛出此异常
     * @throws NumberFormatException 如果其中有格式错误, 且<code>skipFormatError=false</code>, 抛出此异常
     * @see #splitTrim(String, String)
     * @see #parseIntLiteral(String)
     * @return 如果str为null, 返回null; 否则返回各子串(已进行trim()处理)的解析结果.
     */
    public static int[] parseIntArray(String str, String separator, boolean skipFormatError, int defaultValue)
    {
        String[] parts = splitTrim(str, separator);
        if (parts == null)
            return null;

        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; ++i)
        {
            try
            {
                result[i] = parseIntLiteral(parts[i]);
            }
            catch (RuntimeException ex)
            {
                // Any RuntimeException from a piece is handled here. For example, "1, 0x1F, x"
                // with skipFormatError true and defaultValue -1 gives {1, 31, -1}, and the empty
                // piece in "1,,2" also takes the default.
                if (skipFormatError)
                    result[i] = defaultValue;
                else
                    throw ex;
            }
        }

        return result;
    }

    /**
     * 解析有分隔符的数字串
     * @param str 可以为null
     * @param separator 不能为null
     * @param skipFormatError true: 如果其中有格式错误, 将用<code>defaultValue</code>代替; false: 有格式错误会抛出{@link NumberFormatException}异常.
     * @param defaultValue 配合<code>skipFormatError = true</code>使用
     * @throws NullPointerException 如果<code>separator</code>为null, 会抛出此异常
     * @throws NumberFormatException 如果其中有格式错误, 且<code>skipFormatError=false</code>, 抛出此异常
     * @see #splitTrim(String, String)
     * @see #parseIntLiteral(String)
     * @return 如果str为null, 返回null; 否则返回各子串(已进行trim()处理)的解析结果.
     */
    public static Integer[] parseIntegerArray(String str, String separator, boolean skipFormatError, int defaultValue)
    {
        String[] parts = splitTrim(str, separator);
        if (parts == null)
            return null;

        // Same rules as parseIntArray, but each value is boxed, so no entry is left null.
        Integer[] result = new Integer[parts.length];
        for (int i = 0; i < parts.length; ++i)
        {
            try
            {
                result[i] = parseIntLiteral(parts[i]);
            }
            catch (RuntimeException ex)
            {
                if (skipFormatError)
                    result[i] = defaultValue;
                else
                    throw ex;
            }
        }

        return result;
    }

    /**
     * 解析有分隔符的数字串
     * @param str 可以为null
     * @param separator 不能为null
     * @param skipFormatError true: 如果其中有格式错误, 将用<code>defaultValue</code>代替; false: 有格式错误会抛出{@link NumberFormatException}异常.
     * @param defaultValue 配合<code>skipFormatError = true</code>使用
     * @throws NullPointerException 如果<code>separator</code>为null, 会抛出此异常
     * @throws NumberFormatException 如果其中有格式错误, 且<code>skipFormatError=false</code>, 抛出此异常
     * @see #splitTrim(String, String)
     * @see #parseLongLiteral(String)
     * @return 如果str为null, 返回null; 否则返回各子串(已进行trim()处理)的解析结果.
     */
    public static long[] parseLongArray(String str, String separator, boolean skipFormatError, long defaultValue)
    {
        String[] parts = splitTrim(str, separator);
        if (parts == null)
            return null;

        long[] result = new long[parts.length];
        for (int i = 0; i < parts.length; ++i)
        {
            try
            {
                result[i] = parseLongLiteral(parts[i]);
            }
            catch (RuntimeException ex)
            {
                if (skipFormatError)
                    result[i] = defaultValue;
                else
                    throw ex;
            }
        }

        return result;
    }

    /**
     * 解析有分隔符的数字串, 有格式错误时抛出异常
     * @param str 可以为null
     * @param separator 不能为null
     * @throws NullPointerException 如果<code>separator</code>为null, 会抛出此异常
     * @throws NumberFormatException 如果其中有格式错误, 抛出此异常
     * @see #parseLongArray(String, String, boolean, long)
     * @see #splitTrim(String, String)
     * @return 如果str为null, 返回null; 否则返回各子串(已进行trim()处理)的解析结果.
     */
    public static long[] parseLongArrayDefault(String str, String separator)
    {
        // With skipFormatError false the 0 default is never used, and any bad piece throws.
        return parseLongArray(str, separator, false, 0);
    }

    /**
     * 解析有分隔符的数字串
     * @param str 可以为null
     * @param separator 不能为null
     * @param skipFormatError true: 如果其中有格式错误, 将用<code>defaultValue</code>代替; false: 有格式错误会抛出{@link NumberFormatException}异常.
     * @param defaultValue 配合<code>skipFormatError = true</code>使用
     * @throws NullPointerException 如果<code>separator</code>为null, 会抛出此异常
     * @throws NumberFormatException 如果其中有格式错误, 且<code>skipFormatError=false</code>, 抛出此异常
     * @see #splitTrim(String, String)
     * @see #parseLongLiteral(String)
     * @return 如果str为null, 返回null; 否则返回各子串(已进行trim()处理)的解析结果.
     */
    public static Long[] parseLongObjectArray(String str, String separator, boolean skipFormatError, long defaultValue)
    {
        String[] parts = splitTrim(str, separator);
        if (parts == null)
            return null;

        // Same rules as parseLongArray, with boxed entries.
        Long[] result = new Long[parts.length];
        for (int i = 0; i < parts.length; ++i)
        {
            try
            {
                result[i] = parseLongLiteral(parts[i]);
            }
            catch (RuntimeException ex)
            {
                if (skipFormatError)
                    result[i] = defaultValue;
                else
                    throw ex;
            }
        }

        return result;
    }

    /**
     * provide refer to how to use {@link String#String(byte[])}
     */
    public static String bytesToString(byte[] bytes)
    {
        if (bytes == null)
            return null;

        // Decodes with the platform default charset.
        return new String(bytes, 0, bytes.length);
    }

    /**
     * provide refer to how to use {@link String#String(byte[], int, int)}
     */
    public static String bytesToString(byte[] bytes, int offset, int len)
    {
        if (bytes == null)
            return null;

        return new String(bytes, offset, len);
    }

    /**
     * @return 若str为null, 则返回为null, 否则返回str.substring(offset, offset + len).getBytes();
     */
    public static byte[] substringToBytes(String str, int offset, int len)
    {
        if (str == null)
            return null;

        // Encodes with the platform default charset. substring throws if offset + len runs past
        // the end.
        return str.substring(offset, offset + len).getBytes();
    }

    public static byte[] stringToBytes(String str)
    {
        if (str == null)
            return null;

        return str.getBytes();
    }

    /**
     * ip address在"192.168.1.1:80"字串格式时转换, 即用分隔符":"区分ip与port
     * @param address
     * @return null if errs
     */
    public static InetSocketAddress parseInetSocketAddress(String address)
    {
        if (address == null)
            return null;

        // Exactly one ":" is accepted, so IPv6 literals give null. So does "host:", because split
        // drops its empty port piece.
        String[] parts = address.split(":");
        if (parts == null || parts.length != 2 || parts[0] == null || parts[1] == null)
            return null;

        // A non-numeric or out-of-range port throws inside the try and yields null. The
        // host-and-port constructor tries to resolve the host name.
        try
        {
            // ":80" has an empty host piece and gives the wildcard address on port 80.
            if ((parts[0] == null) || (parts[0].length()) == 0)
                return new InetSocketAddress(Integer.parseInt(parts[1].trim()));
            else
                return new InetSocketAddress(parts[0].trim(), Integer.parseInt(parts[1].trim()));
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * @param uuid 可能含有"{"/"}"/"-", 及大小写字母
     */
    public static long parseUuidToLong(String uuid)
    {
        if (uuid == null)
            return 0;

        // Braces and dashes are removed first, so "{0000ABCD-12345678}" and "0000abcd12345678"
        // give the same value.
        uuid = uuid.replace("{", "").replace("}", "").replace("-", "");

        // Fewer than 16 hex digits are parsed whole, so "ff" gives 255. An input that is empty
        // after stripping throws NumberFormatException.
        if (uuid.length() < 16)
        {
            return Long.parseLong(uuid, 16);
        }

        // Each half is 8 hex digits parsed into a non-negative long, so low never carries sign
        // bits into high. Digits past the 16th are ignored. "{0000ABCD-12345678}" gives
        // 0x0000ABCD12345678.
        long high = Long.parseLong(uuid.substring(0, 8), 16);
        long low = Long.parseLong(uuid.substring(8, 16), 16);
        return high << 32 | low;
    }

    /**
     * Inverse of parseUuidToLong for 16-digit input: each 32-bit half is zero-padded to 8
     * uppercase hex digits, so 0x0000ABCD12345678 becomes "{0000ABCD-12345678}".
     */
    public static String formatUuid(long proxyUuid)
    {
        // The unsigned shift and int cast take the top 32 bits. toHexString prints the int as
        // unsigned, so a negative half still yields 8 digits.
        String high = Integer.toHexString((int) (proxyUuid >>> 32));
        String low = Integer.toHexString((int) proxyUuid);

        int highPrefixCount = 8 - high.length();
        int lowPrefixCount = 8 - low.length();

        StringBuffer highPrefix = new StringBuffer();
        StringBuffer lowPrefix = new StringBuffer();
        for (int i = 1; i <= highPrefixCount; i++)
        {
            highPrefix.append("0");
        }

        for (int i = 1; i <= lowPrefixCount; i++)
        {
            lowPrefix.append("0");
        }

        high = highPrefix.append(high).toString();
        low = lowPrefix.append(low).toString();
        // Locale.ENGLISH keeps the case mapping independent of the device locale.
        return new StringBuffer("{" + high + "-" + low + "}").toString().toUpperCase(Locale.ENGLISH);
    }

    public static String toLower(String uuid)
    {
        // Locale.ENGLISH keeps the result the same on every device. A null uuid throws.
        return uuid.toLowerCase(Locale.ENGLISH);
    }

    public static String readFileAsString(File updatePath)
    {
        try
        {
            // Decodes with the platform default charset. On IOException the trace is printed and
            // null is returned.
            return new String(FileUtils.readBytes(updatePath));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static String bytesToHex(byte[] digests)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digests.length; i++)
        {
            // Masking with 0xFF stops sign extension, so each byte is 0-255. One-digit values get
            // a leading zero to keep two characters per byte: {10, -1} gives "0aff".
            if (Integer.toHexString(0xFF & digests[i]).length() == 1)
                sb.append("0").append(Integer.toHexString(0xFF & digests[i]));
            else
                sb.append(Integer.toHexString(0xFF & digests[i]));
        }
        return sb.toString();
    }
}
