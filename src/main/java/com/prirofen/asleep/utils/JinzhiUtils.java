/*
 * Converts space-separated hex text to bytes and back, and appends string data to a file.
 */
package com.prirofen.asleep.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class JinzhiUtils {
	/**
	 * Decodes the bytes as UTF-8 text, then parses it the same way the String overload does.
	 */
	public static byte[] HexCommandtoByte(byte[] commandData){
		if(commandData == null){
			return null;
		}
		byte[] temp = commandData;
		String strData = null;
		try {
			strData = new String(temp, 0, temp.length, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String[] strArr = strData.split(" ");
		byte[] commandbyte = new byte[strArr.length];
		for (int i=0;i<strArr.length;i++) {
			if (strArr[i].length() != 2) {
				commandbyte[i] = (byte) 0;
			} else {
				try {
					commandbyte[i] = (byte) Integer.parseInt(strArr[i], 16);
				} catch (Exception e) {
					commandbyte[i] = (byte) 0;
				}
			}	
		}
		return commandbyte;
	}
	public static byte[] HexCommandtoByte(String commandData){
		if(commandData == null){
			return null;
		}
		// Each token must be exactly two hex digits; other lengths or invalid digits give 0.
		// Example: "0A FF 1 zz" gives {10, -1, 0, 0}, since 255 cast to byte is -1. An empty
		// string gives one 0 byte, and a double space adds an extra 0 byte.
		String[] strArr = commandData.split(" ");
		byte[] commandbyte = new byte[strArr.length];
		for (int i=0;i<strArr.length;i++) {
			if (strArr[i].length() != 2) {
				commandbyte[i] = (byte) 0;
			} else {
				try {
					commandbyte[i] = (byte) Integer.parseInt(strArr[i], 16);
				} catch (Exception e) {
					commandbyte[i] = (byte) 0;
				}
			}	
		}
		return commandbyte;
	}
	

	
	public static void write2File(String sdCard,String fileName,String data) {
		try {
			String fullName = sdCard+"/"+fileName ;
			RandomAccessFile randomFile = new RandomAccessFile(fullName,"rw");
			long fileLength = randomFile.length();
			// Seeking to the current length makes each call append; mode "rw" creates the file if
			// it is absent. getBytes uses the platform default charset.
			randomFile.seek(fileLength);
			randomFile.write(data.getBytes());
			randomFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void write2File(String fullName,String data) {
		try {
			RandomAccessFile randomFile = new RandomAccessFile(fullName,"rw");
			long fileLength = randomFile.length();
			randomFile.seek(fileLength);
			randomFile.write(data.getBytes());
			randomFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static String bytesToHexString(byte[] src){     
        String stmp="";     
        String strRet ="";      
        for (int n=0;n<src.length;n++)     
        {     
            // Masking with 0xFF avoids sign extension: byte -1 becomes "ff", which is padded and
            // upper-cased to "FF". The trailing space is trimmed, so {10, -1} gives "0A FF".
            stmp= Integer.toHexString(src[n] & 0xFF);     
            strRet = strRet + ((stmp.length()==1)? "0"+stmp : stmp).toUpperCase()+" ";
        }     
        return strRet.trim();    
    }
}
