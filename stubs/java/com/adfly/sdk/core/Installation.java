package com.adfly.sdk.core;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Stand-in for the AdFly SDK's installation id: a random UUID written once to a file. */
public class Installation {
    public static synchronized String uuid(Context context) {
        File file = new File(context.getFilesDir(), "INSTALLATION");
        try {
            if (!file.exists()) {
                FileUtils.writeStringToFile(file, UUID.randomUUID().toString(), StandardCharsets.UTF_8);
            }
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
