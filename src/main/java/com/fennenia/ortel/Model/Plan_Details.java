/*
 * Plain holder for one plan's id, name, price, short description and location id, set field by
 * field; location_id can be set but has no getter here.
 */
package com.fennenia.ortel.Model;

public class Plan_Details {
    String id, planname, price, small_desc, location_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlanname() {
        return planname;
    }

    public void setPlanname(String planname) {
        this.planname = planname;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSmall_desc() {
        return small_desc;
    }

    public void setSmall_desc(String small_desc) {
        this.small_desc = small_desc;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }
}
