/*
 * Login reply carrying the session token and a nested company record.
 */
package com.alvatec.ydb.model;

/**
 * 登录返回的用户信息：token及所属企业
 */
public class LoginModel {

    private String token;
    private CompanyModel company;

    public String getToken() {
        return token;
    }

    public CompanyModel getCompany() {
        return company;
    }

    /**
     * 企业信息：名称、logo地址（可为空，空时显示默认logo）
     */
    public class CompanyModel {

        /**
         * CompanyModel is a non-static inner class, so creating one in code needs an enclosing
         * LoginModel instance.
         */
        private String name;
        private String logo;

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }
    }
}
