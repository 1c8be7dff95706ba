/*
 * Stores any Java-serializable object in the private "videoInfo" SharedPreferences file and reads
 * it back. saveObject serializes the object with ObjectOutputStream, turns the bytes into an
 * uppercase hex string through bytesToHexString, and commits that string under the caller's key.
 * readObject reverses the steps through StringToBytes and ObjectInputStream. Both methods catch
 * the checked failures, so a failed save shows only as log output, and a failed read gives null.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 将实体类保存至sharedPreference
 * 
 * 
 */
public class SaveBeanUtil {
	/** 文件名 */
	private static final String VIDEOINFO = "videoInfo";
	/** 存储 AppMarket的文件名 */
	private static final String APPMARKET = "appmarket";

	/** Log tag. */
	private static final String TAG = "SaveBeanUtil";

	public SaveBeanUtil() {
	}

	/**
	 * 
	 * save实体类到sharedpreferences
	 * 
	 * Object 序列化后以十六进制字符串保存
	 * 
	 */
	public static void saveObject(Context con, String obj_key, Object obj) {
		// obj and everything it references must implement Serializable; otherwise writeObject
		// throws NotSerializableException, an IOException, and the catch below logs it, so nothing
		// is stored.
		try {
			Log.i("SaveBeanUtil", "##### 7777777777");
			// Every key shares the one "videoInfo" file, so keys must differ between callers.
			SharedPreferences prefs = con.getSharedPreferences(VIDEOINFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = prefs.edit();
			Log.i("SaveBeanUtil", "#####8888888888");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Log.i("SaveBeanUtil", "#####99999999999 ==" + bos);
			ObjectOutputStream os;
			os = new ObjectOutputStream(bos);
			Log.i("SaveBeanUtil", "#####1010101011 == " + os);
			os.writeObject(obj);
			Log.i("SaveBeanUtil", "#####111111111");
			String hex = bytesToHexString(bos.toByteArray());
			Log.i("SaveBeanUtil", "#####12121212121");
			sharedata.putString(obj_key, hex);
			Log.i("SaveBeanUtil", "#####1313131313");
			// commit() writes to disk synchronously on the calling thread before returning, so a
			// readObject call made after it sees the new value.
			sharedata.commit();
			Log.i("SaveBeanUtil", "#####  保存obj成功");
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("SaveBeanUtil", "#####  保存obj失败");
		}

	}

	/** 将byteArray 转换成 HexString */
	public static String bytesToHexString(byte[] bArray) {
		// Each byte becomes exactly two uppercase hex digits, so the result is twice the array
		// length; null gives null and an empty array gives "".
		String sTemp;
		if (bArray == null) {
			return null;
		}
		if (bArray.length == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer(bArray.length);

		for (int i = 0; i < bArray.length; i++) {
			// Masking with 0xFF maps the signed byte into 0..255, e.g. byte -1 becomes 255 and
			// "ff" instead of the eight-digit "ffffffff".
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			// Values below 16 get a leading zero, e.g. 10 gives "a" and then "0A", which keeps
			// every byte two characters wide so StringToBytes can split the string into pairs.
			if (sTemp.length() < 2)
				sb.append(0);
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 
	 * readObject 从sharedpreference中获取实体
	 * 
	 */
	public static Object readObject(Context ctx, String obj_key) {
		// Stays null when the key is missing, when the stored string is empty, or when a caught
		// exception is thrown, so a null result does not tell the caller which case happened.
		Object object = null;
		try {
			SharedPreferences prefs = ctx.getSharedPreferences(VIDEOINFO, Context.MODE_PRIVATE);
			if (prefs.contains(obj_key)) {
				String hex = prefs.getString(obj_key, "");
				if (TextUtils.isEmpty(hex)) {
					return null;
				}
				byte[] bytes = StringToBytes(hex);
				ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
				ObjectInputStream is = new ObjectInputStream(bis);
				// The caller must cast the result, and the stored class must still be present and
				// compatible; otherwise ClassNotFoundException or an IOException is caught and
				// null is returned.
				object = is.readObject();
			}

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return object;
	}

	/** 将Stiring转换成Byte 数组 */
	public static byte[] StringToBytes(String data) {
		// Upper-casing and trimming first lets lowercase hex and surrounding whitespace through;
		// the result has half as many bytes as the string has characters, and an odd length or any
		// non-hex character gives null.
		String hexString = data.toUpperCase().trim();
		if (hexString.length() % 2 != 0) {
			return null;// 奇数的时候返回空
		}
		// 用字符串长度的一半来做byte数组的长度
		int retLength = hexString.length() / 2;

		byte[] retData = new byte[retLength];
		// i advances twice per pass (here and at the i++ below), so each pass reads one character
		// pair; e.g. "7F" gives (55-48)*16 = 112 for '7' plus 70-55 = 15 for 'F', which is 127.
		for (int i = 0; i < hexString.length(); i++) {
			int int_ch;// 两位16进制数转化后的10进制数
			char hex_char1 = hexString.charAt(i); //// 两位16进制数中的第一位(高位*16)
			int int_ch1;
			if (hex_char1 >= '0' && hex_char1 <= '9')
				int_ch1 = (hex_char1 - 48) * 16; //// 0 的Ascll - 48
			else if (hex_char1 >= 'A' && hex_char1 <= 'F')
				int_ch1 = (hex_char1 - 55) * 16; //// A 的Ascll - 65
			else
				return null;
			i++;
			char hex_char2 = hexString.charAt(i); ///// 两位16进制数中的第二位(低位)
			int int_ch2;
			if (hex_char2 >= '0' && hex_char2 <= '9')
				int_ch2 = (hex_char2 - 48); //// 0 的Ascll - 48
			else if (hex_char2 >= 'A' && hex_char2 <= 'F')
				int_ch2 = hex_char2 - 55; //// A 的Ascll - 65
			else
				return null;
			int_ch = int_ch1 + int_ch2;
			// After the second increment i is odd, so integer division by 2 gives the pair index,
			// e.g. characters 2 and 3 land in retData[1].
			retData[i / 2] = (byte) int_ch;// 将转化后的数放入Byte里
		}
		return retData;
	}
}
