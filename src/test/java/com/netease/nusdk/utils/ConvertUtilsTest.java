/*
 * Exercises ConvertUtils' parsing of number literals and delimited arrays and its file reading,
 * including the inputs it rejects or answers with null.
 */
package com.netease.nusdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class ConvertUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parsesSignedDecimalAndHexLiterals() {
        // A literal may carry a sign, a 0x or 0X prefix and hex digits in either case, so "-0x1F"
        // negates 31 to give -31.
        assertEquals(-12, ConvertUtils.parseIntLiteral("-12"));
        assertEquals(31, ConvertUtils.parseIntLiteral("0x1F"));
        assertEquals(-31, ConvertUtils.parseIntLiteral("-0x1F"));
        assertEquals(31, ConvertUtils.parseIntLiteral("+0X1f"));
        assertEquals(-0x123456789AL, ConvertUtils.parseLongLiteral("-0x123456789A"));
        assertEquals(0x123456789AL, ConvertUtils.parseLongLiteral("+0X123456789a"));
        assertEquals(9000000000L, ConvertUtils.parseLongLiteral("9000000000"));
        // Null, empty input, a lone sign or prefix, and stray letters all throw
        // NumberFormatException instead of yielding zero.
        for (String bad : new String[]{null, "", "-", "0x", "-0x", "12a", "0x1G", "x1F"}) {
            try {
                ConvertUtils.parseIntLiteral(bad);
                fail(bad);
            } catch (NumberFormatException expected) {
            }
        }
    }

    @Test
    public void parsesArraysTakingTheDefaultOrThrowingForBadPieces() {
        // Pieces are trimmed, and with the flag true both an empty piece and an unparseable one
        // take the default, so the empty piece and "x" each become -1.
        assertArrayEquals(new int[]{1, 31, -1, -31, -1}, ConvertUtils.parseIntArray(" 1, 0x1F,, -0x1F, x", ",", true, -1));
        // The separator is a regular expression, hence the escaped pipe, and "bad" becomes the
        // default 0.
        assertArrayEquals(new Long[]{-0x10000000000L, 0L}, ConvertUtils.parseLongObjectArray("-0x10000000000|bad", "\\|", true, 0));
        assertArrayEquals(new long[]{7L, 0x1FL}, ConvertUtils.parseLongArrayDefault("7 , 0x1f", ","));
        assertNull(ConvertUtils.parseIntArray(null, ",", true, 0));
        try {
            ConvertUtils.parseLongArrayDefault("1,x", ",");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void readsAFileAsTextOrNullWhenMissing() throws Exception {
        File file = folder.newFile("version.txt");
        Files.write(file.toPath(), "1.2.3\n".getBytes("UTF-8"));
        assertEquals("1.2.3\n", ConvertUtils.readFileAsString(file));
        assertNull(ConvertUtils.readFileAsString(new File(folder.getRoot(), "missing.txt")));
        // A last argument of 4, smaller than the file's 6 bytes, still yields the whole text, and
        // an empty file gives an empty string.
        assertEquals("1.2.3\n", ConvertUtils.readFileText(file, "UTF-8", 4));
        assertEquals("", ConvertUtils.readFileText(folder.newFile("empty.txt"), "UTF-8", 1024));
    }
}
