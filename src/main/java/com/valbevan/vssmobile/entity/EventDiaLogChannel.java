/*
 * Holds one channel entry: its name, an int checkbox value and a boolean checked flag. The two
 * values are separate fields, so setting one never updates the other.
 */
package com.valbevan.vssmobile.entity;

public class EventDiaLogChannel {
    private String ChannelName;
    private int checkbox;
    private boolean isChecked;

    public EventDiaLogChannel(String channel,int checkbox, boolean isChecked){
        this.ChannelName=channel;
        this.checkbox=checkbox;
        this.isChecked=isChecked;
    }

    public String getChannelName(){
        return this.ChannelName;
    }
    public int getCheckBox(){
        return  this.checkbox;
    }

    public void setCheckbox(int Check){
        this.checkbox=Check;
    }

    public void setChannelName(String ChannelName){
        this.ChannelName=ChannelName;
    }

    public boolean getIsChecked(){
        return isChecked;
    }

    public void setIsChecked(boolean isChecked){
        this.isChecked=isChecked;
    }

}
