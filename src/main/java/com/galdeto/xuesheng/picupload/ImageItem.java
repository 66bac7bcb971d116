/*
 * Serializable record of one image's id, thumbnail path and full path, plus a selection flag that
 * a new item starts with cleared.
 */
package com.galdeto.xuesheng.picupload;

import java.io.Serializable;

public class ImageItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected;

	public ImageItem()
	{
		isSelected = false;
	}
}
