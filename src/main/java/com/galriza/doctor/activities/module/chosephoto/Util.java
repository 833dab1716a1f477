/*
 * Stores the selected image paths as one comma-joined string under a single ConfigUtil key, reads
 * them back as a list and removes the key.
 */
package com.galriza.doctor.activities.module.chosephoto;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class Util {
	
	public static ArrayList<String> getSeletedImages(Context context) {
		ArrayList<String> result = new ArrayList<String>();
		String str = ConfigUtil.getInstance(context).get(ConfigUtil.C_SELECTED_IMAGES);
		if(!TextUtils.isEmpty(str)) {
			String[] imgs = str.split(",");
			for(String s:imgs) {
				// Empty pieces, such as those between doubled commas, are skipped, so
				// "a.jpg,,b.jpg," reads back as [a.jpg, b.jpg].
				if(!TextUtils.isEmpty(s))
					result.add(s);
			}
		}
		return result;
	}
	
	public static void saveSelectedImags(Context context,ArrayList<String> selectedImages) {
		// A null list leaves the stored value unchanged.
		if(selectedImages != null) {
			StringBuffer sb = new StringBuffer("");
			for(String s:selectedImages) {
				// Each path gets a trailing comma, so [a.jpg, b.jpg] saves "a.jpg,b.jpg,".
				sb.append(s).append(",");
			}
			ConfigUtil.getInstance(context).save(ConfigUtil.C_SELECTED_IMAGES, sb.toString());
		}
	}
	
	public static void clearSelectedImages(Context context) {
		ConfigUtil.getInstance(context).remove(ConfigUtil.C_SELECTED_IMAGES);
	}
}
