package com.zendabex.codebook.bean;

//修改信息成功
public class InforSuccessBean {
}
