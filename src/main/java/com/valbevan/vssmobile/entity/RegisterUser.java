/*
 * Holds the five sign-up strings (login name, password, email, phone, captcha) in package-visible
 * fields, and the accessors pass values through unchanged with no checking or trimming.
 */
package com.valbevan.vssmobile.entity;

/**
 * Sign-up data. Fields not set stay null.
 */
public class RegisterUser 
{
	/**
	 * Kept exactly as given: no length or format rule is enforced here, so any validation must
	 * happen before the value is set.
	 */
	String loginname;
	String password;
	String email;
	String phone;
	String captcha;

	public String getLoginname() 
	{
		return loginname;
	}

	public void setLoginname(String loginname) 
	{
		this.loginname = loginname;
	}

	public String getPassword() 
	{
		return password;
	}

	public void setPassword(String password) 
	{
		this.password = password;
	}

	public String getEmail() 
	{
		return email;
	}

	public void setEmail(String email) 
	{
		this.email = email;
	}

	public String getPhone() 
	{
		return phone;
	}

	public String getCaptcha() 
	{
		return captcha;
	}

	public void setCaptcha(String captcha) 
	{
		this.captcha = captcha;
	}
}
