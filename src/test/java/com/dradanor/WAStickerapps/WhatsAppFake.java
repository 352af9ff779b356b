/*
 * Plays WhatsApp's part for the tests on Robolectric. install() empties added, registers
 * WhatsApp's package with the package manager shadow, and creates this provider under WhatsApp's
 * whitelist-check authority, so the app's queries reach query(). A test calls install() and then
 * puts pack identifiers into added.
 */
package com.dradanor.WAStickerapps;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * WhatsApp's side for the tests: the package installed, and the provider it offers sticker apps
 * to ask whether it has a pack, answering yes for the identifiers added.
 */
public class WhatsAppFake extends ContentProvider {

    /**
     * Holds the pack identifiers WhatsApp reports having. It is static so the tests and the
     * provider instance share it, and only install() empties it.
     */
    public static final Set<String> added = new HashSet<>();

    public static void install() {
        added.clear();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = WhitelistCheck.CONSUMER_WHATSAPP_PACKAGE_NAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        ProviderInfo info = new ProviderInfo();
        // This authority is the package name followed by the whitelist-check suffix.
        info.authority = WhitelistCheck.CONSUMER_WHATSAPP_PACKAGE_NAME + ".provider.sticker_whitelist_check";
        Robolectric.buildContentProvider(WhatsAppFake.class).create(info);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        // The answer is 1 only when the query's authority parameter is this app's provider
        // authority and its identifier is in added; otherwise it is 0. For example, authority
        // matching and identifier "own" after added.add("own") gives 1. The cursor always has one
        // column, result, and one row.
        boolean ours = BuildConfig.CONTENT_PROVIDER_AUTHORITY.equals(uri.getQueryParameter("authority"));
        cursor.addRow(new Object[]{ours && added.contains(uri.getQueryParameter("identifier")) ? 1 : 0});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true lets Robolectric's create succeed.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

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
