package com.calvimex.cochat.bean

/**
 * Reply data of stateless/v1/getVerifyCode; the code itself goes by SMS, so the app reads nothing.
 */
class VerifyCodeBean
