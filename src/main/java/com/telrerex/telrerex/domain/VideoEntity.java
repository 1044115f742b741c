/*
 * Mutable record of one video, with a path, title, numeric ID, duration and size as public fields
 * and no logic.
 */
package com.telrerex.telrerex.domain;

public class VideoEntity {
	public String filePath;
	public String title;
	public int ID;
	public int duration;
	public int size;
}
