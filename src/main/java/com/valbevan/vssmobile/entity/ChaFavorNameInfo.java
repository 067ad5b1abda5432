/*
 * Holds one favourites group's id and name. The name-only constructor leaves id at 0 until setId
 * assigns it.
 */
package com.valbevan.vssmobile.entity;

/**
 * One favourites group: its row id and name.
 */
public class ChaFavorNameInfo 
{
	int id;
	String favorname;

	public ChaFavorNameInfo() 
	{
	}

	public ChaFavorNameInfo(String favorname) 
	{
		this.favorname = favorname;
	}

	public int getId() 
	{
		return id;
	}

	public void setId(int id) 
	{
		this.id = id;
	}

	public String getFavorname() 
	{
		return favorname;
	}

	public void setFavorname(String favorname) 
	{
		this.favorname = favorname;
	}
}
