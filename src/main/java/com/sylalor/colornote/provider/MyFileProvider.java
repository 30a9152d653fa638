/*
 * Extends FileProvider so that a failed provider setup is reported instead of thrown, and so that
 * every file open is checked by UriGuard first.
 */
package com.sylalor.colornote.provider;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import java.io.FileNotFoundException;

import app.notes.UriGuard;
import sm.log.ErrorReporter;

public class MyFileProvider extends FileProvider {

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            // FileProvider reads its path configuration here, and both caught exceptions are
            // reported under distinct titles and not rethrown, so process startup goes on.
            super.attachInfo(context, info);
        } catch (IllegalArgumentException e) {
            ErrorReporter.defaultReport().title("MyFileProvider attachInfo failed 1")
                    .exception(e)
                    .send();
        } catch (NullPointerException e) {
            ErrorReporter.defaultReport().title("MyFileProvider attachInfo failed 2")
                    .exception(e)
                    .send();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A rejected URI fails the same way as a missing file, so the caller gets
        // FileNotFoundException and the real file is never opened.
        if (UriGuard.isIllegalFileRequest(uri)) {
            throw new FileNotFoundException("Restricted path");
        }
        return super.openFile(uri, mode);
    }
}
