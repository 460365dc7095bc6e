/*
 * Keeps one shared, mutable date string for the whole process, reached only through getInstance.
 */
package com.wx.elekta.bean;

/**
 * 作用 :保存当前选中日期的单例
 */

public class SelectorDateInstance {

    private String selectorDate;
    
    private static SelectorDateInstance instance=null;

    private SelectorDateInstance(){

    }

    /**
     * Creates the object on the first call and returns that same object afterwards; the date stays
     * null until setSelectorDate runs.
     */
    public static SelectorDateInstance getInstance(){
        if(instance==null){
            instance=new SelectorDateInstance();
        }
        return instance;
    }

    public String getSelectorDate() {
        return selectorDate;
    }

    public void setSelectorDate(String selectorDate) {
        this.selectorDate = selectorDate;
    }
}
