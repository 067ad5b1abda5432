package com.valbevan.vssmobile.entity;

/**
 * One recorded span on the playback timeline, in timeline px (see TimeUtil).
 */
public class MyRect 
{
	public int left;
	public int right;
}
