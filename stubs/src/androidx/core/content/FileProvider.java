// Stand-in for AndroidX FileProvider: shares files under the app's files folder, read-only.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {
	private static String relative(File root, File f) {
		try {
			String r = root.getCanonicalPath() + File.separator, p = f.getCanonicalPath();
			return p.startsWith(r) ? p.substring(r.length()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Maps any file under getFilesDir() to its relative path; AndroidX instead uses the paths
	 * declared in the provider's XML metadata.
	 */
	public static Uri getUriForFile(Context context, String authority, File file) {
		String path = relative(context.getFilesDir(), file);
		if (path == null)
			throw new IllegalArgumentException("Not in files folder: " + file);
		return new Uri.Builder().scheme("content").authority(authority).path(path).build();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File root = getContext().getFilesDir(), f = new File(root, uri.getPath());
		if (relative(root, f) == null)
			throw new FileNotFoundException(uri.toString());
		// The mode is ignored and the file always opens read-only; AndroidX honours the requested
		// mode.
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
