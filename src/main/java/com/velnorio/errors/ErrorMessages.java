package com.velnorio.errors;

import android.content.Context;

import com.velnorio.cloudwarm.R;

import java.util.HashMap;

/**
 * Builds and holds the table that turns server error codes into strings from the app_error array.
 */
public class ErrorMessages {

	// server error code -> index into the app_error string array
	private static HashMap<Integer, Integer> codeMap;
	private static String[] messages;
	private static ErrorMessages instance;

	/**
	 * Every construction overwrites the static fields, so the newest instance's table and strings
	 * serve all callers.
	 */
	public ErrorMessages(Context appContext) {
		messages = appContext.getResources().getStringArray(
				R.array.app_error);
		codeMap = new HashMap<Integer, Integer>();
		// Many server codes share index 2, so they all show the same message; only the codes with
		// their own index get a specific text.
		codeMap.put(1, 2);
		codeMap.put(2, 2);
		codeMap.put(3, 2);
		codeMap.put(4, 35);
		codeMap.put(5, 2);
		codeMap.put(6, 14);
		codeMap.put(7, 5);
		codeMap.put(8, 2);
		codeMap.put(9, 10);
		codeMap.put(10, 11);
		codeMap.put(11, 12);
		codeMap.put(12, 2);
		codeMap.put(13, 2);
		codeMap.put(14, 2);
		codeMap.put(15, 28);
		codeMap.put(16, 2);
		codeMap.put(17, 2);
		codeMap.put(18, 19);
		codeMap.put(19, 20);
		codeMap.put(20, 2);
		codeMap.put(21, 2);
		codeMap.put(22, 2);
		codeMap.put(23, 2);
		codeMap.put(24, 2);
		codeMap.put(25, 2);
		codeMap.put(26, 2);
		codeMap.put(27, 30);
		codeMap.put(28, 31);
		codeMap.put(29, 32);
	}

	// when direct is true, code is already an index into the message array
	public static String getErrorMessage(Context appContext, int code,
			boolean direct) {

		if (instance == null)
			instance = new ErrorMessages(appContext.getApplicationContext());

		// A code absent from codeMap shows the shared message at index 2; an index past the
		// array's end throws ArrayIndexOutOfBoundsException.
		int i = (direct) ? code : (codeMap.containsKey(code) ? codeMap.get(code) : 2);

		return messages[i];

	}

}
