/*
 * Holds one community entry with an id, name and distance, all stored as unparsed strings. It has
 * no logic beyond its getters and setters and is the element type of GetCommunityCountInfo.
 */
package com.renberel.entity;

/**
 * @des: 小区项
 */

public class GetCommunityListInfo {
    private String id;
    private String name;
    private String distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
