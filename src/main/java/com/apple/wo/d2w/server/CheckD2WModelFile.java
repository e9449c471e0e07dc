/*
 * Command-line check of a d2wmodel property-list file: main parses the file named by the first
 * argument and, when the second argument is -print, prints each rule's key/value pairs followed by
 * a blank line.
 */
package com.apple.wo.d2w.server;

import com.apple.wo.d2w.common.PropertyListUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CheckD2WModelFile {
  
  public static void main(String[] args) {
    String fileName = args[0];
    File file = new File(fileName);
    Hashtable propertyList = null;
    try {
      propertyList = (Hashtable)PropertyListUtilities.propertyListFromString(stringFromFile(file));
      if (args[1].equals("-print")) {
	Enumeration e = ((Vector)propertyList.get("rules")).elements();
	while (e.hasMoreElements()) {
	  Hashtable rule = (Hashtable)e.nextElement();
	  printRule(rule);
	}
      }
    } catch (Throwable t){
      
    }
    
  }

  static void printRule(Hashtable rule) {
    Enumeration e = rule.keys();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      System.out.println(key + " = " + rule.get(key));
    }
    System.out.println();
  }


  static String stringFromFile(File file) throws IOException {
    if (file == null)
      throw new IOException("null file");
    // The whole file goes into one buffer sized by its length, and the loop keeps calling read
    // until all size bytes are in, because a single read may return fewer.
    int size = (int)file.length();
    FileInputStream stream = new FileInputStream(file);
    byte[]buffer = new byte[size];
    int readCount = 0;
    while (readCount < size) {
      readCount += stream.read(buffer, readCount, size - readCount);
    }
    stream.close();
    // This constructor turns each byte into one char with a zero high byte, so no charset decoding
    // takes place.
    return new String(buffer, 0);
  }
  
}
