/*
 * Wraps one parsed sports feed response: a current time value, the list entries as Dl objects and
 * the teams they refer to. It only stores and returns these through setters and getters, and
 * toString renders them as JSON-shaped text.
 */
package com.garlavo.ahl.library.bean.dl;

import com.garlavo.android.common.parser.CommonParser;

import java.io.Serializable;

public class Sports implements CommonParser.IJSONObject, Serializable {

    private static final long serialVersionUID = -1487343622851414116L;

    private CurrentTime currentTime;
    private Dl[] dl;
    private Team[] teams;

    public void setCurrentTime(CurrentTime CurrentTime){
        this.currentTime=CurrentTime;
    }
    public CurrentTime getCurrentTime(){
        return this.currentTime;
    }
    public void setTeams(Team[] teams){
        this.teams=teams;
    }
    public Team[] getTeams(){
        return this.teams;
    }
    public void setDl(Dl[] dl){
        this.dl=dl;
    }
    public Dl[] getDl(){
        return this.dl;
    }

    public String toString(){
        String arr1 = "\"currentTime\" : " + arrToString(currentTime) +  ",";
        String arr2 = "\"teams\" : " + arrToString(teams) +  ",";
        String arr6 = "\"dl\" : " + arrToString(dl);
        return "{" + arr1 + arr2 + arr6 + "}";
    }

    /**
     * Java picks this overload for the teams and dl fields because of their array static type. It
     * joins each element's toString with commas inside brackets, so an empty array gives [] and a
     * null array gives null.
     */
    private String arrToString(Object[] arr){
        if (arr == null) {
            return "null";
        }
        String arrStr = "";
        arrStr = arrStr + "[";
        for (int i = 0,size = arr.length; i < size; i++) {
            arrStr += arr[i];
            if(i != size-1){
                arrStr += ",";
            }
        }
        return arrStr + "]";
    }

    private String arrToString(Object arr){
        return "" + arr;
    }
}
