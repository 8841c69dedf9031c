/*
 * Holds one dish category: its id, its name, its list of dishes and a nullable Integer flag. getId
 * and getName return the category id and name, and the list is kept as the reference the caller
 * passed in.
 */
package com.taobao.ecoupon.model;

import java.io.Serializable;
import java.util.List;

public class DishCategory implements Serializable {

    private static final long serialVersionUID = 1903400871952019753L;

    private String cateId;
    private String cateName;
    private List<DishItem> itemList;
    private Integer flag;

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getId() {
        return cateId;
    }

    public void setCateName(String name) {
        cateName = name;
    }

    public String getName() {
        return cateName;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getItemList.
     */
    public void setItemList(List<DishItem> list) {
        itemList = list;
    }

    public List<DishItem> getItemList() {
        return itemList;
    }

}
