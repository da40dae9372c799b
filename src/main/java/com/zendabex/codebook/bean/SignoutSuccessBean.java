package com.zendabex.codebook.bean;

//退出登录
public class SignoutSuccessBean {
}
