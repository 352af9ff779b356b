/*
 * Works out an image's rotation in degrees: 0, 90, 180 or 270 from the EXIF orientation tag, or
 * the integer stored in a MediaStore orientation column. The Uri variant reads EXIF from the Uri's
 * path and falls back to a content-provider query when the tag is missing or the file is not
 * found; the path variant reads EXIF only. Any other I/O error yields 0.
 */
package lib.dcalandria.jara.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ExifUtils {
	
	public static int getImageRotation(Context context, Uri imageUri) {
		int rotation = 0;
		
		try {
			ExifInterface exifInterface = new ExifInterface(imageUri.getPath());
			int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			
			// 0 is the default passed above for an absent tag, so the provider is asked instead.
			if (exifOrientation == 0) {
				rotation = getRotationFromMediaStore(context, imageUri);
			} else {
				rotation = exifToDegrees(exifOrientation);
	        } 
			
		} 
		catch (FileNotFoundException e) {
			rotation = getRotationFromMediaStore(context, imageUri);
		}		
		catch (IOException e) { }		
		
		return rotation;
	}
	
	public static int getImageRotation(String path) {
		int rotation = 0;
		try {			
			ExifInterface exifInterface = new ExifInterface(path);
			int nRotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			rotation = exifToDegrees(nRotation);     
		} catch (IOException e) { }		
		
		return rotation;
	}

	/**
	 * Any code other than the three rotations, such as normal or mirrored ones, maps to 0.
	 */
	private static int exifToDegrees(int exifOrientation) {
	    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }      
	    return 0;    
	}
	
	public static int getRotationFromMediaStore(Context context, Uri imageUri) {
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
		Cursor cursor = context.getContentResolver().query(imageUri, columns, null, null, null);
		// A null cursor or an empty result means no rotation.
		if (cursor == null) return 0;		
		
		try {
			if (!cursor.moveToFirst()) return 0;
			
			int orientationColumnIndex = cursor.getColumnIndex(columns[1]);
			
			// MediaStore stores orientation already in degrees, for example 90. Other providers
			// may have no such column: no rotation then.
			return orientationColumnIndex == -1 ? 0 : cursor.getInt(orientationColumnIndex);
		} finally {
			cursor.close();
		}
	}

}
