package com.valsano.omtech;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The system picker's part: offers a file of this machine as a content:// document under a
 * display name of its own.
 */
public class PickerProvider extends ContentProvider
{
    /**
     * Must match the authority passed to Robolectric.setupContentProvider, or the resolver finds
     * no provider for the URIs.
     */
    static final String AUTHORITY = "com.valsano.omtech.picker";

    static String uriFor(File file, String displayName) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path("document")
                .appendQueryParameter("path", file.getPath())
                .appendQueryParameter("name", displayName).build().toString();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection and selection are ignored; there is always exactly one row with only the
        // display name, which may be empty or hold slashes.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        cursor.addRow(new Object[]{uri.getQueryParameter("name")});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opened read-only whatever mode is asked; a missing file makes open throw
        // FileNotFoundException to the caller.
        return ParcelFileDescriptor.open(new File(uri.getQueryParameter("path")), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Insert, delete and update change nothing, giving no URI and zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
