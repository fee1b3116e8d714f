/*
 * Holds one picture entry read from an XmlDom element: its category, file name, new flag and two
 * sets of three texts.
 */
package jp.midator;

import com.androidquery.util.XmlDom;

import java.io.Serializable;
import java.util.List;

public class Picture implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String categoryID;
	public String fileName;
	public Boolean isNew;
	public String toName;
	public String fromName;
	public String word;
	public String eventTo;
	public String eventFrom;
	public String eventWord;
	
	/**
	 * Reads only the first Words and Events children. Word1 fills fromName and Word3 toName, while
	 * Event1 fills eventTo and Event3 eventFrom. isNew is true only for Newflag text "1".
	 */
	public Picture(XmlDom entry) {
		categoryID = entry.attr("Category");
		fileName = entry.attr("Name");
		
		if (entry.child("Newflag").text().equals("1")) isNew = true;
		else isNew = false;
		
		fromName  =	entry.children("Words").get(0).text("Word1");
		word  =	entry.children("Words").get(0).text("Word2");
		toName  =	entry.children("Words").get(0).text("Word3");
		
		List<XmlDom> event = entry.children("Events");
		eventTo = event.get(0).text("Event1");
		eventWord = event.get(0).text("Event2");
		eventFrom = event.get(0).text("Event3");
		
	}

}
