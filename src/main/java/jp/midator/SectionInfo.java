/*
 * Groups one category's name and ID with its pictures, kept in the order they are added.
 */
package jp.midator;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String categoryName;
	public String categoryID;
	
	public ArrayList<Picture> rowArray = new ArrayList<Picture>();
}
