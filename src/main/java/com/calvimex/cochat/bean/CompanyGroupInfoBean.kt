package com.calvimex.cochat.bean

/**
 * A company group as the group endpoints give it; UsersDTO is one member row of it.
 */
class CompanyGroupInfoBean {
    class UsersDTO
}
