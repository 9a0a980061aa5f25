/*
 * Serializable highlight program bean whose identity is its id alone: equals and hashCode ignore
 * every other field. It also implements PublishPointSupport. It reports itself as a PROGRAM
 * publish point keyed by that id, and gives null or false for every game-specific question.
 */
package com.garlavo.ahl.library.bean.highlights;

import com.garlavo.ahl.library.player.PublishPointSupport;

import java.io.Serializable;

public class Program implements Serializable, PublishPointSupport {

    private static final long serialVersionUID = 4335207542597529383L;
    private String id;
    private String name;
    private String image;
    private String runtime;
    private String releaseDate;
    /**
     * Returned by isNoAccess for PublishPointSupport; false unless assigned.
     */
    private boolean noAccess;

    @Override
    public boolean isNoAccess() {
        return noAccess;
    }

    public Program() {
        super();
    }

    /**
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return id
     */
    public String getId() {
        return this.id;
    }

    /**
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param image
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * @return game image
     */
    public String getImage() {
        return this.image;
    }

    /**
     * @param runtime
     */
    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    /**
     * @return runtime
     */
    public String getRuntime() {
        return this.runtime;
    }

    /**
     * @param releaseDate
     */
    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    /**
     * @return releaseDate
     */
    public String getReleaseDate() {
        return this.releaseDate;
    }

    /**
     * True only when the other object is a Program with a non-null id equal to this id. Two
     * programs whose ids are both null are therefore never equal.
     */
    @Override
    public boolean equals(Object value) {
        boolean result = false;
        if (value != null && value instanceof Program) {
            String tempId = ((Program) value).getId();
            if (tempId != null && tempId.equals(getId())) {
                result = true;
            }

        }

        return result;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal programs share a non-null id and so its hash, and a null id hashes
        // to 0.
        return getId() != null ? getId().hashCode() : 0;
    }

    @Override
    public TYPE getPublishPointType() {
        return TYPE.PROGRAM;
    }

    @Override
    public String getPublishPointId() {
        return getId();
    }

    @Override
    public String getPublishPointGtType() {
        return null;
    }

    @Override
    public String getGameHomeTeamId() {
        return null;
    }

    @Override
    public String getGameAwayTeamId() {
        return null;
    }

    @Override
    public boolean isPlayOff() {
        return false;
    }

    @Override
    public String toString() {

        // Every value is wrapped in quotes without escaping. An unset field prints as "null" in
        // quotes, e.g. {"id" : "42","name" : "null",...}.
        String idStr = "\"id\" : " + "\"" + this.id + "\"" + ",";
        String nameStr = "\"name\" : " + "\"" + this.name + "\"" + ",";
        String imageStr = "\"image\" : " + "\"" + this.image + "\"" + ",";
        String runtimeStr = "\"runtime\" : " + "\"" + this.runtime + "\"" + ",";
        String releaseDateStr = "\"releaseDate\" : " + "\"" + this.releaseDate + "\"";

        return "{" + idStr + nameStr + imageStr + runtimeStr + releaseDateStr + "}";
    }

}
