/*
 * A typed, headed list of media entries, each with a cover, title, score, media type and labels.
 * Both classes implement Serializable so they can be written with Java serialization.
 */
package com.valletix.jalrorix.nativepage.model;

import java.io.Serializable;
import java.util.List;

public class Mutimedia extends BaseModel implements Serializable{
	 public String type;
	
	
	 public SectionHeader section;
	 public List<Item> list;
	 
	 public class Item extends BaseModel implements Serializable{
		 public String cover;
		 public String title;
		 public String type;
		 public String score;
		 public String mediatype;
		 public String cover_icon;
		 public List<LabelTag> labels;
	 }


}
