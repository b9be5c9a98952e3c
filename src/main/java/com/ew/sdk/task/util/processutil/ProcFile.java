/*
 * Represents a file whose whole text is read once, when it is built, and kept in content, so later
 * use sees that snapshot and not the live file. Subclasses parse content. The object is parceled
 * as its absolute path followed by that text.
 */
package com.ew.sdk.task.util.processutil;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProcFile extends File implements Parcelable {

    public static final Creator<ProcFile> CREATOR = new c();

    final String content;

    ProcFile(String path) {
        super(path);
        content = readFile(path);
    }

    ProcFile(Parcel source) {
        super(source.readString());
        content = source.readString();
    }

    /**
     * The separator starts empty and becomes a newline after the first line, so lines are joined
     * with no trailing newline: a file with the lines "a" and "b", each ending in a newline,
     * yields the 3-character string a, newline, b. The reader is closed in finally even when
     * reading fails.
     */
    static String readFile(String filePath) {
        try {
            BufferedReader reader = null;
            try {
                StringBuilder sb = new StringBuilder();
                reader = new BufferedReader(
                        new InputStreamReader(
                                new FileInputStream(filePath), "UTF-8"));
                String line;
                for (String separator = ""; (line = reader.readLine()) != null; separator = "\n") {
                    sb.append(separator);
                    sb.append(line);
                }
                return sb.toString();
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (IOException e) {
            // IOException is passed on without being declared
            throw rethrow(e);
        }
    }

    /**
     * Returns the character count of the cached text, not the byte size File would report; the
     * "a", "b" file above gives 3.
     */
    @Override
    public long length() {
        return content.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getAbsolutePath());
        out.writeString(content);
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked exception leaves without a
     * throws clause; the return type only lets callers write throw rethrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
