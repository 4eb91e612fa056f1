/*
 * Gson-bound user profile, Serializable as a whole so it can be passed between screens. getuser
 * turns a profile into label/value rows for display. It adds five plain fields, then spells out
 * the type bit mask as names joined with 、.
 */
package com.jaldano.and_drivingsystem.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of /user/view.
 */
public class User implements Serializable {

    /**
     * Names of the type bits 1, 2 and 4, as the register form's check boxes show them.
     */
    private static final String[] TYPE_NAMES = {"驾驶员", "车主", "从业人员"};

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The {label, value} rows that the user info screen lists.
     */
    public List<String[]> getuser(User user) {
        // Reads the User passed in, not this object's own data, and needs that user's data to be
        // non-null.
        DataBean data = user.getData();
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"姓名", data.getName()});
        rows.add(new String[]{"手机号", data.getPhone()});
        rows.add(new String[]{"车牌号", data.getLicense_plate()});
        rows.add(new String[]{"驾驶证号", data.getDriving_license()});
        rows.add(new String[]{"资格证号", data.getQualification_license()});
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            // Bit i selects TYPE_NAMES[i]. For example, type 5 (1+4) sets bits 0 and 2 and gives
            // 驾驶员、从业人员. Bits above 4 are ignored, and type 0 gives an empty string.
            if ((data.getType() & (1 << i)) != 0) {
                // The separator goes before every name except the first, so there is no leading or
                // trailing 、.
                if (types.length() > 0) {
                    types.append("、");
                }
                types.append(TYPE_NAMES[i]);
            }
        }
        rows.add(new String[]{"用户类型", types.toString()});
        return rows;
    }

    public static class DataBean implements Serializable {
        private String name;
        private String phone;
        private String license_plate;
        private String driving_license;
        private String qualification_license;
        /**
         * Bit mask: 1 driver, 2 vehicle owner, 4 qualified worker.
         */
        private int type;
        private String face_url;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getLicense_plate() {
            return license_plate;
        }

        public String getDriving_license() {
            return driving_license;
        }

        public String getQualification_license() {
            return qualification_license;
        }

        public int getType() {
            return type;
        }

        public String getFace_url() {
            return face_url;
        }
    }
}
