/*
 * Process-wide holder through which screens and workers reach each other and shared settings. Each
 * page registers itself through its setter and others look it up through the getter, which returns
 * null until something is registered. The single instance is created when the class loads, so
 * getInstance never returns null and needs no locking. Only eventFragment is volatile; the other
 * fields carry no visibility guarantee between threads.
 */
package com.valbevan.vssmobile.common;

import android.util.DisplayMetrics;

import com.valbevan.vssmobile.entity.DirInfo;
import com.valbevan.vssmobile.event.EventFragment;
import com.valbevan.vssmobile.home.DevicesListLayout;
import com.valbevan.vssmobile.home.FavoriteLayout;
import com.valbevan.vssmobile.home.HistoryLayout;
import com.valbevan.vssmobile.home.HomeFragment;
import com.valbevan.vssmobile.home.MyDeviceListLayout;
import com.valbevan.vssmobile.playback.PlaybackFragment;

import java.util.List;

/**
 * 全局共享数据（单例）：各页面实例、屏幕参数、回放搜索结果、媒体路径、录像参数、数据库目录
 */
public class Common {

	/**
	 * Static initialisation by the JVM creates this one object before any getInstance call can
	 * return.
	 */
	private static final Common instance = new Common();

	private HomeFragment homeFragment;
	private MyDeviceListLayout myDeviceListLayout;
	private DevicesListLayout devicesListLayout;
	private HistoryLayout historyLayout;
	private FavoriteLayout favoriteLayout;
	private PlaybackFragment playbackFragment;
	/* 工作线程会轮询 */
	private volatile EventFragment eventFragment;

	private DisplayMetrics displayMetrics;
	/* 回放搜索结果，可为null */
	private List<DirInfo> dirList;

	private String picturePath;
	private String videoPath;
	private String JNIPath;
	private String coverPath;

	/* 录像参数 */
	private int videoWidth;
	private int videoHeight;
	private int videoRate;

	/* 数据库所在目录，由DBManager启动时设置 */
	private String DBPath;

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private Common() {
	}

	public static Common getInstance() {
		return instance;
	}

	public HomeFragment getHomeFragment() {
		return homeFragment;
	}

	public void setHomeFragment(HomeFragment homeFragment) {
		this.homeFragment = homeFragment;
	}

	public MyDeviceListLayout getMyDeviceListLayout() {
		return myDeviceListLayout;
	}

	public void setMyDeviceListLayout(MyDeviceListLayout myDeviceListLayout) {
		this.myDeviceListLayout = myDeviceListLayout;
	}

	public DevicesListLayout getDevicesListLayout() {
		return devicesListLayout;
	}

	public void setDevicesListLayout(DevicesListLayout devicesListLayout) {
		this.devicesListLayout = devicesListLayout;
	}

	public HistoryLayout getHistoryLayout() {
		return historyLayout;
	}

	public void setHistoryLayout(HistoryLayout historyLayout) {
		this.historyLayout = historyLayout;
	}

	public FavoriteLayout getFavoriteLayout() {
		return favoriteLayout;
	}

	public void setFavoriteLayout(FavoriteLayout favoriteLayout) {
		this.favoriteLayout = favoriteLayout;
	}

	public PlaybackFragment getPlaybackFragment() {
		return playbackFragment;
	}

	public void setPlaybackFragment(PlaybackFragment playbackFragment) {
		this.playbackFragment = playbackFragment;
	}

	/**
	 * Reads the volatile field, so a worker thread sees the fragment most recently set on another
	 * thread, or null once null has been set.
	 */
	public EventFragment getEventFragment() {
		return eventFragment;
	}

	public void setEventFragment(EventFragment eventFragment) {
		this.eventFragment = eventFragment;
	}

	/**
	 * Null until a screen stores its metrics, so any size computed from it must come after that
	 * setter.
	 */
	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	public void setDisplayMetrics(DisplayMetrics displayMetrics) {
		this.displayMetrics = displayMetrics;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it are seen by every
	 * reader.
	 */
	public List<DirInfo> getDirList() {
		return dirList;
	}

	/**
	 * Stores the reference as given; null is accepted.
	 */
	public void setDirList(List<DirInfo> dirList) {
		this.dirList = dirList;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getJNIPath() {
		return JNIPath;
	}

	public void setJNIPath(String JNIPath) {
		this.JNIPath = JNIPath;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	/**
	 * Zero until set, because int fields default to 0; the same holds for the height and the rate.
	 */
	public int getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public int getVideoRate() {
		return videoRate;
	}

	public void setVideoRate(int videoRate) {
		this.videoRate = videoRate;
	}

	/**
	 * Null until set, because object fields default to null, so building a database path from it
	 * has to wait for the setter.
	 */
	public String getDBPath() {
		return DBPath;
	}

	public void setDBPath(String DBPath) {
		this.DBPath = DBPath;
	}
}
