/*
 * Serializable description of one recorded file on a device. Its start and end times are kept both
 * as six separate integers and as two strings, alongside channel, size, start cluster, drive, hint
 * and p2ptype. Three constructors pass their values to CreateDirInfo, filling zeros or empty
 * strings for anything they lack, and CreateDirInfo assigns every field. The fourth constructor
 * sets only channel, p2ptype and the two time strings. Neither form of the times is derived from
 * the other, so a reader must use whichever form the constructor filled.
 */
package com.valbevan.vssmobile.entity;

import com.valbevan.vssmobile.utils.Constants;

import java.io.Serializable;

public class DirInfo implements Serializable
{
	/**
	 * Stored or sent instances deserialize only while this value stays the same.
	 */
	private static final long serialVersionUID = -120436397578352944L;
	int dirInfo_channel 		= 0;            ///< 通道号
	int dirInfo_usAorV 			= 0;            ///< 音/视频标识
	int dirInfo_usAlarm 		= 0;            ///< 报警通道
	int dirStartTime_year 		= 0;            ///< 文件录像开始时间(year)
	int dirStartTime_month 		= 0;            ///< 文件录像开始时间(月)
	int dirStartTime_day 		= 0;            ///< 文件录像开始时间(day)
	int dirStartTime_hour	 	= 0;            ///< 文件录像开始时间(hour)
	int dirStartTime_minute 	= 0;            ///< 文件录像开始时间(minute)
	int dirStartTime_second 	= 0;            ///< 文件录像开始时间(second)
	int dirEndTime_year 		= 0;	        ///< 文件录像结束时间(year)
	int dirEndTime_month 		= 0;	        ///< 文件录像结束时间(month)
	int dirEndTime_day 			= 0;	        ///< 文件录像结束时间(day)
	int dirEndTime_hour 		= 0;	        ///< 文件录像结束时间(hour)
	int dirEndTime_minute 		= 0;	        ///< 文件录像结束时间(minute)
	int dirEndTime_second 		= 0;	        ///< 文件录像结束时间(second)
	int fileSize 				= 0;		    ///< 文件大小
	int startCluster 			= 0;		    ///< 文件起始簇
	byte driveNo 				= 0;		    ///< 盘编号
	byte hint 					= 0;
	/**
	 * Taken from the caller, except in the first constructor, which uses Constants.P2PType_VVNAT.
	 */
	int p2ptype 				= 0;
	/**
	 * Set by every constructor: "" from the first two, and the caller's strings from the other
	 * two.
	 */
	String startTime;
	String endTime;

	/**
	 * Takes every numeric field but no time strings, so p2ptype becomes Constants.P2PType_VVNAT
	 * and both strings become "".
	 */
	public DirInfo(	int ndirInfo_channel, 
					int ndirInfo_usAorV, 
					int ndirInfo_usAlarm, 
					int ndirStartTime_year,
					int ndirStartTime_month, 
					int ndirStartTime_day, 
					int ndirStartTime_hour, 
					int ndirStartTime_minute, 
					int ndirStartTime_second,
					int ndirEndTime_year, 
					int ndirEndTime_month, 
					int ndirEndTime_day, 
					int ndirEndTime_hour, 
					int ndirEndTime_minute,
					int ndirEndTime_second, 
					int nfileSize, 
					int nstartCluster, 
					byte btdriveNo, 
					byte bthint)
	{
		CreateDirInfo(	ndirInfo_channel, 
						ndirInfo_usAorV, 
						ndirInfo_usAlarm, 
						ndirStartTime_year, 
						ndirStartTime_month, 
						ndirStartTime_day, 
						ndirStartTime_hour, 
						ndirStartTime_minute, 
						ndirStartTime_second,
						ndirEndTime_year, 
						ndirEndTime_month, 
						ndirEndTime_day, 
						ndirEndTime_hour, 
						ndirEndTime_minute, 
						ndirEndTime_second, 
						nfileSize, 
						nstartCluster, 
						btdriveNo, 
						bthint,
						Constants.P2PType_VVNAT,
						"",
						"");
	}
	
	/**
	 * Same as the constructor above, except that the caller chooses p2ptype.
	 */
	public DirInfo(	int ndirInfo_channel, 
					int ndirInfo_usAorV, 
					int ndirInfo_usAlarm, 
					int ndirStartTime_year,
					int ndirStartTime_month, 
					int ndirStartTime_day, 
					int ndirStartTime_hour, 
					int ndirStartTime_minute, 
					int ndirStartTime_second,
					int ndirEndTime_year, 
					int ndirEndTime_month, 
					int ndirEndTime_day, 
					int ndirEndTime_hour, 
					int ndirEndTime_minute,
					int ndirEndTime_second, 
					int nfileSize, 
					int nstartCluster, 
					byte btdriveNo, 
					byte bthint,
					int nP2ptype)
	{
		CreateDirInfo(	ndirInfo_channel, 
						ndirInfo_usAorV, 
						ndirInfo_usAlarm, 
						ndirStartTime_year, 
						ndirStartTime_month, 
						ndirStartTime_day, 
						ndirStartTime_hour, 
						ndirStartTime_minute, 
						ndirStartTime_second,
						ndirEndTime_year, 
						ndirEndTime_month, 
						ndirEndTime_day, 
						ndirEndTime_hour, 
						ndirEndTime_minute, 
						ndirEndTime_second, 
						nfileSize, 
						nstartCluster, 
						btdriveNo, 
						bthint,
						nP2ptype,
						"",
						"");
	}
	
	/**
	 * Tags the entry with the given p2ptype. Audio/video flag, alarm, file size, start
	 * cluster, drive and hint are all 0. Times are kept both as numbers and as the given strings.
	 */
	public DirInfo(	int ndirInfo_channel, 
					int ndirStartTime_year,
					int ndirStartTime_month, 
					int ndirStartTime_day, 
					int ndirStartTime_hour, 
					int ndirStartTime_minute, 
					int ndirStartTime_second,
					int ndirEndTime_year, 
					int ndirEndTime_month, 
					int ndirEndTime_day, 
					int ndirEndTime_hour, 
					int ndirEndTime_minute,
					int ndirEndTime_second,
					int np2ptype,
					String strStartTime,
					String strEndTime)
	{
		CreateDirInfo(	ndirInfo_channel, 
						0, 
						0, 
						ndirStartTime_year, 
						ndirStartTime_month, 
						ndirStartTime_day, 
						ndirStartTime_hour, 
						ndirStartTime_minute, 
						ndirStartTime_second,
						ndirEndTime_year, 
						ndirEndTime_month, 
						ndirEndTime_day, 
						ndirEndTime_hour, 
						ndirEndTime_minute, 
						ndirEndTime_second, 
						0, 
						0, 
						(byte)0, 
						(byte)0, 
						np2ptype,
						strStartTime,
						strEndTime);
	}
	/**
	 * Numeric times, audio/video flag, alarm, size, cluster, drive and hint all stay 0, so
	 * getDirStartTime_year and the like return 0 for entries built this way. The argument order
	 * also differs from the other constructors: strings first, then channel, then p2ptype.
	 */
	public DirInfo(String startTime, String endTime, int dirInfo_channel, int p2ptype) 
	{
		this.startTime = startTime;
		this.endTime = endTime;
		this.p2ptype = p2ptype;
		this.dirInfo_channel = dirInfo_channel;
	}

	public int getP2ptype() 
	{
		return p2ptype;
	}

	public void setP2ptype(int p2ptype)
	{
		this.p2ptype = p2ptype;
	}

	/**
	 * Returns the string exactly as it was passed in; it is never built from the numeric start
	 * fields.
	 */
	public String getStartTime() 
	{
		return startTime;
	}

	/**
	 * Leaves the numeric start-time fields unchanged, just as the numeric setters leave this
	 * string unchanged.
	 */
	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public void setEndTime(String endTime) 
	{
		this.endTime = endTime;
	}


	public int getDirInfo_channel() 
	{
		return dirInfo_channel;
	}

	public void setDirInfo_channel(int dirInfo_channel) 
	{
		this.dirInfo_channel = dirInfo_channel;
	}

	public int getDirInfo_usAorV() 
	{
		return dirInfo_usAorV;
	}

	public void setDirInfo_usAorV(int dirInfo_usAorV) 
	{
		this.dirInfo_usAorV = dirInfo_usAorV;
	}

	public int getDirInfo_usAlarm() 
	{
		return dirInfo_usAlarm;
	}

	public void setDirInfo_usAlarm(int dirInfo_usAlarm)
	{
		this.dirInfo_usAlarm = dirInfo_usAlarm;
	}

	public int getDirStartTime_year() 
	{
		return dirStartTime_year;
	}

	/**
	 * Like every setter here, it stores the value without a range check, so for example a month of
	 * 13 is kept as is.
	 */
	public void setDirStartTime_year(int dirStartTime_year)
	{
		this.dirStartTime_year = dirStartTime_year;
	}

	public int getDirStartTime_month()
	{
		return dirStartTime_month;
	}

	public void setDirStartTime_month(int dirStartTime_month)
	{
		this.dirStartTime_month = dirStartTime_month;
	}

	public int getDirStartTime_day()
	{
		return dirStartTime_day;
	}

	public void setDirStartTime_day(int dirStartTime_day) 
	{
		this.dirStartTime_day = dirStartTime_day;
	}

	public int getDirStartTime_hour()
	{
		return dirStartTime_hour;
	}

	public void setDirStartTime_hour(int dirStartTime_hour)
	{
		this.dirStartTime_hour = dirStartTime_hour;
	}

	public int getDirStartTime_minute()
	{
		return dirStartTime_minute;
	}

	public void setDirStartTime_minute(int dirStartTime_minute) 
	{
		this.dirStartTime_minute = dirStartTime_minute;
	}

	public int getDirStartTime_second() 
	{
		return dirStartTime_second;
	}

	public void setDirStartTime_second(int dirStartTime_second) 
	{
		this.dirStartTime_second = dirStartTime_second;
	}

	public int getDirEndTime_year() 
	{
		return dirEndTime_year;
	}

	public void setDirEndTime_year(int dirEndTime_year) 
	{
		this.dirEndTime_year = dirEndTime_year;
	}

	public int getDirEndTime_month()
	{
		return dirEndTime_month;
	}

	public void setDirEndTime_month(int dirEndTime_month)
	{
		this.dirEndTime_month = dirEndTime_month;
	}

	public int getDirEndTime_day()
	{
		return dirEndTime_day;
	}

	public void setDirEndTime_day(int dirEndTime_day)
	{
		this.dirEndTime_day = dirEndTime_day;
	}

	public int getDirEndTime_hour()
	{
		return dirEndTime_hour;
	}

	public void setDirEndTime_hour(int dirEndTime_hour)
	{
		this.dirEndTime_hour = dirEndTime_hour;
	}

	public int getDirEndTime_minute()
	{
		return dirEndTime_minute;
	}

	public void setDirEndTime_minute(int dirEndTime_minute) 
	{
		this.dirEndTime_minute = dirEndTime_minute;
	}

	public int getDirEndTime_second() 
	{
		return dirEndTime_second;
	}

	public void setDirEndTime_second(int dirEndTime_second)
	{
		this.dirEndTime_second = dirEndTime_second;
	}

	public int getFileSize()
	{
		return fileSize;
	}

	public void setFileSize(int fileSize) 
	{
		this.fileSize = fileSize;
	}

	public int getStartCluster()
	{
		return startCluster;
	}

	public void setStartCluster(int startCluster)
	{
		this.startCluster = startCluster;
	}

	/**
	 * byte is signed in Java, so a drive number above 127 reads back as a negative value.
	 */
	public byte getDriveNo() 
	{
		return driveNo;
	}

	public void setDriveNo(byte driveNo) 
	{
		this.driveNo = driveNo;
	}

	public byte getHint() 
	{
		return hint;
	}

	public void setHint(byte hint)
	{
		this.hint = hint;
	}

	/**
	 * Public, so it can also overwrite an existing instance in one call. Every field is replaced,
	 * both strings included, so passing "" clears any earlier time strings. The parameters share
	 * the field names, which is why each assignment uses this.
	 */
	public void CreateDirInfo(	int dirInfo_channel, 
								int dirInfo_usAorV, 
								int dirInfo_usAlarm, 
								int dirStartTime_year,
								int dirStartTime_month, 
								int dirStartTime_day, 
								int dirStartTime_hour, 
								int dirStartTime_minute, 
								int dirStartTime_second,
								int dirEndTime_year, 
								int dirEndTime_month, 
								int dirEndTime_day, 
								int dirEndTime_hour, 
								int dirEndTime_minute,
								int dirEndTime_second, 
								int fileSize, 
								int startCluster, 
								byte driveNo, 
								byte hint,
								int nP2PType,
								String strStartTime,
								String strEndTime)
	{
		this.dirInfo_channel 		= dirInfo_channel;
		this.dirInfo_usAorV 		= dirInfo_usAorV;
		this.dirInfo_usAlarm 		= dirInfo_usAlarm;
		this.dirStartTime_year 		= dirStartTime_year;
		this.dirStartTime_month 	= dirStartTime_month;
		this.dirStartTime_day 		= dirStartTime_day;
		this.dirStartTime_hour 		= dirStartTime_hour;
		this.dirStartTime_minute 	= dirStartTime_minute;
		this.dirStartTime_second 	= dirStartTime_second;
		this.dirEndTime_year 		= dirEndTime_year;
		this.dirEndTime_month 		= dirEndTime_month;
		this.dirEndTime_day 		= dirEndTime_day;
		this.dirEndTime_hour 		= dirEndTime_hour;
		this.dirEndTime_minute 		= dirEndTime_minute;
		this.dirEndTime_second 		= dirEndTime_second;
		this.fileSize 				= fileSize;
		this.startCluster 			= startCluster;
		this.driveNo 				= driveNo;
		this.hint 					= hint;
		this.p2ptype 				= nP2PType;
		this.startTime 				= strStartTime;
		this.endTime 				= strEndTime;
	}

}
