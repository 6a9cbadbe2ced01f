/*
 * Parses two R.java files into maps from "type.field" to a hex id and requires every id in the
 * aapt output to equal the id in the source tree's R.java. read walks a file once and remembers
 * the last nested class it saw, so each int constant is keyed under that class.
 */
package com.calravel.vguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The code compiles against the first commit's R.java, while aapt builds the resource table that runs:
 * every resource that exists must have the same id in both (res/values/public.xml pins them).
 */
public class ResourceIdsTest {
    private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
    /**
     * Only single int constants with a hex literal match. Array fields such as int[] never do.
     */
    private static final Pattern FIELD = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");

    @Test
    public void aaptGivesEveryResourceTheIdOfRJava() throws Exception {
        Map<String, String> ours = read(new File("src/main/java/com/calravel/vguo/R.java"));
        Map<String, String> aapt = read(new File("target/aapt-r/R.java"));
        // Without this size check, an empty or failed aapt output would make the loop below pass
        // with nothing compared.
        assertTrue("aapt made no resources", aapt.size() > 100);
        // Only aapt's entries are checked, so ids that exist only in the source R.java are
        // ignored. An aapt resource absent from the source yields null and fails.
        for (Map.Entry<String, String> e : aapt.entrySet()) {
            assertEquals("id of R." + e.getKey(), ours.get(e.getKey()), e.getValue());
        }
    }

    private static Map<String, String> read(File file) throws Exception {
        Map<String, String> ids = new HashMap<String, String>();
        // The type stays null until the first class line, so any field before it would be keyed
        // "null.name".
        String type = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
            }
            Matcher f = FIELD.matcher(line);
            // The ints of styleable are indices into attribute arrays rather than resource ids, so
            // they are left out of the comparison.
            if (f.find() && !"styleable".equals(type)) {
                // Lowercasing makes 0x7F and 0x7f compare equal.
                ids.put(type + "." + f.group(1), f.group(2).toLowerCase());
            }
        }
        return ids;
    }
}
