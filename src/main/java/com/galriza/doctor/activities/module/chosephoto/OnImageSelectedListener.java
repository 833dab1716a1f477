package com.galriza.doctor.activities.module.chosephoto;

/**
 * 
 * @param filePath 选中图片的地址
 * @param checked true：添加图片  false：移除图片
 */
public interface OnImageSelectedListener {
	/**
	 * Each call reports a single path, so listeners update their selection one image at a time.
	 */
	public void onImageSelected(String filePath, boolean checked);
}
