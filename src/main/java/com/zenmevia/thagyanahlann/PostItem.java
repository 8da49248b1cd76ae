/*
 * Holds one song's display name and stream link, both empty by default.
 */
package com.zenmevia.thagyanahlann;

public class PostItem {
	

		public String songname;
		public String link;
		
		public PostItem() {
			songname = "";
			link = "";
		}
	}
