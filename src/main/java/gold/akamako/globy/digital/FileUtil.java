/*
 * Static helpers for files on external storage. createNewPictureFile picks a free JPEG name in the
 * external Pictures folder. convertUriToFilePath turns a URI into a filesystem path: file URIs
 * give their path directly, and document URIs from the external-storage, downloads and media
 * providers are decoded from their document id. Other content URIs go to getDataColumn, which
 * reads the DATA column through the content resolver and returns null when no row is found or the
 * query fails.
 */
package gold.akamako.globy.digital;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {
	
	/**
	 * Only a name is chosen and the file is not created, so the name stays free until the caller
	 * writes it. If IMG_<stamp>.jpg exists, the loop tries IMG_<stamp>_1.jpg, then _2, and so on.
	 */
	public static File createNewPictureFile(Context _context) {
		File _dir = new File(getExternalStorageDir(), Environment.DIRECTORY_PICTURES);
		_dir.mkdirs();
		String _name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File _file = new File(_dir, "IMG_" + _name + ".jpg");
		for (int _i = 1; _file.exists(); _i++) {
			_file = new File(_dir, "IMG_" + _name + "_" + _i + ".jpg");
		}
		return _file;
	}
	
	public static String getExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static boolean isExistFile(String _path) {
		return new File(_path).exists();
	}
	
	public static void makeDir(String _path) {
		new File(_path).mkdirs();
	}
	
	public static String convertUriToFilePath(final Context _context, final Uri _uri) {
		if (_uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(_uri.getScheme())) {
			return _uri.getPath();
		}
		if (!"content".equalsIgnoreCase(_uri.getScheme())) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(_context, _uri)) {
			// A document id such as primary:DCIM/a.jpg splits into [primary, DCIM/a.jpg], which
			// gives <external storage>/DCIM/a.jpg below.
			final String[] _split = DocumentsContract.getDocumentId(_uri).split(":");
			if ("com.android.externalstorage.documents".equals(_uri.getAuthority())) {
				if ("primary".equalsIgnoreCase(_split[0]) && _split.length > 1) {
					return getExternalStorageDir() + "/" + _split[1];
				}
				return null;
			}
			if ("com.android.providers.downloads.documents".equals(_uri.getAuthority())) {
				if (_split[0].equals("raw") && _split.length > 1) {
					return _split[1];
				}
				return getDataColumn(_context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(_split[_split.length - 1])), null, null);
			}
			if ("com.android.providers.media.documents".equals(_uri.getAuthority()) && _split.length > 1) {
				// Types other than image, video and audio query the general external Files table.
				// An id like image:17 queries the Images table with _id=17.
				Uri _contentUri = MediaStore.Files.getContentUri("external");
				if ("image".equals(_split[0])) {
					_contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				else if ("video".equals(_split[0])) {
					_contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}
				else if ("audio".equals(_split[0])) {
					_contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				return getDataColumn(_context, _contentUri, "_id=?", new String[]{_split[1]});
			}
			return null;
		}
		return getDataColumn(_context, _uri, null, null);
	}
	
	/**
	 * Returns the first row's DATA value and closes the cursor through try-with-resources. It
	 * returns null for a null cursor, an empty result or any exception.
	 */
	private static String getDataColumn(Context _context, Uri _uri, String _selection, String[] _selectionArgs) {
		final String _column = MediaStore.MediaColumns.DATA;
		try (Cursor _cursor = _context.getContentResolver().query(_uri, new String[]{_column}, _selection, _selectionArgs, null)) {
			if (_cursor != null && _cursor.moveToFirst()) {
				return _cursor.getString(_cursor.getColumnIndexOrThrow(_column));
			}
		}
		catch (Exception _e) {
			_e.printStackTrace();
		}
		return null;
	}
}
