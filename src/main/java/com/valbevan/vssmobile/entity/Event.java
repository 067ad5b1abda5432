/*
 * Mutable holder for one alarm event, with nearly every value kept as an unparsed string. Nothing
 * is validated or converted. String fields stay null until set, except MNAlarmRecordURL, which
 * starts empty; the two ints start at 0.
 */
package com.valbevan.vssmobile.entity;

public class Event {
    private String deviceName;
    private String status;
    private String mediakey;
    private String devicesn;
    private String expiretime;
    private String alarmtime;
    private String alarmtype;
    private String alarmlevel;
    private String medianum;
    private String channel;
    private String mediaext;
    private String alarmdata;
    private int p2pType;
    /**
     * Starts as "" rather than null, unlike the other strings, so reading it before any set
     * returns an empty string.
     */
    private String MNAlarmRecordURL = "";
    /**
     * Stays 0 until a length is set; nothing ties it to the URL.
     */
    private int MNAlarmRecordLen = 0;
    
    public String getDeviceName() 
    {
    	return deviceName;
	}
    
    public void setDeviceName(String strDeviceName)
    {
    	this.deviceName = strDeviceName;
	}
    
    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status) 
    {
        this.status = status;
    }

    public String getMediakey()
    {
        return mediakey;
    }

    public void setMediakey(String mediakey)
    {
        this.mediakey = mediakey;
    }

    public String getDevicesn()
    {
        return devicesn;
    }

    public void setDevicesn(String devicesn)
    {
        this.devicesn = devicesn;
    }

    public String getExpiretime()
    {
        return expiretime;
    }

    /**
     * Stored exactly as passed, with no time format enforced; the same holds for alarmtime.
     */
    public void setExpiretime(String expiretime)
    {
        this.expiretime = expiretime;
    }

    public String getAlarmtime()
    {
        return alarmtime;
    }

    public void setAlarmtime(String alarmtime) 
    {
        this.alarmtime = alarmtime;
    }

    public String getAlarmtype() 
    {
        return alarmtype;
    }

    public void setAlarmtype(String alarmtype) 
    {
        this.alarmtype = alarmtype;
    }

    public String getAlarmlevel() 
    {
        return alarmlevel;
    }

    public void setAlarmlevel(String alarmlevel) 
    {
        this.alarmlevel = alarmlevel;
    }

    public String getMedianum()
    {
        return medianum;
    }

    public void setMedianum(String medianum)
    {
        this.medianum = medianum;
    }

    public String getChannel()
    {
        return channel;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public String getMediaext()
    {
        return mediaext;
    }

    public void setMediaext(String mediaext)
    {
        this.mediaext = mediaext;
    }

    public String getAlarmdata()
    {
        return alarmdata;
    }

    public void setAlarmdata(String alarmdata)
    {
        this.alarmdata = alarmdata;
    }
    
    /**
     * Defaults to 0 until set.
     */
    public void setP2PType(int nP2PType)
    {
    	this.p2pType = nP2PType;
    }
    
    public int getP2PType()
    {
    	return this.p2pType;
    }
    
    public String getMNAlarmRecordURL() 
    {
		return MNAlarmRecordURL;
	}

	/**
	 * Accepts null, which replaces the empty-string default.
	 */
	public void setMNAlarmRecordURL(String strURL) 
	{
		this.MNAlarmRecordURL = strURL;
	}

	public int getMNAlarmRecordLen() 
	{
		return MNAlarmRecordLen;
	}

	public void setMNAlarmRecordLen(int nAlarmRecordLen) 
	{
		this.MNAlarmRecordLen = nAlarmRecordLen;
	}
}
