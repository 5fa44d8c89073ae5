package com.adfly.sdk.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/** Stand-in for the AdFly SDK's file helper: hands on to commons-io. */
public class FileUtils {
    public static String readFileToString(File file, Charset charset) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToString(file, charset);
    }
}
