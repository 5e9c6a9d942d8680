/*
 * A FileFilter that, built with true, accepts only directories; otherwise it accepts only
 * non-directory files whose lower-cased name contains the search text.
 */
package com.torrazo.wawadm.utils;

import java.io.File;
import java.io.FileFilter;

public class FileSearchFilter implements FileFilter {
		private boolean isFolder = false;
		private String input_name = "";
		
		public FileSearchFilter(String name) {
			this.input_name = name;
		}
		
		public FileSearchFilter(boolean folder) {
			this.isFolder = folder;
		}

		@Override
		public boolean accept(File file) {
			if(isFolder) {
				if(file.isDirectory()) {
					return true;
				} else {
					return false;
				}
			} else {
				// A null name passed to the String constructor makes toLowerCase throw here.
				String filename = file.getName().toLowerCase();
				// FileSearchFilter(false) keeps the empty name, so every file is accepted.
				input_name = input_name.toLowerCase();
				if (!file.isDirectory() && (filename.indexOf(input_name) >=0)) {
					return true;
				} else {
					return false;
				}
			}
		}
	}
