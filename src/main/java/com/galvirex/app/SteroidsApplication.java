/*
 * Finds the app's files and builds the app's core objects at startup. The constructor reads and
 * parses the description, then creates the web view factory together with the API bridge that
 * pages call into. File reads try the app's files folder first and fall back to the bundled
 * assets.
 */
package com.galvirex.app;

import android.app.Activity;
import android.util.Log;

import com.galvirex.android.application.AGAndroidApplicationInterface;
import com.galvirex.api.ApiBridge;
import com.galvirex.json.AGJsonObject;
import com.galvirex.webview.AGWebViewFactory;
import com.galvirex.webview.AGWebViewFactoryInterface;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's files: those in the app's files folder, else those shipped in the assets. Its
 * description is the file application.json.
 */
public class SteroidsApplication {

    private static final String TAG = SteroidsApplication.class.getName();
    public static final String DESCRIPTION_FILE = "application.json";

    private final Activity mActivity;
    private final ApplicationDescription mApplicationDescription;
    private final AGWebViewFactoryInterface mAGWebViewFactory;

    public SteroidsApplication(Activity activity, AGAndroidApplicationInterface agAndroidApplication) {
        mActivity = activity;
        // The description is read before the factory is made, so a missing or malformed
        // description file stops construction with an exception before any web view exists.
        mApplicationDescription = new ApplicationDescription(readDescription());
        mAGWebViewFactory = new AGWebViewFactory(activity, this, new ApiBridge(activity, agAndroidApplication));
    }

    private AGJsonObject readDescription() {
        // Try-with-resources accepts a null resource and skips closing it, so the null check can
        // run inside the block.
        try (InputStream inputStream = openInputStream(DESCRIPTION_FILE)) {
            if (inputStream == null) {
                throw new RuntimeException("No " + DESCRIPTION_FILE + " in the app's files");
            }
            return new AGJsonObject(IOUtils.toString(inputStream, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Every failure is rethrown wrapped with this message, including the missing-file
            // exception thrown just above and JSON parse errors.
            throw new RuntimeException("Could not read " + DESCRIPTION_FILE, e);
        }
    }

    /**
     * Returns null when the file is neither in the files folder nor in the assets.
     */
    public InputStream openInputStream(String path) {
        File file = new File(mActivity.getFilesDir(), path);
        try {
            // A regular file in the files folder shadows the asset of the same path. A missing
            // asset makes open throw IOException, which becomes null below.
            return file.isFile() ? new FileInputStream(file) : mActivity.getAssets().open(path);
        } catch (IOException e) {
            Log.d(TAG, "No app file " + path);
            return null;
        }
    }

    public ApplicationDescription getApplicationDescription() {
        return mApplicationDescription;
    }

    public AGWebViewFactoryInterface getAGWebViewFactory() {
        return mAGWebViewFactory;
    }
}
