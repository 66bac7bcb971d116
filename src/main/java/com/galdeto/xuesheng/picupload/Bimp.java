package com.galdeto.xuesheng.picupload;

import java.util.ArrayList;
import java.util.List;

/** Paths of the photos chosen on PublishedActivity. */
public class Bimp {
	public static List<String> photoPaths = new ArrayList<String>();
}
