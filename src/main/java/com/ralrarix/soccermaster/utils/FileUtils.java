/*
 * Provides small static helpers for local paths: test existence, make one folder or a whole chain,
 * take a parent path, and read a text file into a string.
 */
package com.ralrarix.soccermaster.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

	/**
	 * check if a local folder is existed
	 */
	public static boolean pathIsExist(String path) {
		boolean isExist = false;
		if (path == null) {
			return isExist;
		}
		File file = new File(path);
		isExist = file.exists();
		return isExist;
	}

	/**
	 * create path
	 */
	public static boolean createPath(String path) {
		boolean isSuccess = false;
		if (path == null) {
			return isSuccess;
		}
		File file = new File(path);
		// Returns true for any existing entry at the path, even a plain file. mkdir makes only the
		// last level and fails if its parent is missing.
		if (file.exists()) {
			return true;
		}
		return file.mkdir();
	}

	/**
	 * get the parent folder path by child path
	 */
	public static String getParentFolderPath(String path) {
		if (path == null) {
			return null;
		}
		// "/a/b/c.txt" gives "/a/b", "/a" gives "", and a path without separators gives null.
		int index = path.lastIndexOf(File.separatorChar);
		if (index != -1) {
			return path.substring(0, index);
		}
		return null;
	}

	/**
	 * create folder recursive
	 */
	public static boolean createPathRecursive(String path) {
		if (path == null) {
			return false;
		}
		// Builds the path one level at a time through createPath: "/a/b/c" creates "/", "/a/",
		// "/a/b/", then "/a/b/c". A trailing separator is absorbed in the final step. The loop
		// stops at the first failure, and folders made before it remain.
		int tempOnceCreateIndex = -1;
		String tempCompletePath = "";
		while (path != null) {
			tempOnceCreateIndex = path.indexOf(File.separatorChar);
			if ((tempOnceCreateIndex == -1) || (tempOnceCreateIndex >= (path.length() - 1))) {
				break;
			}
			tempCompletePath = tempCompletePath + path.substring(0, tempOnceCreateIndex + 1);
			if (createPath(tempCompletePath)) {
				path = path.substring(tempOnceCreateIndex + 1);
			} else {
				return false;
			}
		}
		if (path.length() > 0) {
			tempCompletePath = tempCompletePath + path;
			if (!createPath(tempCompletePath)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * get the file string content by file path
	 */
	public static String getFileContent(String filePath) {
		StringBuilder fileContent = new StringBuilder("");
		BufferedReader bufReader = null;
		InputStreamReader inputReader = null;
		try {
			inputReader = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
			bufReader = new BufferedReader(inputReader);
			String line = "";
			// readLine drops line breaks, so a file holding "a" and "b" on two lines returns "ab".
			// Any error is swallowed and yields what was read so far, or "" for a missing file.
			while ((line = bufReader.readLine()) != null) {
				fileContent.append(line);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (bufReader != null) {
					bufReader.close();
				}
				if (inputReader != null) {
					inputReader.close();
				}
			} catch (IOException e) {
			}
		}
		return fileContent.toString();
	}

}
