/*
 * Holds one team record: id, name, short name, city, league id and feed id as strings, plus a
 * model name. Getters and setters only move the values, and toString writes them as one
 * JSON-shaped object.
 */
package com.garlavo.ahl.library.bean.dl;

import com.garlavo.ahl.library.interfaces.SupportSellected;

import java.io.Serializable;

public class Team implements Serializable, SupportSellected {

    private static final long serialVersionUID = -5672132047081943718L;

    private String id;
    private String MODELNAME;
    private String name;
    private String league_id;
    private String short_name;
    private String feed_id;
    private String city;
    public void setId(String id){
        this.id=id;
    }
    public String getId(){
        return this.id;
    }
    public void setMODELNAME(String MODELNAME){
        this.MODELNAME=MODELNAME;
    }
    public String getMODELNAME(){
        return this.MODELNAME;
    }
    public void setName(String name){
        this.name=name;
    }
    public String getName(){
        return this.name;
    }
    public void setLeague_id(String league_id){
        this.league_id=league_id;
    }
    public String getLeague_id(){
        return this.league_id;
    }
    public void setShort_name(String short_name){
        this.short_name=short_name;
    }
    public String getShort_name(){
        return this.short_name;
    }
    public void setFeed_id(String feed_id){
        this.feed_id=feed_id;
    }
    public String getFeed_id(){
        return this.feed_id;
    }
    public void setCity(String city){
        this.city=city;
    }
    public String getCity(){
        return this.city;
    }
    /**
     * Unlike the other fields, id goes through arrToString without surrounding quotes, so an id of
     * 12 appears as "id" : 12 and a null id as bare null. Every other value is quoted, and a null
     * one prints as "null".
     */
    public String toString(){
        String arr1 = "\"id\" : " + arrToString(id) +  ",";
        String arr2 = "\"mODELNAME\" : \"" + MODELNAME +  "\",";
        String arr3 = "\"name\" : \"" + name +  "\",";
        String arr4 = "\"league_id\" : \"" + league_id +  "\",";
        String arr5 = "\"short_name\" : \"" + short_name +  "\",";
        String arr8 = "\"feed_id\" : \"" + feed_id +  "\",";
        String arr9 = "\"city\" : \"" + city +  "\"";
        return "{" + arr1 + arr2 + arr3 + arr4 + arr5 +  arr8 + arr9 +  "}";
    }

    /**
     * Turns any value, including null, into text by concatenation.
     */
    private String arrToString(Object arr){
        return "" + arr;
    }
}
