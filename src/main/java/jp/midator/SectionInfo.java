package jp.midator;

import java.util.ArrayList;

public class SectionInfo {

	public String categoryName;
	public String categoryID;
	
	/**
	 * The list starts empty, so rowArray is never null for a new instance.
	 */
	public ArrayList<Picture> rowArray = new ArrayList<Picture>();
}
