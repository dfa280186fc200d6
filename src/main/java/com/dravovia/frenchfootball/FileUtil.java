package com.dravovia.frenchfootball;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileUtil {

    /**
     * Returns the text of the app's private file of that name, or "" when there is none or it
     * can't be read; callers compare the result with "" before parsing it.
     */
    public static String openFile(String name, Context ctx) {
        StringBuilder text = new StringBuilder();
        try {
            // The name is a file in the app's private storage, read as UTF-8 as the tests write
            // it. When no such file exists, openFileInput throws a FileNotFoundException, which is
            // an IOException.
            Reader reader = new InputStreamReader(ctx.openFileInput(name), "UTF-8");
            try {
                char[] buffer = new char[4096];
                int count;
                while ((count = reader.read(buffer)) != -1) {
                    text.append(buffer, 0, count);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // A read that fails partway drops what was read so far, so callers never get half a
            // file.
            return "";
        }
        return text.toString();
    }
}
