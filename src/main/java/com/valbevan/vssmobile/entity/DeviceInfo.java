/*
 * Serializable record of one device's connection and display settings, nearly all held as strings.
 * Equality and hash code use djLsh alone, so two records with the same djLsh count as one device
 * in collections, whatever their other fields hold.
 */
package com.valbevan.vssmobile.entity;

import java.io.Serializable;

public class DeviceInfo implements Serializable
{
	/**
	 * Stored or sent instances deserialize only while this value stays the same.
	 */
	private static final long serialVersionUID = 2838790099397564806L;

	/**
	 * The identity key: equals and hashCode throw NullPointerException if it is null.
	 */
	String djLsh 		= null;
	String isP2P 		= null;
	String pushType 	= null;
	String devname 		= null;
	String uuid 		= null;
	String ipaddr 		= null;
	String domain 		= null;
	String userName 	= null;
	String passwd 		= null;
	String nPort 		= null;
	String nChnNum 		= null;
	String online 		= null;
	boolean isOwn 		= false;
	String photoPath 	= null;
	String remark 		= null;
	int p2ptype 		= 0;

	/**
	 * Every string starts empty except djLsh, which is "0", so default-built instances all equal
	 * one another.
	 */
	public DeviceInfo()
	{
		djLsh = "0";
		isP2P = "";
		pushType = "";
		devname = "";
		uuid = "";
		ipaddr = "";
		domain = "";
		userName = "";
		passwd = "";
		nPort = "";
		nChnNum = "";
		online = "";
		isOwn = false;
		photoPath = "";
		remark = "";
		p2ptype = 0;
	}

	/**
	 * Stores each argument as given, nulls included. nP2PType and blnIsOwn come last here, not in
	 * field order.
	 */
	public DeviceInfo(	String djLsh, 
						String isP2P, 
						String pushType,
						String devname,
						String uuid, 
						String ipaddr,
						String domain,
						String userName, 
						String passwd,
						String nPort, 
						String nChnNum, 
						String online,
						String photoPath,
						String remark,
						int nP2PType,
						boolean blnIsOwn)
	{
		this.djLsh 		= djLsh;
		this.isP2P 		= isP2P;
		this.pushType 	= pushType;
		this.devname 	= devname;
		this.uuid 		= uuid;
		this.ipaddr 	= ipaddr;
		this.domain 	= domain;
		this.userName 	= userName;
		this.passwd 	= passwd;
		this.nPort 		= nPort;
		this.nChnNum 	= nChnNum;
		this.online 	= online;
		this.isOwn 		= blnIsOwn;
		this.photoPath 	= photoPath;
		this.remark 	= remark;
		this.p2ptype 	= nP2PType;
	}
	
	public String getDjLsh() 
	{
		return djLsh;
	}

	/**
	 * Changing the key of an instance already held in a hash-based collection leaves it filed
	 * under its old hash code.
	 */
	public void setDjLsh(String serialNumber) 
	{
		this.djLsh = serialNumber;
	}

	public String getIsP2P()
	{
		return isP2P;
	}

	public void setIsP2P(String isP2P)
	{
		this.isP2P = isP2P;
	}

	public String getPushType()
	{
		return pushType;
	}

	public void setPushType(String pushType) 
	{
		this.pushType = pushType;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}



	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getnPort() {
		return nPort;
	}

	public void setnPort(String nPort) {
		this.nPort = nPort;
	}

	public String getnChnNum() {
		return nChnNum;
	}

	public void setnChnNum(String nChnNum) {
		this.nChnNum = nChnNum;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}
	
	public boolean getIsOwn() {
		return isOwn;
	}

	public void setIsOwn(boolean blnIsOwn) {
		this.isOwn = blnIsOwn;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getP2PType() {
		return p2ptype;
	}

	public void setP2PType(int nP2ptype) {
		this.p2ptype = nP2ptype;
	}

	/**
	 * Any argument that is not a DeviceInfo, null included, falls through to Object.equals, which
	 * returns false here.
	 */
	@Override
	public boolean equals(Object o) 
	{
		if (o instanceof DeviceInfo)
		{
			DeviceInfo devInfo = (DeviceInfo)o;
			return this.djLsh.equals(devInfo.djLsh);
		}
		else
		{
			return super.equals(o);
		}
	}

	/**
	 * Consistent with equals: equal djLsh values give equal hash codes.
	 */
	@Override
	public int hashCode()
	{
		return djLsh.hashCode();
	}
}
