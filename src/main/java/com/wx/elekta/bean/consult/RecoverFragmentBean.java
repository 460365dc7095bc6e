/*
 * Holds a healing-progress response: the status envelope plus data.healing, which pairs a user id
 * with a progress value.
 */
package com.wx.elekta.bean.consult;

import com.wx.elekta.bean.BaseBean;

public class RecoverFragmentBean extends BaseBean {


    /**
     * code : 200
     * data : {"healing":{"healingProgress":"1/100","userId":"1"}}
     * text : success
     * title : success
     * type : success
     */

    public String code;
    public DataEntity data;
    public String text;
    public String title;
    public String type;

    public static class DataEntity {
        /**
         * healing : {"healingProgress":"1/100","userId":"1"}
         */

        public HealingEntity healing;

        /**
         * healingProgress is one string holding both parts, such as 1/100, so a caller wanting a
         * count or ratio has to split it on the slash itself.
         */
        public static class HealingEntity {
            /**
             * healingProgress : 1/100
             * userId : 1
             */

            public String healingProgress;
            public String userId;
        }
    }
}
