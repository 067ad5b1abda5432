package com.valbevan.vssmobile.entity;

/**
 * The phone as a push target of the VSS platform: account token, push token (GCM id) and push
 * type (1).
 */
public class RegisterDevice 
{
	String token;
	String pushtoken;
	int pushtype;

	public String getToken() 
	{
		return token;
	}

	public void setToken(String token) 
	{
		this.token = token;
	}

	public String getPushtoken() 
	{
		return pushtoken;
	}

	public void setPushtoken(String pushtoken) 
	{
		this.pushtoken = pushtoken;
	}

	public int getPushtype() 
	{
		return pushtype;
	}

	public void setPushtype(int pushtype) 
	{
		this.pushtype = pushtype;
	}
}
